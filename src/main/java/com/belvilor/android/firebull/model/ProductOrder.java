/*
 * Serializable product order row that also serves as a query holder. The constructor takes a
 * status and a time range. The exposed fields describe one order's product, time, type, price,
 * commission and source.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ProductOrder implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;
    /**
     * ORDER_ALL is -1, outside the 0 to 3 codes listed for status; the other four constants take
     * those codes in order.
     */
    public static final int ORDER_ALL = -1;
    public static final int ORDER_PAID = 0;
    public static final int ORDER_TOOK = 1;
    public static final int ORDER_CLOSED = 2;
    public static final int ORDER_INVALID = 3;
    /**
     * Order type strings for the type field.
     */
    public final static String ORDER_TYPE_SHARE = "SHARE";
    public final static String ORDER_TYPE_CARRY = "CARRY";

    /**
     * Sets only status and the two query times; every exposed order field keeps its default of
     * null or 0. This is the only constructor, so the class has no no-argument constructor.
     */
    public ProductOrder(int status, long startTime, long endTime) {
        this.status = status;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * 商品ID
     */
    @Expose
    public String goodId;

    /**
     * sku图片
     */
    @Expose
    public String skuPic;

    /**
     * 订单ID
     */
    @Expose
    public String orderId;

    /**
     * 订单状态
     */
    @Expose
    public int status;//0：已付款；1已成功；2已失效（定金支付的尾款超时未支付）；3失败（用户退款或订单已失效）

    /**
     * 下单时间
     */
    @Expose
    public long orderTime;

    /**
     * 商品标题
     */
    @Expose
    public String skuName;

    /**
     * skuID
     */
    @Expose
    public String skuId;

    /**
     * 订单类型
     */
    @Expose
    public String type;

    /**
     * 价格
     */
    @Expose
    public double price;

    /**
     * 从业人员所得佣金，已经乘过100
     */
    @Expose
    public double commission;

    /**
     * 来源
     */
    @Expose
    public String source;

    /**
     * 查询时间
     */
    public long startTime;

    /**
     * 查询时间
     */
    public long endTime;
}
