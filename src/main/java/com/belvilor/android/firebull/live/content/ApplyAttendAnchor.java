/*
 * Carries a paged list of friend entries along with a message and a success flag, and prints
 * itself for logging through toString.
 */
package com.belvilor.android.firebull.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.util.List;

public class ApplyAttendAnchor extends DataContent {

    @Expose
    public String msg;
    @Expose
    public boolean success;
    @Expose
    public int last_pos;
    @Expose
    public List<ApplyAttendAnchorContent> friends;

    /**
     * This is a non-static inner class, so each entry belongs to an enclosing ApplyAttendAnchor
     * instance.
     */
    public class ApplyAttendAnchorContent {

        @Expose
        public String uid;
        @Expose
        public String nickName;
        @Expose
        public String remarks;
        @Expose
        public int wadiamond; // 已领钻石
        @Expose
        public int giveWadiamond; // 剩余的钻石(去除已领)
        @Expose
        public int giveWacoin;
        @Expose
        public String picAddress;
        @Expose
        public long time;

    }

    /**
     * Prints the list under the label mApplyAttendAnchorContents rather than friends, and relies
     * on each entry's default toString.
     */
    @Override
    public String toString() {
        return "ApplyAttendAnchor{" +
                "msg='" + msg + '\'' +
                ", success=" + success +
                ", last_pos=" + last_pos +
                ", mApplyAttendAnchorContents=" + friends +
                '}';
    }

}
