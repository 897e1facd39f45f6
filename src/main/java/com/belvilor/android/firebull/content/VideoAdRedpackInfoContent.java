/*
 * Holds an int redpackTimes and an amount parsed as a String, so no numeric conversion happens
 * here.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

/**
 *为一个首页在看视频广告页面点击返回首页所弹的红包窗口
 */
public class VideoAdRedpackInfoContent extends DataContent {

    @Expose
    public int redpackTimes;
    @Expose
    public String amount; //已经获得的金币
}
