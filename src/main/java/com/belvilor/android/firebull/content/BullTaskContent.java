package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

import java.io.Serializable;
import java.util.List;

/**
 * Task center reply (task list, and the sign-in result): each task's type is one of the TYPE_
 * values below; msg is the server's message when an action fails.
 */
public class BullTaskContent extends DataContent {

    public static final String TYPE_QQ = "qq";//加入QQ群
    public static final String TYPE_WECHAT = "wechat";//加入微信群
    public static final String TYPE_OFFICIAL = "official";//关注公众号
    public static final String TYPE_INVITE = "invite";//邀请好友
    public static final String TYPE_TELEGRAM = "telegram";//加入Telegram群
    public static final String TYPE_SIGNIN = "signin";//每日签到

    @Expose
    public boolean success;

    @Expose
    public String msg;

    @Expose
    public List<Task> tasks;

    /**
     * One task; url is the task's code for the diamond page, reward the diamonds it gives and, for
     * the sign-in task, nextReward those of tomorrow's sign-in.
     */
    public static class Task implements Serializable {

        @Expose
        public String type;

        @Expose
        public String url;

        @Expose
        public int reward;

        @Expose
        public int nextReward;

        @Expose
        public boolean finished;
    }
}
