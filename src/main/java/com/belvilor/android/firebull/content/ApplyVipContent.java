/*
 * Gson response for a VIP application: the ApplyInfo, a success flag and message, a remainFT
 * balance, description texts for each VIP tier, an apply tip and vipDonateFt.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.model.ApplyInfo;
import com.belvilor.android.framework.lib.data.DataContent;

public class ApplyVipContent extends DataContent{

    @Expose
    public ApplyInfo application;
    @Expose
    public boolean success;
    @Expose
    public String msg;
    @Expose
    public double remainFT;
    @Expose
    public String vipDesc;
    @Expose
    public String yellowVipDesc;
    @Expose
    public String blueVipDesc;
    @Expose
    public String applyTip;
    @Expose
    public int vipDonateFt;
}
