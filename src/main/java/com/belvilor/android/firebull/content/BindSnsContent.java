/*
 * Gson response to binding a social account: success and message, the bound nickname, account and
 * avatar, and an Alipay authorization URL.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class BindSnsContent extends DataContent{
    @Expose
    public boolean success;
    @Expose
    public String msg;
    @Expose
    public String nickName;
    @Expose
    public String account;
    @Expose
    public String avatar;
    @Expose
    public String alipayAuthUrl; // 支付宝授权地址

}
