/*
 * Serializable points history row with time, label, points amount, type, status, user id and
 * record id. type is a string, so its codes compare as text such as "1", not as numbers.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class IntegralRecord implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    public IntegralRecord() {
    }

    /**
     * 日期
     */
    @Expose
    public long updateTime;

    /**
     * 记录名称
     */
    @Expose
    public String name;

    /**
     * 积分数据
     */
    @Expose
    public double score;

    /**
     * 类型 1 赏钻任务 ，2 兑成赏钻， 3 累计积分， 4 扣积分
     */
    @Expose
    public String type;

    /**
     * 状态
     */
    @Expose
    public int status;

    @Expose
    public String userId;

    @Expose
    public String id;


}
