/*
 * Copies profile fields from freshly fetched user data into an existing UserInfo and hands the
 * result to the session.
 */
package com.belvilor.android.firebull.utils;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;

public class UserUtil {
	
	/**
	 * Fields not copied here, such as uid and token, keep their old values in info. Both arguments
	 * must be non-null.
	 */
	public static void updateUserInfo(UserInfo info, UserInfo newInfo) {
		info.nickName = newInfo.nickName;
		info.picAddress = newInfo.picAddress;
		info.signature = newInfo.signature;
		info.fansCount = newInfo.fansCount;
		info.focusCount = newInfo.focusCount;
		info.diamond = newInfo.diamond;
		info.ticketCount = newInfo.ticketCount;
		info.roomId = newInfo.roomId;
		info.pubCount = newInfo.pubCount;
		info.voteCount = newInfo.voteCount;
		info.shareCount = newInfo.shareCount;
		info.isFocus = newInfo.isFocus;
		info.vip = newInfo.vip;
		info.isAnchor = newInfo.isAnchor;
		info.userLevelPic = newInfo.userLevelPic;
		info.userLevel = newInfo.userLevel;
		info.ownLikeCount = newInfo.ownLikeCount;
		info.ownVoteCount = newInfo.ownVoteCount;
		info.likeCount = newInfo.likeCount;
		info.totalScore = newInfo.totalScore;
		info.city = newInfo.city;
		info.sex = newInfo.sex;
		info.birthday = newInfo.birthday;
		info.bindInvitationCode = newInfo.bindInvitationCode;
		info.needShowGiftBag = newInfo.needShowGiftBag;
		info.showUserGoods = newInfo.showUserGoods;
		// tlsSig is copied only when the new data has one, so a response without it keeps the
		// current value.
		if (newInfo.tlsSig != null) {
			info.tlsSig = newInfo.tlsSig;
		}
		// info is changed in place, and the session is updated only after every field has been
		// set.
		Session.getInstance().updateUserinfo(info);
	}
}
