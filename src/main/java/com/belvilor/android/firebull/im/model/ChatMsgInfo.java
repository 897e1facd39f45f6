/*
 * Wraps one IM message with the element being shown, the extension info parsed from a custom
 * element, and voice-playback flags that the chat list toggles. Most getters read straight from
 * the wrapped TIMMessage, so setMessage must run before getIsSelf, getSenderId, getStatus,
 * getTime, getType or hashCode. Two wrappers count as the same entry when their messages share a
 * message id.
 */
package com.belvilor.android.firebull.im.model;

import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.belvilor.android.firebull.im.ImUserInfoManager;
import com.belvilor.android.framework.utils.StringUtil;

public class ChatMsgInfo {

	public TIMElem elem;
	public ImExtUserInfo mExtUserInfo;
	public TIMMessage message;

	public boolean isVoicePlaying;
	public boolean isVoiceXiuShowing;

	public boolean showXiuOnly;
	public boolean mHasPlayVoice;//语音是否已播放
	public boolean mHasPlayFinish;//语音播放过

	/**
	 * Two wrappers are equal when both hold a non-null message and the message ids match. If this
	 * wrapper has no message, only the same instance is equal to it.
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(obj instanceof ChatMsgInfo && message != null) {
			ChatMsgInfo info = (ChatMsgInfo) obj;
			if(info.message != null) {
				return message.getMsgId().equals(info.message.getMsgId());
			}
		}

		return false;
	}

	public TIMElem getElem() {
		return elem;
	}

	public ImExtUserInfo getIMUserInfo() {
		return mExtUserInfo;
	}

	public boolean getIsSelf() {
		return message.isSelf();
	}

	public TIMMessage getMessage() {
		return message;
	}

	public String getSenderId() {
		return message.getSender();
	}
	
	public TIMMessageStatus getStatus() {
		return message.status();
	}
	
	public long getTime() {
		return message.timestamp();
	}
	
	public TIMConversationType getType() {
		return message.getConversation().getType();
	}

	public boolean hasPlayFinish() {
		return mHasPlayFinish;
	}

	public boolean hasPlayVoice() {
		return mHasPlayVoice;
	}

	/**
	 * This dereferences message, so a message must already be set. An id that StringUtil.isNull
	 * reports as null adds 0, giving 17 * 31 = 527. Any other id gives 527 plus the id's hashCode.
	 */
	@Override
	public int hashCode() {
		int result = 17;
		result = 31 * result + (StringUtil.isNull(message.getMsgId()) ? 0 : message.getMsgId().hashCode());
		return result;
	}

	public boolean isShowXiuOnly() {
		return showXiuOnly;
	}

	public boolean isVoicePlaying() {
		return isVoicePlaying;
	}

	public boolean isVoiceXiuShowing() {
		return isVoiceXiuShowing;
	}

	public void setElem(TIMElem elem) {
		this.elem = elem;
	}

	/**
	 * Parses the element through ImUserInfoManager into mExtUserInfo and overwrites anything set
	 * by setExtUserInfo. The elem field itself is left unchanged.
	 */
	public void setExtElem(TIMElem elem) {
		this.mExtUserInfo = ImUserInfoManager.getInstance().getImExtUserInfo(elem);
	}

	public void setExtUserInfo(ImExtUserInfo extUserInfo) {
		this.mExtUserInfo = extUserInfo;
	}

	public void setHasPlayFinish(boolean hasPlayFinish) {
		this.mHasPlayFinish = hasPlayFinish;
	}

	public void setHasPlayVoice(boolean hasPlayVoice) {
		this.mHasPlayVoice = hasPlayVoice;
	}

	public void setMessage(TIMMessage message) {
		this.message = message;
	}
	
	public void setShowXiuOnly(boolean showXiuOnly) {
		this.showXiuOnly = showXiuOnly;
	}

	public void setVoicePlaying(boolean isVoicePlaying) {
		this.isVoicePlaying = isVoicePlaying;
	}

	public void setVoiceXiuShowing(boolean isVoiceXiuShowing) {
		this.isVoiceXiuShowing = isVoiceXiuShowing;
	}
}
