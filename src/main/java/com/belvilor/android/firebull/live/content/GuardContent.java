/*
 * Holds a first card, two card lists and both ends of a paging window, using the Card type from
 * CardContent.
 */
package com.belvilor.android.firebull.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class GuardContent  extends DataContent {
    @Expose
    public String msg;
    @Expose
    public boolean success;
    @Expose
    public CardContent.Card firstCard;
    @Expose
    public List<CardContent.Card> cards;
    @Expose
    public List<CardContent.Card> notCards;
    /**
     * Starts at -2, so a value the response never sets can be told apart from a real position such
     * as 0.
     */
    @Expose
    public int last_pos = -2;
    @Expose
    public int first_pos = -2;

}
