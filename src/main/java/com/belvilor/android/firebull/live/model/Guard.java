/*
 * Maps one guard record from JSON, with nested UserInfo objects for two users and live-session
 * ids. Numeric fields use boxed Integer and Long, so a value absent from the JSON stays null
 * rather than 0, and unboxing such a field without a null check throws NullPointerException.
 */
package com.belvilor.android.firebull.live.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.UserInfo;

import java.io.Serializable;

public class Guard implements Serializable{

    @Expose
    public Long createTime;
    @Expose
    public Integer place;
    @Expose
    public String uid;
    @Expose
    public Integer type;
    @Expose
    public String statement;
    @Expose
    public Integer endTime;
    @Expose
    public Integer liveStatus;
    @Expose
    public UserInfo liveUseWrapper;
    @Expose
    public UserInfo guardUserWrapper;
    @Expose
    public String lsid;
    @Expose
    public String lsuid;
    @Expose
    public Integer amount;
    @Expose
    public Integer phase;

    @Expose
    public String remark;
}
