/*
 * Holds a video list ad reply: success, msg, a nested VideoRewardInfoContent and a nested
 * VideoAdRedpackInfoContent.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class VideoListAdContent extends DataContent {

    @Expose
    public boolean success;

    @Expose
    public String msg;

    @Expose
    public VideoRewardInfoContent videoRewardInfo;

    @Expose
    public VideoAdRedpackInfoContent redpackInfo;
}
