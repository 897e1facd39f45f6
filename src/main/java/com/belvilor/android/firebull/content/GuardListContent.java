/*
 * Gson response for a guard list: msg, rewardTip, success and a DataBean. DataBean repeats the
 * guard fields of LiveGuardContent, such as uid, lsid, lsuid, type, amount, place, times, status
 * and phase. It adds guardWrapperList, a list of LiveGuardContent entries, along with lastPos.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.UserInfo;

import java.io.Serializable;
import java.util.List;

public class GuardListContent  extends DataContent {

    @Expose
    public String msg;
    @Expose
    public String rewardTip;
    @Expose
    public boolean success;
    @Expose
    public DataBean data;

    public static class DataBean implements Serializable {
        /**
         * 序列化id
         */
        public static final long serialVersionUID = -1227939717518142102L;

        @Expose
        public Long createTime;
        @Expose
        public UserInfo guardUserWrapper;
        @Expose
        public UserInfo liveUseWrapper;
        @Expose
        public List<LiveGuardContent> guardWrapperList;
        @Expose
        public int lastPos;

        /**
         * Boxed Integer fields stay null when their key is absent, unlike the int lastPos, which
         * falls back to 0.
         */
        @Expose
        public Integer amount;
        @Expose
        public Integer endTime;
        @Expose
        public Integer liveStatus;
        @Expose
        public String lsid;
        @Expose
        public String lsuid;
        @Expose
        public Integer phase;
        @Expose
        public Integer place;
        @Expose
        public Integer type;
        @Expose
        public String uid;
        @Expose
        public String remark;
        @Expose
        public String statement;
    }
}
