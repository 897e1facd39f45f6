/*
 * Holds a registration lookup reply: success, msg, a nested Detail profile, a poster string, a qq
 * string, a cause and an agentNum. Detail is an inner class whose exposed fields Gson fills from
 * the object under the detail key. cause and agentNum are declared after Detail but still map to
 * top-level keys.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.io.Serializable;

public class RegisterOldInfoContent extends DataContent {
    @Expose
    public boolean success;
    @Expose
    public String msg;
    @Expose
    public Detail detail;
    @Expose
    public String poster;
    @Expose
    public String qq;

    /**
     * Profile fields nested under detail; fans, focus and lastupdatetime are long, while
     * createdtime and roomId are kept as Strings.
     */
    public class Detail implements Serializable{
        @Expose
        public String ids;
        @Expose
        public String realname;
        @Expose
        public long fans;
        @Expose
        public long focus;
        @Expose
        public String gender;
        @Expose
        public String autograph;
        @Expose
        public String cardid;
        @Expose
        public String topic;
        @Expose
        public String opus0;
        @Expose
        public String opus1;
        @Expose
        public String pic0;
        @Expose
        public String pic1;
        @Expose
        public String pic2;
        @Expose
        public String roomId;
        @Expose
        public String createdtime;
        @Expose
        public String phone;
        @Expose
        public String groupid;
        @Expose
        public long lastupdatetime;
        @Expose
        public String uid;



    }
    /**
     * Read from the top-level JSON object, not from detail, despite its position after the inner
     * class.
     */
    @Expose
    public String cause;
    @Expose
    public String agentNum;
}
