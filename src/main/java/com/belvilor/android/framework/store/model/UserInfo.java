package com.belvilor.android.framework.store.model;

import android.text.TextUtils;

import com.belvilor.android.framework.lib.data.DataContent;
import com.google.gson.annotations.Expose;

/**
 * 用户信息
 * The signed-in user (the single row of UserInfoDao) and, from the server, any other user shown
 * in lists, rooms and profiles. Only the fields up to userLevel are stored. A DataContent, since
 * the login answer is read into it by a GsonRequestWrapper.
 */
public class UserInfo extends DataContent {

	public static final long serialVersionUID = -1227939717518142102L;

	// ---- stored columns, in UserInfoDao order ----
	@Expose
	public Long id;
	/**
	 * Device id; for a user who has not signed in it stands in for the uid (see isSidUser).
	 */
	@Expose
	public String sid;
	@Expose
	public String uid;
	@Expose
	public String profile;
	@Expose
	public long qqNumber;
	@Expose
	public String token;
	@Expose
	public String source;
	@Expose
	public long createTime;
	@Expose
	public String myProfiles;
	@Expose
	public boolean firstAccess;
	/**
	 * Third-party account id; stored in the snsId column.
	 */
	@Expose
	public String thirdPratyId;
	@Expose
	public String picAddress;
	@Expose
	public String nickName;
	@Expose
	public String signature;
	@Expose
	public String secret;
	@Expose
	public String accessToken;
	@Expose
	public long expiresIn;
	@Expose
	public String last_profile;
	@Expose
	public long availableTime;
	@Expose
	public int scope;
	@Expose
	public boolean pgc_act;
	@Expose
	public boolean pgc_modify;
	@Expose
	public String pgc_cid;
	@Expose
	public int pgc_status;
	@Expose
	public String tlsSig;
	@Expose
	public int fansCount;
	@Expose
	public int focusCount;
	@Expose
	public int level;
	@Expose
	public int starLevel;
	@Expose
	public String bindMobile;
	@Expose
	public int roomId;
	@Expose
	public int userLevel;

	// ---- not stored ----
	@Expose
	public String userLevelPic;
	/**
	 * 0 none; 1 to 4 pick the badge.
	 */
	@Expose
	public int vip;
	/**
	 * "0" is female, any other non-empty value male, empty unknown.
	 */
	@Expose
	public String sex;
	/**
	 * Epoch milliseconds; 0 when not set.
	 */
	@Expose
	public long birthday;
	@Expose
	public String city;
	@Expose
	public boolean isFocus;
	@Expose
	public boolean isAnchor;
	@Expose
	public boolean isLiveCreater;
	@Expose
	public String lsid;
	/**
	 * 钻石 balance, a decimal number as text.
	 */
	@Expose
	public String diamond;
	/**
	 * 火票 balance.
	 */
	@Expose
	public long ticketCount;
	@Expose
	public double totalScore;
	@Expose
	public int pubCount;
	@Expose
	public int likeCount;
	@Expose
	public int voteCount;
	@Expose
	public int shareCount;
	@Expose
	public int ownLikeCount;
	@Expose
	public int ownVoteCount;
	@Expose
	public int remainVotes;
	@Expose
	public boolean bindInvitationCode;
	@Expose
	public boolean needShowGiftBag;
	@Expose
	public boolean showUserGoods;
	@Expose
	public String bindAliName;
	@Expose
	public String bindWechatName;

	public UserInfo() {
	}

	/**
	 * Full constructor for reading a stored row, in column order; snsId goes to thirdPratyId.
	 */
	public UserInfo(Long id, String sid, String uid, String profile, long qqNumber, String token,
					String source, long createTime, String myProfiles, boolean firstAccess,
					String snsId, String picAddress, String nickName, String signature,
					String secret, String accessToken, long expiresIn, String last_profile,
					long availableTime, int scope, boolean pgc_act, boolean pgc_modify,
					String pgc_cid, int pgc_status, String tlsSig, int fansCount, int focusCount,
					int level, int starLevel, String bindMobile, int roomId, int userLevel) {
		this.id = id;
		this.sid = sid;
		this.uid = uid;
		this.profile = profile;
		this.qqNumber = qqNumber;
		this.token = token;
		this.source = source;
		this.createTime = createTime;
		this.myProfiles = myProfiles;
		this.firstAccess = firstAccess;
		this.thirdPratyId = snsId;
		this.picAddress = picAddress;
		this.nickName = nickName;
		this.signature = signature;
		this.secret = secret;
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
		this.last_profile = last_profile;
		this.availableTime = availableTime;
		this.scope = scope;
		this.pgc_act = pgc_act;
		this.pgc_modify = pgc_modify;
		this.pgc_cid = pgc_cid;
		this.pgc_status = pgc_status;
		this.tlsSig = tlsSig;
		this.fansCount = fansCount;
		this.focusCount = focusCount;
		this.level = level;
		this.starLevel = starLevel;
		this.bindMobile = bindMobile;
		this.roomId = roomId;
		this.userLevel = userLevel;
	}

	/**
	 * True for a device-only user: one known by its sid, with no uid of its own or the sid used
	 * as uid. Such a user is not logged in and sends no uid with requests.
	 */
	public boolean isSidUser() {
		return !TextUtils.isEmpty(sid) && (TextUtils.isEmpty(uid) || sid.equals(uid));
	}
}
