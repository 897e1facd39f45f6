/*
 * Holds amounts, a link, a target tab index and nextPollInterval for the next poll, all as exposed
 * primitives or strings.
 */
package com.belvilor.android.firebull.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class RedPackageContent extends DataContent{
    /**
     * This is the only long among these counters; the others are int.
     */
    @Expose
    public long payWadiamond; // 已领取额度
    @Expose
    public int wabiCount; // 接收哇币额度
    @Expose
    public int launcWabiCount; // 发送哇币额度
    @Expose
    public int diff; // 已领取哇币 - 频率控制
    @Expose
    public String businessUrl; // 业务介绍连接
    @Expose
    public int targetTab; // 目标tab
    @Expose
    public int nextPollInterval; // 下次间隔数据
}
