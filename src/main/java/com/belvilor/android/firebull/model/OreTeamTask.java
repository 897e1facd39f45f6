/*
 * Serializable team task description. Most counters, times and flags arrive as strings, for
 * example taskDoneTimes, taskDoneTime, taskAdvance and taskHasReward, so they need parsing before
 * any arithmetic. Only taskStatus and needPoint are ints, and taskNeedPoint exists beside
 * needPoint as a string. The STATUS_* constants name the codes 0 to 3.
 */
package com.belvilor.android.firebull.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class OreTeamTask implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    public OreTeamTask() {
    }

    /**
     * 任务id
     */
    @Expose
    public String taskId;

    @Expose
    public String recordId;

    /**
     * 一次周期内，本任务最多完成次数
     */
    @Expose
    public String taskDoneTimes;

    /**
     * 本周期开始时间，可能为空，表示周期刚开始，如每日，周开始，本月开始
     */
    @Expose
    public String taskStartTime;

    /**
     * 本周期内该任务已完成数
     */
    @Expose
    public String taskDoneTime;
    /**
     * 本周期内还需要完成的数
     */
    @Expose
    public String taskAdvance;

    /**
     * 是否已领取过本周期该任务的奖励
     */
    @Expose
    public String taskHasReward;
    /**
     * 若未完成，会有提示，要做什么；若已完成，会有提示，领取多少奖励
     */
    @Expose
    public String taskContent;

    /**
     * 单次领取，该任务本周期的奖励赏钻数
     */
    @Expose
    public String taskReward;

    /**
     * 此项有效时才是可见活动，无效时为不可见
     */
    @Expose
    public String taskValid;

    @Expose
    public String taskNeedPoint;

    /**
     * 任务名称
     */
    @Expose
    public String taskName;

    @Expose
    public int taskStatus;

    @Expose
    public int needPoint;

    public static int STATUS_UNGET = 0; //可领取

    public static int STATUS_GET = 1;

    public static int STATUS_EXPIRES = 2;

    public static int STATUS_FINISH = 3; //任务做不做都不影响结果 或 做完任务后，任务周期内的可终身任务
}
