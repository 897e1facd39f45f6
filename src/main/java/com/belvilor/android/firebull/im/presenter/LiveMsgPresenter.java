/*
 * Listens for incoming IM messages for a live-room activity and dispatches each one to that
 * activity's UI methods. The listener drops direct 1v1 messages. Messages from the room's own chat
 * group go through filterCommonMsg, which parses custom payloads into ImExtUserInfo and switches
 * on their type. Messages from any other group go through filterSystemMsg, which handles group
 * deletion and admin-sent custom notices. Both paths first check that the activity is still alive.
 * addMsgListener must be paired with removeMessageListener on the same instance.
 */
package com.belvilor.android.firebull.im.presenter;

import android.support.annotation.Nullable;

import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMGroupSystemElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.belvilor.android.firebull.im.ImUserInfoManager;
import com.belvilor.android.firebull.im.model.ImExtUserInfo;
import com.belvilor.android.firebull.live.manager.RoomGiftsManager;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class LiveMsgPresenter {

	/**
	 * Weak, so the globally registered listener does not keep a finished activity alive. Every
	 * callback rechecks get() and isFinishing().
	 */
	public WeakReference<AvLiveActivity> mActivityWeakRef;
	
	public LiveMsgPresenter(AvLiveActivity activity) {
		mActivityWeakRef = new WeakReference<>(activity);
	}

	/**
	 * It returns false in every case, including after handling, so this listener never reports
	 * messages as consumed.
	 */
	public TIMMessageListener mMsgListener = new TIMMessageListener() {

		@Override
		public boolean onNewMessages(List<TIMMessage> msgs) {
			AvLiveActivity activity = mActivityWeakRef == null ? null : mActivityWeakRef.get();
			if (activity == null || activity.isFinishing()) {
				return false;
			}
			Live live = getLive();
			if (live == null || live.chatroomId == null || CommonUtil.isEmpty(msgs)) {
				return false;
			}
	      // 1v1消息不回调，直接返回false 
			for (TIMMessage msg : msgs) {
				if(msg.getElementCount() < 0 || TIMConversationType.C2C.equals(msg.getConversation().getType())) {
					continue;
				}
				// A peer equal to the room's chatroomId marks room traffic. Any other group peer
				// goes to the system filter, which rechecks the group id.
				if (live.chatroomId.equals(msg.getConversation().getPeer())) {
					 filterCommonMsg(msg, activity);
				} else {
					filterSystemMsg(msg, activity);
				}
			}
			
	        return false; 
		}
	};

	/**
	 * 过滤普通消息
	 * @param msg 消息
	 * @param activity 直播间
	 */
	private void filterCommonMsg(TIMMessage msg, AvLiveActivity activity) {
		if (msg == null) {
			return;
		}
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// Only the first element is inspected, and any further elements in the message are
		// ignored.
		TIMElem elem = msg.getElement(0);
		if (TIMElemType.Custom.equals(elem.getType())) {
			ImExtUserInfo extInfo = ImUserInfoManager.getInstance().getImExtUserInfo(elem);
			switch (extInfo.type) {
                case ImExtUserInfo.ENTER: {
                    activity.enterChatRoom(msg, extInfo);

                    //有进场特效资源时加入特效队列
                    if (extInfo.resourceUrl != null && extInfo.specialPic != null) {
                        RoomGiftsManager.getInstance().addEnterEffect2Queue(extInfo);
                    }
                    break;
                }
                case ImExtUserInfo.QUIT: {
                    activity.quitChatRoom(extInfo);
                    break;
                }
                case ImExtUserInfo.FORBID: {
                    // When forbid returns true, the method exits early, so the online-count and
                    // anchor-property updates below are skipped for this message.
                    if(activity.forbid(msg, extInfo)) {
                        return;
                    }
                    break;
                }
                case ImExtUserInfo.UNFORBID: {
                    activity.unForbid(msg, extInfo);
                    break;
                }
                case ImExtUserInfo.DONATE: {
                    if (StringUtil.isNotNull(extInfo.data)) {
                        activity.showChatMsg(msg);
                    }
                    //更新播放特效
                    if (extInfo.fromUser != null && !Session.getInstance().isCurrentUser(extInfo.fromUser.uid)) {
                        if (extInfo.isLeftInGift()) {
                            activity.showComboView(extInfo);
                        } else if (!ImExtUserInfo.DONATE_TYPE_FLAME.equals(extInfo.donate_type)) {
                            RoomGiftsManager.getInstance().addSvgaGift2Queue(extInfo);
                        }
                    }
                    break;
                }
                case ImExtUserInfo.LIKE: {
                    if (StringUtil.isNotNull(extInfo.data)) {
                        activity.showChatMsg(msg);
                    }
                    activity.updateFansCount(extInfo);
                    break;
                }
                case ImExtUserInfo.SHARE_LIVE: {
                    if (StringUtil.isNotNull(extInfo.data)) {
                        activity.showChatMsg(msg);
                    }
                    break;
                }
                case ImExtUserInfo.NOTICE: {
                    if (StringUtil.isNotNull(extInfo.data)) {
                        activity.showChatMsg(msg);
                    }
                    break;
                }
                case ImExtUserInfo.LIVE_EXCEPTION: {
                    activity.liveError();
                    break;
                }

                //飞屏
                case ImExtUserInfo.FLOAT_NOTICE:
                case ImExtUserInfo.RED_PACK:
                case ImExtUserInfo.OTHER_ROOM_GIFT:
                case ImExtUserInfo.DANMAKU: {
                    RoomGiftsManager.getInstance().add2Queue(extInfo);
                    break;
                }

                //钻钻乐
				case ImExtUserInfo.ZUAN_ZUAN_LE: {
					if (StringUtil.isNotNull(extInfo.data)) {
						activity.showChatMsg(msg);
					}
					activity.updateZuanZuanLe(extInfo);
					break;
				}

				case ImExtUserInfo.WIN_FB_GAME: {
					if (StringUtil.isNotNull(extInfo.data)) {
						activity.showChatMsg(msg);
					}
					activity.updateWinFB(extInfo);
					break;
				}

				case ImExtUserInfo.FB_DRAW: {
					if (StringUtil.isNotNull(extInfo.data)) {
						activity.showChatMsg(msg);
					}
					break;
				}

                //主播pk
				case ImExtUserInfo.PK: {
					if (StringUtil.isNotNull(extInfo.data)) {
						activity.showChatMsg(msg);
					}
					activity.updatePk(extInfo.pkWrapper);
					break;
				}

				//守护主播
				case ImExtUserInfo.PROTECT_ANCHOR: {
					if (StringUtil.isNotNull(extInfo.data)) {
						activity.showChatMsg(msg);
					}
					activity.updateHotTop(extInfo);
					break;
				}

				case ImExtUserInfo.WINNER_EIGHT_GAME: {
					if (StringUtil.isNotNull(extInfo.data)) {
						activity.showChatMsg(msg);
					}
					activity.updateWinEightGame(extInfo);
					break;
				}

				case ImExtUserInfo.NOTIFY_WEB: {
					activity.updateFeedBullGame();
					break;
				}
				// Queued only when the current user is the named recipient.
				case ImExtUserInfo.DONATE_HUOJING:
					if(extInfo.toUser != null && Session.getInstance().isCurrentUser(extInfo.toUser.uid)){
						RoomGiftsManager.getInstance().add2Queue(extInfo);
					}
					break;
			}

			// Zero or negative counts are treated as absent and leave the display unchanged.
			// updateAnchorProperty below runs for every custom message that reaches this point.
			if (extInfo.onlineCount > 0) {
				activity.updateOnlineCount(extInfo.onlineCount);
			}
			activity.updateAnchorProperty(extInfo);
		} else if (TIMElemType.Text.equals(elem.getType())) {
			activity.showChatMsg(msg);
		}
	}

	 /** 群系统消息 */
	private void filterSystemMsg(TIMMessage msg, AvLiveActivity activity) {
		// Non-system elements are ignored. Any exception inside is logged, so one bad system
		// message does not stop the loop in onNewMessages.
		TIMElem elem = msg.getElement(0);
		if(elem instanceof TIMGroupSystemElem) {
			try {
				TIMGroupSystemElem sysElem = (TIMGroupSystemElem) elem;
				Live live = getLive();
				if(activity == null || live == null || !live.chatroomId.equals(sysElem.getGroupId())) {
					return;
				}
				// Deletion of the room's group ends the live session. Custom info is acted on only
				// when the operator is "admin", compared case-insensitively.
				if (sysElem.getSubtype() == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE) {
					activity.quitLive();
				} else if ("admin".equalsIgnoreCase(sysElem.getOpUser()) && sysElem.getSubtype() == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_CUSTOM_INFO) {
					ImExtUserInfo extInfo = ImUserInfoManager.getInstance().getImExtUserInfo(sysElem);
					switch (extInfo.type) {
					case ImExtUserInfo.C_WHITE_CARD:
                        activity.showWhiteCard(extInfo);
						break;
					case ImExtUserInfo.C_WARNING_LIVE:
						activity.showYellowCard(extInfo);
						break;
					case ImExtUserInfo.C_FORBID_LIVE:
						activity.showRedCard(extInfo);
						break;
					case ImExtUserInfo.UPDATE_ASSET:
						if(StringUtil.isNotNull(extInfo.data)) {
							activity.showChatMsg(msg);
						}
						activity.updateUserAsset(extInfo);
						break;
					}
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}

	/**
	 * Returns null once the activity has been collected or is finishing, which callers treat as a
	 * reason to drop messages.
	 */
	@Nullable
	private Live getLive() {
		if (mActivityWeakRef == null || mActivityWeakRef.get() == null || mActivityWeakRef.get().isFinishing()) {
			return null;
		}

		return mActivityWeakRef.get().getLive();
	}

	/**
	 * Must be called before any messages are dispatched. The same mMsgListener instance is removed
	 * later, so the field must not be reassigned in between.
	 */
	public void addMsgListener() {
		TIMManager.getInstance().addMessageListener(mMsgListener);
	}

	public void removeMessageListener() {
		TIMManager.getInstance().removeMessageListener(mMsgListener);
	}
}
