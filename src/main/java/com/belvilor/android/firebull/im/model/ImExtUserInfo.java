/*
 * Describes the JSON payload of custom IM elements in a live room, with the type string choosing
 * how LiveMsgPresenter routes it. Fields marked @Expose are filled by Gson from incoming payloads.
 * The static builders go the other way: they write the current session user, and optionally a
 * target user, into JSON and pack it as UTF-8 bytes in a TIMCustomElem. The instance helpers
 * classify donation payloads and compare senders.
 */
package com.belvilor.android.firebull.im.model;

import com.google.gson.annotations.Expose;
import com.tencent.TIMCustomElem;
import com.belvilor.android.firebull.im.content.UserFaceContent;
import com.belvilor.android.firebull.live.model.Guard;
import com.belvilor.android.firebull.live.model.PkGame;
import com.belvilor.android.firebull.live.model.RedPack;
import com.belvilor.android.firebull.live.model.ZuanzuanLe;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class ImExtUserInfo implements Serializable {
    public static final long serialVersionUID = -1227939717518142102L;

    public static final String ENTER = "enter";//进入聊天室
    public static final String QUIT = "quit";//退出直播间
    public static final String SHARE = "share";//分享直播
    public static final String SHARE_LIVE = "share_live";
    public static final String LIKE = "like";//喜欢
    public static final String DONATE = "donate";//打赏
    public static final String ADD_ATTEND_FRIEND = "add_attend_friend";//互相关注
    public static final String FORBID = "forbid";//禁言
    public static final String UNFORBID = "unforbid";//取消禁言
    public static final String C_WHITE_CARD = "c_white_card";//警告
    public static final String C_WARNING_LIVE = "c_yellow_card";//警告
    public static final String C_FORBID_LIVE = "c_red_card";//禁止直播
    public static final String NOTICE = "notice";//公告
    public static final String LIVE_EXCEPTION = "live_error";//直播异常
    public static final String OTHER_ROOM_GIFT = "other_room_gift";//其他直播间官方礼物
    public static final String DANMAKU = "danmaku";
    public static final String RED_PACK = "redpack";//红包
    public static final String FLOAT_NOTICE = "float_notice";//浮动提示
    public static final String ZUAN_ZUAN_LE = "big_winner_game";//钻钻乐
    public static final String WIN_FB_GAME = "win_fb_game";
    public static final String FB_DRAW = "fb_draw";
    public static final String PK = "pk";//主播间pk
    public static final String PROTECT_ANCHOR = "protect_anchor";//守护主播
    public static final String DONATE_HUOJING = "fcRedPack";
    public static final String WINNER_EIGHT_GAME = "winner_eight_game";
    public static final String NOTIFY_WEB = "notify_web";
    public static final String MSG_CHAT_WEB = "message_chat_web";

    // 更新账户金额
    public static final String UPDATE_ASSET = "asset";

    /**
     * Holds one of the string constants above, such as DONATE or PK. Receivers switch on this
     * value, so an unknown value takes no type-specific branch.
     */
    @Expose
    public String type;

    @Expose
    public boolean isKicked;

    @Expose
    public boolean isForbid;

    @Expose
    public String forbidReason;

    @Expose
    public String data;

    @Expose
    public UserFaceContent headUserFaces;

    @Expose
    public UserInfo fromUser;

    @Expose
    public UserInfo toUser;

    @Expose
    public List<UserInfo> toUsers;

    //打赏，商品
    @Expose
    public String resourceUrl;

    @Expose
    public String specialPic;

    @Expose
    public String donate_type;

    @Expose
    public RedPack redpack;

    @Expose
    public String currAnchorLevelPic;  //主播等级

    @Expose
    public long ticketAmount;

    @Expose
    public long fbAmount;

    @Expose
    public long fireAmount;

    @Expose
    public String giftName;//礼物名称

    @Expose
    public String giftPic;//礼物图片地址

    @Expose
    public int num;//赠送数量

    @Expose
    public int fansCount;

    @Expose
    public String lsid;

    @Expose
    public PkGame pkWrapper; //pk相关信息

    @Expose
    public Guard guardWrapper;//守护相关

    @Expose
    public int priority;

    /**
     * Gson keeps this initializer when the payload omits the field, so the duration stays 3000.
     */
    @Expose
    public int lastDuration = 3000;

    @Expose
    public int onlineCount;

    @Expose
    public boolean refreshWeb;

    /**
     * Combo sequence number. isCombo treats only values above 0 as a combo.
     */
    @Expose
    public long seq;

    /**
     * Combo count. It must be above 0, together with seq, for isCombo to be true.
     */
    @Expose
    public int comboTime; //连送几个

    @Expose
    public ImAsset asset;

    @Expose
    public ZuanzuanLe bigWinner;//中奖
    @Expose
    public ZuanzuanLe fbGame;//中奖

    @Expose
    public String anchorNickName;//主播昵称

    /**
     * If building the JSON or encoding it throws, the error is logged and the element is returned
     * with no data set.
     */
    public static TIMCustomElem getCustomExtElem(UserInfo user) {
        TIMCustomElem elem = new TIMCustomElem();
        try {
            JSONObject json = getUserBasicData(user);
            elem.setData(json.toString().getBytes("utf-8"));
        } catch (Exception e) {
            LogUtil.e(e);
        }

        return elem;
    }

    /**
     * Passes null to getUserBasicData, so the notice carries only fromUser, type "notice" and the
     * notice text in "data".
     */
    public static TIMCustomElem getCustomNoticeElem(String notice) {
        TIMCustomElem elem = new TIMCustomElem();
        try {
            JSONObject json = getUserBasicData(null);
            json.put("type", NOTICE);
            json.put("data", notice);
            elem.setData(json.toString().getBytes("utf-8"));
        } catch (Exception e) {
            LogUtil.e(e);
        }

        return elem;
    }

    /**
     * Only ADD_ATTEND_FRIEND gets the fixed "data" text. Other types carry just the type and the
     * two users.
     */
    public static TIMCustomElem getFriendExtElem(String type, UserInfo user) {
        TIMCustomElem elem = new TIMCustomElem();
        try {
            JSONObject json = getUserBasicData(user);
            json.put("type", type);
            if (ADD_ATTEND_FRIEND.equals(type)) {
                json.put("data", "你们已互相关注了");
            }
            elem.setData(json.toString().getBytes("utf-8"));
        } catch (Exception e) {
            LogUtil.e(e);
        }

        return elem;
    }


    /**
     * fromUser always comes from the session's current user with five keys, and toUser is added
     * only when non-null. With org.json, a null field value removes its key, so a user without a
     * nickName has no "nickName" entry. If anything throws, for example when there is no current
     * user, the error is logged and the partly filled object is returned, possibly empty.
     */
    public static JSONObject getUserBasicData(UserInfo toUser) {
        JSONObject json = new JSONObject();
        try {
            UserInfo userInfo = Session.getInstance().getCurUserInfo();
            JSONObject userJson = new JSONObject();
            userJson.put("uid", userInfo.uid);
            userJson.put("nickName", userInfo.nickName);
            userJson.put("picAddress", userInfo.picAddress);
            userJson.put("userLevelPic", userInfo.userLevelPic);
            userJson.put("userLevel", userInfo.userLevel);
            json.put("fromUser", userJson);

            if (toUser != null) {
                JSONObject toUserJson = new JSONObject();
                toUserJson.put("uid", toUser.uid);
                toUserJson.put("nickName", toUser.nickName);
                toUserJson.put("picAddress", toUser.picAddress);
                toUserJson.put("userLevelPic", toUser.userLevelPic);
                toUserJson.put("userLevel", toUser.userLevel);
                json.put("toUser", toUserJson);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }

        return json;
    }


    /**
     * True only for a gift donation with a positive combo count and sequence. For example,
     * comboTime 3 and seq 12 give true, while comboTime 0 gives false.
     */
    public boolean isCombo() {
        return isLeftInGift() && comboTime > 0 && seq > 0l;
    }

    /**
     * The constants sit on the left of equals, so a null type or donate_type yields false rather
     * than throwing.
     */
    public boolean isLeftInGift() {
        return DONATE.equals(type) && DONATE_TYPE_GIFT.equals(donate_type);
    }

    /**
     * Compares only the sender uid. It is false whenever either user or either uid is missing by
     * StringUtil.isNull.
     */
    public boolean isSameUser(UserInfo user) {
        if (user == null || StringUtil.isNull(user.uid) || fromUser == null || StringUtil.isNull(fromUser.uid)) {
            return false;
        }
        return fromUser.uid.equals(user.uid);
    }

    /**
     * donate_type values. isLeftInGift checks for "gift", and the presenter skips effect queuing
     * for "flame".
     */
    public static final String DONATE_TYPE_FLAME = "flame";

    public static final String DONATE_TYPE_GIFT = "gift";
}
