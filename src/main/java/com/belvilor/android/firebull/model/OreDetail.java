/*
 * Serializable diamond reward record: when it was reached, a label, the diamond amount and a
 * status. STATUS_UNGET and STATUS_GET name codes 0 and 1.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class OreDetail implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    public OreDetail() {
    }

    /**
     * 达成时间
     */
    @Expose
    public long updateTime;

    /**
     * 记录名称
     */
    @Expose
    public String name;

    /**
     * 赏钻数据
     */
    @Expose
    public double score;

    /**
     * 状态
     */
    @Expose
    public int status;

    public static int STATUS_UNGET = 0; //未达成

    public static int STATUS_GET = 1; //已达成
}
