/*
 * Gson response for the dividend and wallet screen: total, claimable and frozen dividends,
 * commission figures, totalScore, per-currency DividendInfo in cash, ft and fti, a balance, red
 * packets and banners. Every amount is a double, so a missing key reads as 0.0 rather than null.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.model.DividendInfo;
import com.belvilor.android.firebull.model.WalletRedPacket;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Banner;

import java.util.List;

public class DividendContent extends DataContent {

    @Expose
    public boolean success;

    @Expose
    public String msg;// 提示

    @Expose
    public double dividendAmount;// 当前分红总金额

    @Expose
    public double currentDividend;// 当前可领取分红金额

    @Expose
    public double freezeAmount;// 冻结的分红金额

    @Expose
    public double commission;// 佣金总额

    @Expose
    public double actCommission;// 活跃佣金

    @Expose
    public double totalScore;

    @Expose
    public double commissionPaid;// 已支付佣金

    @Expose
    public DividendInfo cash;// MR现金

    @Expose
    public DividendInfo ft;// FT币

    @Expose
    public double balance;

    @Expose
    public List<WalletRedPacket> redPackList;

    @Expose
    public List<Banner> opList;
    
    @Expose
    public DividendInfo fti;
    
    
}
