/*
 * Holds share settings: success, msg, a video description, four host strings for different share
 * targets, and nested ShareSuffix and CommonShare objects. Each host is a separate field, so code
 * must pick the one for its target.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.model.CommonShare;
import com.belvilor.android.firebull.model.ShareSuffix;
import com.belvilor.android.framework.lib.data.DataContent;

public class ShareInfoContent extends DataContent {

    @Expose
    public boolean success;

    @Expose
    public String msg;

    @Expose
    public String videoDesc;

    @Expose
    public String wechatHost;
    @Expose
    public String host;
    @Expose
    public String qqHost;
    @Expose
    public String sinaHost;

    @Expose
    public ShareSuffix suffixUrlShare;
    @Expose
    public CommonShare commonShare;
}
