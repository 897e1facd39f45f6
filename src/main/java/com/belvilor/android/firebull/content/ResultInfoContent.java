/*
 * Holds a generic action reply: success and msg, a tk_check flag, a before string, and counters
 * for likes, remaining times, votes and fire, plus a double fcAmount.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class ResultInfoContent extends DataContent {

    @Expose
    public String msg;

    @Expose
    public boolean success;

    /**
     * Named with an underscore, so the JSON key is tk_check as written.
     */
    @Expose
    public boolean tk_check;

    @Expose
    public String before;

    @Expose
    public int likeCount;

    @Expose
    public int remainTimes;

    @Expose
    public double fcAmount;

    @Expose
    public int remainVotes;

    @Expose
    public int remainFire;

}
