package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 拍卖红包
 */
public class AuctionRedContent extends DataContent {

    /**
     * 排名
     */
    @Expose
    public String num;

    /**
     * 拍卖id
     */
    @Expose
    public String auctionId;

    /**
     * 当前价格
     */
    @Expose
    public String amount;

    /**
     * 起拍价格
     */
    @Expose
    public String minAmount;

    /**
     * 最大出价
     */
    @Expose
    public String maxAmount;

    /**
     * 我的竞拍金额
     */
    @Expose
    public String myAmount;

    /**
     * 我的竞拍名次
     */
    @Expose
    public String myRanking;
}
