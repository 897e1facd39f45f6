/*
 * Models a live broadcast as delivered in JSON. The @Expose fields carry room, timing, audience
 * and income data, plus nested PullStream, PlayList and Anchor objects. Unannotated fields such as
 * publishUrl, fps, bitRate and topic hold state on the client side. getTopic looks up the Topic
 * through the TopicDao from DaoManager by cid and caches it in topic, which toString prints.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.db.DaoManager;

import java.io.Serializable;

public class Live implements Serializable {

    public static final long serialVersionUID = -6418643646001288399L;

    @Expose
    public String chatroomId;
    @Expose
    public long createTime;
    @Expose
    public long endTime;
    @Expose
    public boolean isSignMatch;//是否为签约直播
    @Expose
    public String lsid;
    @Expose
    public String name;
    @Expose
    public PullStream pullStream;
    @Expose
    public long peopleAmount;
    @Expose
    public int roomId;
    @Expose
    public long scheduleTime;
    @Expose
    public int liveStatus; //直播状态
    @Expose
    public long lastAliveTime;    //服务器时间轴
    @Expose
    public String thumbnailUrl;
    @Expose
    public long startTime;//直播真实开始时间
    @Expose
    public String uid;
    @Expose
    public PlayList qudan;
    @Expose
    public int onlineCount;
    @Expose
    public String cid;
    @Expose
    public String ctag;
    @Expose
    public Anchor anchor;
    @Expose
    public String imageUrl;
    @Expose
    public String ticketIncome;
    @Expose
    public long fireAmount;
    @Expose
    public long ticketAmount;
    @Expose
    public long fbAmount;    //余额
    @Expose
    public String source;

    //推流地址
    public String publishUrl;

    public boolean showFirstRechargeDialog;

    public static final String SOURCE_WS = "ws";

    public static final String SOURCE_TENCENT = "tencent";//腾讯

    public boolean hardCodeAble;

    public int fps;

    public int bitRate;

    public Topic topic;

    /**
     * The playlist is held in the qudan field, and this getter returns it.
     */
    public PlayList getPlayList() {
        return qudan;
    }

    /**
     * Returns the cached topic when set; otherwise loads it by cid and stores whatever load
     * returns, so a null result leaves the cache empty and the next call queries the DAO again.
     */
    public Topic getTopic() {
        if (topic != null) {
            return topic;
        }
        topic = ((TopicDao) DaoManager.getInstance().getDao(Topic.class)).load(cid);
        return topic;
    }

    /**
     * Delegates to Object, so hashing stays identity-based and matches the inherited equals.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Prints only some fields; topic shows only what getTopic has cached, and liveStatus appears
     * under the label live_status.
     */
    @Override
    public String toString(){
        return "Live{"
                + "chatroomId='" + chatroomId + '\''
                + ", createTime=" + createTime
                + ", endTime=" + endTime
                + ", lsid='" + lsid + '\''
                + ", name='" + name + '\''
                + ", peopleAmount=" + peopleAmount
                + ", roomId=" + roomId
                + ", scheduleTime=" + scheduleTime
                + ", live_status=" + liveStatus
                + ", thumbnailUrl='" + thumbnailUrl + '\''
                + ", uid='" + uid + '\''
                + ", onlineCount=" + onlineCount
                + ", cid='" + cid + '\''
                + ", anchor=" + anchor
                + ", topic=" + topic
                + ", ctag=" + ctag
                + '}';
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing Live; each of its three
     * strings is named after a stream format.
     */
    public class PullStream extends DataContent {

        @Expose
        public String flv;
        @Expose
        public String hls;
        @Expose
        public String rtmp;
    }
}
