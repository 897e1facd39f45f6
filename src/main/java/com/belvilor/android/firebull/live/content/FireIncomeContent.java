/*
 * Holds income totals, a page of fan entries typed as Anchor with its lastPos, and a tips string;
 * the amounts mix double and long fields.
 */
package com.belvilor.android.firebull.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Anchor;

import java.util.List;

public class FireIncomeContent extends DataContent {
    @Expose
    public String msg;
    @Expose
    public boolean success;
    @Expose
    public double totalFBAmount;
    @Expose
    public long totalFireAmount;
    @Expose
    public long totalTicketAmount;
    @Expose
    public List<Anchor> fans;
    /**
     * Spelled lastPos here, not last_pos as in the sibling content classes.
     */
    @Expose
    public int lastPos;
    @Expose
    public String tips;
    @Expose
    public double totalIncomeFBAmount;
    @Expose
    public double totalIncomeTicketAmount;
}
