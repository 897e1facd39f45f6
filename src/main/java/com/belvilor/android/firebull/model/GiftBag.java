/*
 * Serializable gift-bag item holding the number of days left and the gift image URL.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GiftBag implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    public GiftBag() {
    }

    /**
     * 剩余天数
     */
    @Expose
    public int leftDay;

    /**
     * 礼物图片
     */
    @Expose
    public String pic;

}
