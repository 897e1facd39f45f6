/*
 * Holds a withdrawal response read by Gson: the result and message, the source and withdrawable
 * type, the password flag, a tip, the bank type, one WithDrawInfo each for WeChat, Alipay and
 * bank, and the wallet balance and minimum.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.model.WithDrawInfo;
import com.belvilor.android.framework.lib.data.DataContent;

public class WithDrawContent extends DataContent {
    @Expose
    public boolean success;
    @Expose
    public String msg;
    @Expose
    public String source; //来源 目前：Wechat、alipay
    @Expose
    public String withdrawType; // 可提现类型
    @Expose
    public boolean havePasswd; //是不是已经设置了提现密码
    @Expose
    public String tip;
    @Expose
    public String bankType;
    @Expose
    public WithDrawInfo wechat;
    @Expose
    public WithDrawInfo alipay;
    @Expose
    public WithDrawInfo bank;
    /** The balance and minimum of the whole wallet, as UserWithDrawActivity reads them. */
    @Expose
    public double balance;
    @Expose
    public double minWithdrawAmount;

    public double cashCount;
}
