/*
 * Profile of a user or host as read from JSON. Every instance field is marked @Expose, so Gson
 * maps it even when unexposed fields are excluded. toString prints a chosen subset for logging.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Anchor implements Serializable {
    /**
     * These are plain strings, so matching role against them needs equals, and the case must match
     * exactly, as in "Owner".
     */
    public static final String ROLE_MEMBER = "Member";//普通成员
    public static final String ROLE_OWNER = "Owner";//主播

    public static final long serialVersionUID = -1227939717518142102L;

    @Expose
    public String picAddress;//照片
    @Expose
    public String nickName;//昵称
    //用户的粉丝数
    @Expose
    public int fansCount;
    //用户关注数
    @Expose
    public int focusCount;

    //是否为直播间主播
    @Expose
    public boolean isAnchor;

    @Expose
    public boolean isFocus;

    @Expose
    public boolean isFriend;
    //主播热聊分数
    @Expose
    public long popular;

    //推荐语或标签
    @Expose
    public String recReason;

    /**
     * 角色
     */
    @Expose
    public String role;


    /**
     * groupId
     */
    @Expose
    public String groupId;
    /**
     * roomId
     */
    @Expose
    public int roomId;

    @Expose
    public int level;

    /**
     * The amount and score fields are long, so values above 2147483647 still fit.
     */
    @Expose
    public long fireAmount;

    @Expose
    public long ticketAmount;

    @Expose
    public boolean anchorChampion;

    @Expose
    public String uid;

    @Expose
    public String autograph;//签名

    @Expose
    public long outTicketAmount;
    @Expose
    public long outFbAmount;
    @Expose
    public long outFireAmount;

    @Expose
    public long outOfMyTicket;

    @Expose
    public long payTicketAmount;

    //是否被禁言
    @Expose
    public boolean isForbid;

    //性别：male/female
    @Expose
    public String gender;

    @Expose
    public int age;

    //能量组织
    @Expose
    public String ctag;

    @Expose
    public long birthday;
    @Expose
    public String sex;
    @Expose
    public String city;
    @Expose
    public int starLevel;//明星等级
    @Expose
    public String anchorTag;//主播标签信息

    @Expose
    public int userLevel;

    @Expose
    public String userLevelPic;

    @Expose
    public String anchorLevelPic;//主播等级图标

    @Expose
    public int anchorLevel;

    /**
     * Prints 17 fields, several under shorter labels, such as fansCount as fans and isFocus as
     * is_focus. Only groupId, nickName, picAddress, uid and autograph are wrapped in single
     * quotes, and a null string prints as null. Fields such as level, city and the amount fields
     * are left out.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Anchor{");
        sb.append("fans=").append(fansCount);
        sb.append(", focus=").append(focusCount);
        sb.append(", role=").append(role);
        sb.append(", groupId='").append(groupId).append('\'');
        sb.append(", nickName='").append(nickName).append('\'');
        sb.append(", picAddress='").append(picAddress).append('\'');
        sb.append(", roomId=").append(roomId);
        sb.append(", uid='").append(uid).append('\'');
        sb.append(", autograph='").append(autograph).append('\'');
        sb.append(", anchor=").append(isAnchor);
        sb.append(", is_focus=").append(isFocus);
        sb.append(", gender=").append(gender);
        sb.append(", age=").append(age);
        sb.append(", ctag=").append(ctag);
        sb.append(", recReason=").append(recReason);
        sb.append(", starLevel=").append(starLevel);
        sb.append(", anchorTag=").append(anchorTag);
        sb.append('}');
        return sb.toString();
    }
}
