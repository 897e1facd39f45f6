/*
 * Serializable summary of pending dividend income: the amount waiting to be credited, whether
 * exchange is open, two tip texts and a count. The TYPE_* constants give the short string codes
 * for ticket, currency and income kinds.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DividendInfo implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    public DividendInfo() {
    }

    /**
     * 待入账金额
     */
    @Expose
    public double dividendCount;

    /**
     * 兑换状态
     */
    @Expose
    public boolean exchangeOn;

    /**
     * 入账文本
     */
    @Expose
    public String dividendTip;

    @Expose
    public String tip;

    @Expose
    public int remenkaCount;

    public static final String TYPE_TICKET = "FT";

    public static final String TYPE_CNY = "CNY";

    public static final String TYPE_FB = "FB";

    public static final String TYPE_INCOME_TICKET = "FTI";

}
