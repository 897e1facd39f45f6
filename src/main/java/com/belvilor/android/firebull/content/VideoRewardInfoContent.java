/*
 * Holds video reward settings as Gson maps them from a response. It has on/off switches for page
 * and ad rewards, first and repeat countdowns, red-packet stock, per-video and per-round limits,
 * ad trigger timing and claim limits, and the red-packet rain amount, which is kept as a string.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class VideoRewardInfoContent extends DataContent {
    @Expose
    public boolean enableReward; // 是否开启看视频页获奖开关，false表示关闭
    @Expose
    public boolean enableAdReward; // 是否开启广告视频获奖开关，false表示关闭
    @Expose
    public int firstRewardInterval; //首次获奖倒计时
    @Expose
    public int rewardInterval; //获奖倒计时
    @Expose
    public int redpackCount; //库存红包
    @Expose
    public int limitRewardTimes; //每个视频获奖累计上限
    @Expose
    public int redpackRoundTimes; //每轮红包个数
    @Expose
    public int redpackRewardInterval; //获奖间隔
    @Expose
    public int redpackRewardCount; // 红包雨红包个数
    @Expose
    public int adRedpackCount; //广告视频红包
    @Expose
    public int unReceivedRedpackCount; // 未领取的红包
    @Expose
    public int adRedpackCountdown; //广告视频触发时间
    @Expose
    public int adLimitRewardCount; //广告每条限制领取次数
    @Expose
    public String rewardFcAmount; //红包雨红包数值
}
