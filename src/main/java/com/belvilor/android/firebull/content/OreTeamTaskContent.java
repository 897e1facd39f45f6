/*
 * Carries a list of OreTeamTask entries with lastPos, an int amount, a long balance, success and
 * msg; only balance is long-typed.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.model.OreTeamTask;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class OreTeamTaskContent extends DataContent {

    @Expose
    public int lastPos;

    @Expose
    public int amount;

    @Expose
    public boolean success;

    @Expose
    public long balance;

    @Expose
    public String msg;

    @Expose
    public List<OreTeamTask> taskTeamInfoList;
}
