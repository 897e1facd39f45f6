package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.UserInfo;

/**
 * 直播守护
 */
public class LiveGuardContent extends DataContent {

    /**
     * 序列化id
     */
    public static final long serialVersionUID = -1227939717518142102L;

    /**
     * 守护用户id
     */
    @Expose
    public String uid;

    /**
     * 守护用户
     */
    @Expose
    public UserInfo guardUserWrapper;

    /**
     * 直播的用户
     */
    @Expose
    public UserInfo liveUseWrapper;

    /**
     * 直播
     */
    @Expose
    public String lsid;

    /**
     * 直播用户id
     */
    @Expose
    public String lsuid;

    /**
     * 守护类型
     */
    @Expose
    public Integer type;

    /**
     * 守护金额
     */
    @Expose
    public Integer amount;

    /**
     * 等级排名
     */
    @Expose
    public Integer place;

    /**
     * 创建时间
     */
    @Expose
    public Long createTime;

    /**
     * 结束时间
     */
    @Expose
    public Integer endTime;

    /**
     * 备注
     */
    @Expose
    public String remark;

    /**
     * 状态
     */
    @Expose
    public String statement;

    /**
     * 是否在线
     */
    @Expose
    public Integer liveStatus;

    /**
     * 期数
     */
    @Expose
    public Integer phase;
}
