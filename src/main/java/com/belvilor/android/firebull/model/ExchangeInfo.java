/*
 * Exchange terms for turning diamonds into RMB: an integer rate and the amount currently available
 * to exchange.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ExchangeInfo implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    /**
     * 赏钻兑换RMB汇率
     */
    @Expose
    public int rate;

    /**
     * 可兑换数量
     */
    @Expose
    public double amount;

}
