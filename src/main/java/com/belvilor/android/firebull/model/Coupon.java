/*
 * Serializable coupon with its claim link, source platform code, threshold and face value as
 * strings, and bindType telling whether it binds goods or an activity.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Coupon implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    public Coupon() {
    }

    /**
     * 券id
     */
    @Expose
    public String couponId;

    /**
     * 领券链接
     */
    @Expose
    public String link;

    /**
     * 来源TAOBAO，JINGDONG,PDD
     */
    @Expose
    public int platformType;

    /**
     * 满多少钱
     */
    @Expose
    public String quota;

    /**
     * 优惠券面额:满100减10，显示为：100-10
     */
    @Expose
    public String discount;

    /**
     * 绑定类型
     */
    @Expose
    public int bindType; // 0-用来绑定货的，1-用来绑定活动

    /**
     * goodId names the bound product. isBest is a boxed Boolean, so it stays null when the JSON
     * omits it.
     */
    @Expose
    public String goodId;

    @Expose
    public Boolean isBest;
}
