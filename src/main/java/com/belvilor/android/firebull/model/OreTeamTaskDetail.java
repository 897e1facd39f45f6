/*
 * Serializable display texts for a team task: a status line about claiming, the activity date text
 * and the activity explanation, all held as strings.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class OreTeamTaskDetail implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    public OreTeamTaskDetail() {
    }

    /**
     * 状态描述可否领取
     */
    @Expose
    public String statusDesc;

    /**
     * 活动日期1<br/>
     *             活动日期2
     */
    @Expose
    public String date;

    /**
     * 活动说明
     */
    @Expose
    public String activityDesc;
}
