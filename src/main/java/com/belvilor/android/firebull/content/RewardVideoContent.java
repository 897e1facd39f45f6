/*
 * Holds a reward video reply with a success flag, two int values adRemainNum and adInterval, and a
 * nested TaskExtraMsgContent.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class RewardVideoContent extends DataContent {

    @Expose
    public boolean success;
    @Expose
    public int adRemainNum;
    @Expose
    public int adInterval;
    @Expose
    public TaskExtraMsgContent extraMsg;

}
