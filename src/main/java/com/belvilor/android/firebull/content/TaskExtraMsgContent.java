/*
 * Holds extra task messages, a taskId, tk_check, success and successMsg; RewardVideoContent and
 * TaskReturnContent both nest it as extraMsg.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class TaskExtraMsgContent extends DataContent {

    @Expose
    public String taskId;
    @Expose
    public String multiActivityMsg;
    @Expose
    public String activityMsg;
    @Expose
    public boolean tk_check;
    @Expose
    public boolean success;
    @Expose
    public String successMsg;
}
