/*
 * Gson response for diamond red-packet auctions: success and message, fee and status, fcAmount and
 * source, the current auction and the lot list, a ranking list and a check error message.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

/**
 * 钻石拍卖红包
 */
public class AuctionRedListContent extends DataContent {

    @Expose
    public boolean success;

    @Expose
    public String msg;

    @Expose
    public String auctionFee;

    @Expose
    public String auctionStatus;

    @Expose
    public String fcAmount;

    @Expose
    public String source;

    /**
     * lastPos and total are ints, so each reads 0 when the JSON omits it.
     */
    @Expose
    public int lastPos;

    @Expose
    public int total;

    /**
     * 拍卖红包
     */
    @Expose
    public AuctionRedContent currAuctionRedPack;

    /**
     * 拍品列表
     */
    @Expose
    public List<AuctionRedContent> auctionRedPackList;
    /**
     * 名次
     */
    @Expose
    public List<Integer> rankingList;

    /**
     * 校验失败原因
     */
    @Expose
    public String checkErrMsg;

}
