/*
 * Share payload holding a title, link, icon, description, a callback link for reporting the share
 * result, and text to copy, all exposed fields on top of DataContent.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class CommonShare extends DataContent {

    /**
     * 分享的标题
     */
    @Expose
    public String shareTitle;

    /**
     * 分享链接
     */
    @Expose
    public String shareUrl;

    /**
     * 分享图标
     */
    @Expose
    public String shareIcon;

    /**
     * 分享文本描述
     */
    @Expose
    public String shareDesc;

    /**
     * 分享结果回调链接
     */
    @Expose
    public String shareCallback;

    /**
     * 复制口令
     */
    @Expose
    public String copyText;
}
