package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 拍卖排行
 */
public class AuctionRankContent extends DataContent {

    /**
     * 名次
     */
    @Expose
    public String num;

    /**
     * 金额
     */
    @Expose
    public String amount;
}
