/*
 * Serializable entry for a gift held in the bag: its name, how many are held, and its image URL.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GiftInBag implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    public GiftInBag() {
    }

    /**
     * 礼物名
     */
    @Expose
    public String name;

    /**
     * 数量
     */
    @Expose
    public int number;

    /**
     * 图片
     */
    @Expose
    public String url;

}
