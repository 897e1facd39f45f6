/*
 * Shows a pop-up card about one user in a live room, opened through showView(anchorId, live). That
 * call clears the old Anchor, slides the panel in and starts LiveAnchorInfoTask; on success the
 * fetched Anchor is stored and setAnchorValue fills the views. Every click, including the popup
 * menu items, is routed through the single onClick, which follows the user, opens the profile,
 * replies, silences, kicks, reports or opens the send panel. mAnchor is the shared state: it stays
 * null until a fetch succeeds, so most actions check it first. A failed load retries through the
 * LoadStatusView callbacks, which call loadAnchorData again.
 */
package com.belvilor.android.firebull.live.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.UserFollower;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.LiveUserInfoContent;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.firebull.live.model.LiveHb;
import com.belvilor.android.firebull.live.txy.task.LiveAnchorInfoTask;
import com.belvilor.android.firebull.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.firebull.live.txy.view.KickMemberDialog;
import com.belvilor.android.firebull.popwindow.SmartPopupWindow;
import com.belvilor.android.firebull.ui.UserInfoActivity;
import com.belvilor.android.firebull.ui.dialog.MProgressDialog;
import com.belvilor.android.firebull.ui.widget.CircleImageView;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.firebull.utils.DateHelper;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * 主播信息控件
 */
public class LiveAnchorView extends AbsBaseLiveView implements View.OnClickListener, LoadStatusView.OnLoadErrorListener {

	/**
	 * Id passed to showView. It is used for the info fetch and as "wid" in reports, and it is
	 * compared with the live's anchor uid to choose the report list.
	 */
	public String mAnchorId;
	/**
	 * Null from showView until the fetch succeeds. updateAnchorFocus changes its isFocus flag in
	 * place.
	 */
	public Anchor mAnchor;
	/**
	 * Live passed to showView. silentUser sends its lsid only when it is present, and kickMember
	 * does nothing while it is null.
	 */
	public Live mLive;
	public CircleImageView mUserPicIv;
	public TextView mUserNameTv;
	public TextView mUserLocationTv;
	public TextView mUserIdTv;
	public TextView mAttentionActionTv;
	public TextView mUserHomePageTV;
	public TextView mAgeGenderTv;
	public TextView mRemindUserTv;
	public ImageView mSilentIv;
	public LinearLayout mSendHbLayout;
	public Animation mFromBottomAnimator;
	public ImageView mUserLevelIv;
	public ImageView mAnchorLevelIv;
	public LoadStatusView mLoadStatusView;
	public LinearLayout mAnchorInfoLayout;
	public RelativeLayout mViewInfoRl;
	/**
	 * Created on the first kick and reused after that; setAnchor refreshes its target on each use.
	 */
	public KickMemberDialog mKickDialog;

	/**
	 * All three constructors inflate and bind the same views, so a change to the view wiring must
	 * be made in each of them.
	 */
	public LiveAnchorView(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_live_anchor_view, this);
		mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
		mUserPicIv = (CircleImageView) findViewById(R.id.iv_user_pic);
		mUserIdTv = (TextView) findViewById(R.id.tv_huoniu_id);
		mUserLocationTv = (TextView) findViewById(R.id.tv_city);
		mAttentionActionTv = (TextView) findViewById(R.id.tv_action_attention);
		mUserHomePageTV = (TextView) findViewById(R.id.tv_user_home);
		mRemindUserTv = (TextView) findViewById(R.id.tv_remind_user);
		mSilentIv = (ImageView) findViewById(R.id.img_menu_more);
		mSendHbLayout = (LinearLayout) findViewById(R.id.llayout_live_send_hb);
		mAgeGenderTv = (TextView) findViewById(R.id.tv_age_gender);
		mUserLevelIv = (ImageView) findViewById(R.id.img_user_level);
		mAnchorLevelIv = (ImageView) findViewById(R.id.img_anchor_level);
		mLoadStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mAnchorInfoLayout = (LinearLayout) findViewById(R.id.ll_anchor_view);
		mViewInfoRl = (RelativeLayout) findViewById(R.id.rl_view_info);
		mLoadStatusView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
		// Loaded once here and replayed on mViewInfoRl each time showView runs.
		mFromBottomAnimator = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_bottom);
		// Must run after the findViewById calls above, because it sets listeners on the bound
		// fields.
		registerListener();
	}

	public LiveAnchorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_live_anchor_view, this);
		mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
		mUserPicIv = (CircleImageView) findViewById(R.id.iv_user_pic);
		mUserIdTv = (TextView) findViewById(R.id.tv_huoniu_id);
		mUserLocationTv = (TextView) findViewById(R.id.tv_city);
		mAttentionActionTv = (TextView) findViewById(R.id.tv_action_attention);
		mUserHomePageTV = (TextView) findViewById(R.id.tv_user_home);
		mRemindUserTv = (TextView) findViewById(R.id.tv_remind_user);
		mSilentIv = (ImageView) findViewById(R.id.img_menu_more);
		mSendHbLayout = (LinearLayout) findViewById(R.id.llayout_live_send_hb);
		mAgeGenderTv = (TextView) findViewById(R.id.tv_age_gender);
		mUserLevelIv = (ImageView) findViewById(R.id.img_user_level);
		mAnchorLevelIv = (ImageView) findViewById(R.id.img_anchor_level);
		mLoadStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mAnchorInfoLayout = (LinearLayout) findViewById(R.id.ll_anchor_view);
		mViewInfoRl = (RelativeLayout) findViewById(R.id.rl_view_info);
		mLoadStatusView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
		mFromBottomAnimator = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_bottom);
		registerListener();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LiveAnchorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(getContext(), R.layout.include_live_anchor_view, this);
		mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
		mUserPicIv = (CircleImageView) findViewById(R.id.iv_user_pic);
		mUserIdTv = (TextView) findViewById(R.id.tv_huoniu_id);
		mUserLocationTv = (TextView) findViewById(R.id.tv_city);
		mAttentionActionTv = (TextView) findViewById(R.id.tv_action_attention);
		mUserHomePageTV = (TextView) findViewById(R.id.tv_user_home);
		mRemindUserTv = (TextView) findViewById(R.id.tv_remind_user);
		mSilentIv = (ImageView) findViewById(R.id.img_menu_more);
		mSendHbLayout = (LinearLayout) findViewById(R.id.llayout_live_send_hb);
		mAgeGenderTv = (TextView) findViewById(R.id.tv_age_gender);
		mUserLevelIv = (ImageView) findViewById(R.id.img_user_level);
		mAnchorLevelIv = (ImageView) findViewById(R.id.img_anchor_level);
		mLoadStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mAnchorInfoLayout = (LinearLayout) findViewById(R.id.ll_anchor_view);
		mViewInfoRl = (RelativeLayout) findViewById(R.id.rl_view_info);
		mLoadStatusView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
		mFromBottomAnimator = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_bottom);
		registerListener();
	}

	/**
	 * Called by showView and by both retry callbacks. The info layout stays invisible until
	 * setAnchorValue succeeds, so a previous user's data is never shown while loading.
	 */
	private void loadAnchorData() {
		this.mAnchorInfoLayout.setVisibility(INVISIBLE);
		// 0: loading
		this.mLoadStatusView.setStatus(0, "");
		new LiveAnchorInfoTask(getContext(), this.mAnchorId, new LiveAnchorInfoTask.LiveUserInfoListener() {
			@Override
			public void getUserInfoFail() {
				// 4: error
				mLoadStatusView.setStatus(4, "");
			}

			@Override
			public void getUserInfoSuccess(LiveUserInfoContent content) {
				// 3: success
				mLoadStatusView.setStatus(3, "");
				// content.anchor may be null; in that case setAnchorValue keeps the info layout
				// invisible.
				mAnchor = content.anchor;
				setAnchorValue();
			}
		}).start();
	}

	/**
	 * The card itself gets this listener, so a tap on its background reaches onClick as v == this
	 * and hides the view.
	 */
	private void registerListener() {
		setOnClickListener(this);
		mUserHomePageTV.setOnClickListener(this);
		mSendHbLayout.setOnClickListener(this);
		mRemindUserTv.setOnClickListener(this);
		mAttentionActionTv.setOnClickListener(this);
		mSilentIv.setOnClickListener(this);
		this.mLoadStatusView.setLoadErrorListener(this);
	}

	/**
	 * 显示主播信息
	 */
	private void setAnchorValue() {
		if (mAnchor == null) {
			this.mAnchorInfoLayout.setVisibility(View.INVISIBLE);
			return;
		}
		this.mAnchorInfoLayout.setVisibility(View.VISIBLE);
		ImageLoaderUtil.loadImage(mAnchor.picAddress, mUserPicIv);
		mUserNameTv.setText(mAnchor.nickName);
		// The user_room_id format string is filled with the anchor's roomId.
		mUserIdTv.setText(String.format(BullApplication.getInstance().getString(R.string.user_room_id), mAnchor.roomId));
		TextView fansTv = (TextView) findViewById(R.id.tv_fans_count);
		TextView attentionTv = (TextView) findViewById(R.id.tv_attention_count);
		attentionTv.setText(String.valueOf(mAnchor.focusCount));
		fansTv.setText(String.valueOf(mAnchor.fansCount));
		mUserLocationTv.setText(StringUtil.isNotNull(mAnchor.city)?mAnchor.city:"火星");
		// Gender chip cases: with sex empty, the icons are cleared and the chip is shown only when
		// a birthday is set, with a neutral background and just the age. With sex "0" it gets the
		// woman icon and background. Any other non-empty value gets the man icon and background.
		if(StringUtil.isNull(mAnchor.sex)){
			this.mAgeGenderTv.setVisibility(GONE);
			this.mAgeGenderTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0,//left
					0,//top
					0,//right
					0);//buttom
			if(mAnchor.birthday!=0){
				this.mAgeGenderTv.setVisibility(View.VISIBLE);
				this.mAgeGenderTv.setBackgroundResource(R.drawable.bg_gender_none);
				// birthday is handed to the Date(long) constructor, so it is read as milliseconds
				// since the epoch; the age from DateHelper gets the 岁 suffix.
				this.mAgeGenderTv.setText(DateHelper.getAge(new Date(mAnchor.birthday)) + "岁");
			}
		}else{
			this.mAgeGenderTv.setVisibility(View.VISIBLE);
			int leftdrawable = "0".equals(mAnchor.sex) ? R.mipmap.ic_gender_woman : R.mipmap.ic_gender_man;
			int backgrounddrawble = "0".equals(mAnchor.sex) ? R.drawable.bg_gender_woman : R.drawable.bg_gender_man;
			this.mAgeGenderTv.setBackgroundResource(backgrounddrawble);
			this.mAgeGenderTv.setCompoundDrawablesRelativeWithIntrinsicBounds(leftdrawable, 0, 0, 0);
			// A gender is known but there is no birthday, so the chip shows only the icon, with
			// empty text.
			if(mAnchor.birthday == 0){
				this.mAgeGenderTv.setText("");
			}else{
				this.mAgeGenderTv.setText(DateHelper.getAge(new Date(mAnchor.birthday)) + "岁");
			}
		}
		// Visibility of the city line follows the same city check: empty hides it, otherwise the
		// raw city is shown.
		if(StringUtil.isNull(mAnchor.city)){
			this.mUserLocationTv.setVisibility(GONE);
		}else{
			this.mUserLocationTv.setVisibility(VISIBLE);
			this.mUserLocationTv.setText(mAnchor.city);
		}
		// When the current session user is the live creator, the home-page link and its divider
		// are hidden. A null session user counts as not the creator.
		if (Session.getInstance().getCurUserInfo() != null && Session.getInstance().getCurUserInfo().isLiveCreater) {
			this.mUserHomePageTV.setVisibility(GONE);
			findViewById(R.id.tv_divider).setVisibility(GONE);
		} else {
			this.mUserHomePageTV.setVisibility(VISIBLE);
			findViewById(R.id.tv_divider).setVisibility(VISIBLE);
		}
		// The badge is reset to GONE before the check because the view is reused across showView
		// calls, and a previous anchor's badge must not stay visible.
		this.mAnchorLevelIv.setVisibility(View.GONE);
		if (mAnchor.isAnchor) {
			this.mAnchorLevelIv.setVisibility(View.VISIBLE);
			ImageLoaderUtil.loadImage(mAnchor.anchorLevelPic, this.mAnchorLevelIv);
		}
		ImageLoaderUtil.loadImage(mAnchor.userLevelPic, this.mUserLevelIv);

		updateAttentionAction();
		
		// The send layout and its divider show only when the activity has a LiveHb and
		// mineHuojingCount >= showThreshold. For example, a count of 5 with a threshold of 5 shows
		// it; 4 with 5 hides it; no LiveHb hides it.
		LiveHb liveHb = mAvLiveActivity.getLiveHb();
		if(liveHb != null && liveHb.mineHuojingCount >= liveHb.showThreshold){
			mSendHbLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.tv_divider3).setVisibility(VISIBLE);
		}else{
			mSendHbLayout.setVisibility(View.GONE);
			findViewById(R.id.tv_divider3).setVisibility(GONE);
		}
	}

	/**
	 * 更新关注状态按钮
	 */
	private void updateAttentionAction(){
		if(mAnchor == null){
			return;
		}
		// Already followed: the button shows the unfollow text in grey. Otherwise it shows the
		// follow text in red.
		if(mAnchor.isFocus){
			mAttentionActionTv.setText(BullApplication.getInstance().getString(R.string.me_un_follow));
			mAttentionActionTv.setTextColor(this.getContext().getResources().getColor(R.color.color_99));
		}else{
			mAttentionActionTv.setText(BullApplication.getInstance().getString(R.string.tab_attention));
			mAttentionActionTv.setTextColor(this.getContext().getResources().getColor(R.color.red_normal));
		}
	}
	
	/**
	 * The popup is inflated fresh on every call. The live creator, or a user whose hall fragment
	 * reports isGuard, gets the silence/kick row. Everyone else gets only the report item.
	 */
	private void showSilentPopupWindow() {
		View mPopuView = inflate(mAvLiveActivity, R.layout.include_silent_popuwindow, null);
		if ((Session.getInstance().getCurUserInfo() != null && Session.getInstance().getCurUserInfo().isLiveCreater)
				|| (mAvLiveActivity.getLiveHallFragment() != null && mAvLiveActivity.getLiveHallFragment().isGuard())) {
			mPopuView.findViewById(R.id.llayout_forbid_speak).setVisibility(View.VISIBLE);
			mPopuView.findViewById(R.id.tv_report_member).setVisibility(View.GONE);
		} else {
			mPopuView.findViewById(R.id.llayout_forbid_speak).setVisibility(View.GONE);
			mPopuView.findViewById(R.id.tv_report_member).setVisibility(View.VISIBLE);
		}
		// These popup items are not fields, so onClick recognizes them by view id rather than by
		// reference.
		mPopuView.findViewById(R.id.tv_forbid_speaking).setOnClickListener(this);
		mPopuView.findViewById(R.id.tv_kick_member).setOnClickListener(this);
		mPopuView.findViewById(R.id.tv_report_member).setOnClickListener(this);
		SmartPopupWindow popupWindow = SmartPopupWindow.Builder.build(mAvLiveActivity, mPopuView).setAlpha(1f)
				.setOutsideTouchDismiss(true).createPopupWindow();
		popupWindow.showAtAnchorView(mSilentIv, 2, 1);
	}

	/**
	 * 设置用户禁言
	 */
	private void silentUser() {
		// The progress dialog is shown before the request starts. Each callback closes it through
		// dismiss().
		final ProgressDialog dialog = MProgressDialog.dialog(mAvLiveActivity, "正在禁言...");
		new GsonRequestWrapper<ResultInfoContent>() {
			@Override
			public String generalUrl() {
				return WaquAPI.getInstance().SILENT_USER;
			}

			@Override
			public ArrayMap<String, String> getPostParams() {
				// Base params come from PostParams for this URL; fanUid is the displayed user's
				// uid. lsid is added only when the live and its lsid exist.
				ArrayMap<String, String> params = PostParams.getPostParams(WaquAPI.getInstance().SILENT_USER);
				params.put("fanUid", mAnchor.uid);
				if(mLive != null && StringUtil.isNotNull(mLive.lsid))
					params.put("lsid", mLive.lsid);
				return params;
			}

			@Override
			public void onSuccess(ResultInfoContent content) {
				if(content.success){
					dismiss("禁言成功");
				}else{
					dismiss(content.msg);
				}
			}

			@Override
			public void onAuthFailure(int errorCode) {
				dismiss("禁言失败,请重试!");
			}

			@Override
			public void onError(int errorCode, VolleyError error) {
				dismiss("禁言失败,请重试!");
			}

			// The dialog is dismissed only while the context is an Activity that is not finishing.
			// The toast is shown in every case.
			private void dismiss(String msg) {
				if (dialog != null && LiveAnchorView.this.getContext() instanceof Activity
						&& !((Activity) LiveAnchorView.this.getContext()).isFinishing()) {
					dialog.dismiss();
				}
				CommonUtil.showToast(msg);
			}
		}.start(1, ResultInfoContent.class);
	}

	@Override
	public void hideView() {
		super.hideView();
		// After the base class hides the view, any animation attached to this view is cleared.
		clearAnimation();
	}

	/**
	 * 踢人
	 */
	private void kickMember() {
		// Both the anchor and the live are required, because the dialog needs the user and the
		// live's lsid.
		if(mAnchor != null && mLive != null){
			if(mKickDialog == null) {
				mKickDialog = new KickMemberDialog(getContext());
			}
			mKickDialog.setAnchor(mAnchor, mLive.lsid);
			mKickDialog.showDialog();
		}
	}

	@Override
	public void onClick(View v) {
		// Field views are matched by reference; the popup's items are matched by id further down.
		if (v == this) {
			hideView();
		} else if(v == mAttentionActionTv){
			// "live_user_card" is the source tag passed with the follow action.
			UserFollower.INSTANCE.doFollowAction(mAnchor, true, "live_user_card");
		} else if (v == mUserHomePageTV) {
			if (mAnchor == null)
				return;
			// Only uid, nickName, picAddress and isFocus are copied into the UserInfo that opens
			// the profile page.
			UserInfo userInfo = new UserInfo();
			userInfo.uid = mAnchor.uid;
			userInfo.nickName = mAnchor.nickName;
			userInfo.picAddress = mAnchor.picAddress;
			userInfo.isFocus = mAnchor.isFocus;
			UserInfoActivity.invoke(getContext(), userInfo);
		} else if (v == mRemindUserTv) {
			if (mAnchor == null)
				return;
			// The anchor is handed to the activity's input helper for a reply, then the card
			// closes.
			mAvLiveActivity.getLiveInputHelper().replyUser(mAnchor);
			hideView();
		} else if (v == mSilentIv) {//显示 禁言 踢人 举报
			showSilentPopupWindow();
		} else if (v.getId() == R.id.tv_forbid_speaking) {
			// When isForbidden(false) returns true, the silence request is not sent.
			if(mAvLiveActivity.isForbidden(false)){
				return;
			}
			silentUser();
		} else if (v.getId() == R.id.tv_kick_member){
			kickMember();
		} else if (v.getId() == R.id.tv_report_member) {//举报
			userReport();
		} else if(v == mSendHbLayout){// 发送红包
			mAvLiveActivity.showSendHbView(mAnchor);
		}
	}

	/**
	 * mAnchor is cleared before showing, so clicks made during loading hit the null guards instead
	 * of acting on the previous user. The fetch starts after the slide-in animation begins. The
	 * parameter mLive shadows the field of the same name.
	 */
	public void showView(String anchorId,Live mLive) {
		this.mAnchorId = anchorId;
		this.mLive = mLive;
		mAnchor = null;
		showView();
		this.loadAnchorData();
	}

	@Override
	public void showView() {
		super.showView();
		mViewInfoRl.startAnimation(mFromBottomAnimator);
	}

	@Override
	public void onEmptyError() {
		loadAnchorData();
	}

	@Override
	public void onError() {
		loadAnchorData();
	}

	/**
	 * 用户举报
	 */
	private void userReport() {
		// When mAnchorId equals the live's anchor uid, the anchor report list is offered;
		// otherwise the user list is offered. The chosen item's text becomes the report reason.
		// The dialog is only shown while the activity is not finishing.
		AlertDialog.Builder builder = new AlertDialog.Builder(mAvLiveActivity);
		builder.setCancelable(true);

		String[] contentArray;
		if (TextUtils.equals(mAnchorId, mLive.anchor.uid)){
			contentArray = mAvLiveActivity.getResources().getStringArray(R.array.report_anchor_content);
		}else{
			contentArray = mAvLiveActivity.getResources().getStringArray(R.array.report_user_content);
		}
		final String[] finalContentArray = contentArray;
		builder.setItems(contentArray, (dialogInterface, i) -> {
			new ReportTask(LiveAnchorView.this, finalContentArray[i]).start(1, ResultInfoContent.class);
		});
		if (!mAvLiveActivity.isFinishing()) {
			AlertDialog alert = builder.create();
			alert.setCanceledOnTouchOutside(true);
			alert.show();
		}
	}

	/**
	 * 用户举报
	 */
	private static class ReportTask extends GsonRequestWrapper<ResultInfoContent> {
		public String reason;
        public WeakReference<LiveAnchorView> mOwner;

		private ReportTask(LiveAnchorView owner, String reason) {
			this.reason = reason;

            mOwner = new WeakReference<>(owner);
		}

		@Override
		public String generalUrl() {
			return WaquAPI.getInstance().REPORT;
		}

		@Override
		public ArrayMap<String, String> getPostParams() {
            LiveAnchorView owner = mOwner.get();
			if (owner == null
					|| owner.mAvLiveActivity == null
					|| owner.mAvLiveActivity.isFinishing()) {
				// When the owner is gone, null is returned instead of a parameter map.
				return null;
			}

			ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
			params.put("reason", reason);
			params.put("wid", owner.mAnchorId);
			// category is always "anchor", whichever of the two lists the reason came from.
			params.put("category", "anchor");
            params.put("type", "firebullUser");
            return params;
		}

		@Override
		public void onSuccess(ResultInfoContent content) {
            LiveAnchorView owner = mOwner.get();
			if (owner == null
					|| owner.mAvLiveActivity == null
					|| owner.mAvLiveActivity.isFinishing()) {
				return;
			}

            if (content != null && content.success) {
                CommonUtil.showToast(owner.mAvLiveActivity.getString(R.string.s_report_success));
            } else {
                String msg = owner.mAvLiveActivity.getString(R.string.s_report_fail);
                // A non-empty server message is preferred; otherwise the generic s_report_fail
                // text is shown, including when content is null.
                CommonUtil.showToast(content != null && StringUtil.isNotNull(content.msg) ? content.msg : msg);
            }
		}

		@Override
		public void onAuthFailure(int errorCode) {
			LiveAnchorView owner = mOwner.get();
			if (owner == null
					|| owner.mAvLiveActivity == null
					|| owner.mAvLiveActivity.isFinishing()) {
				return;
			}

            CommonUtil.showToast(owner.mAvLiveActivity.getString(R.string.s_report_fail));
            // An auth failure always shows the fail toast. Error code 403 also logs the user out
            // with the tag "anchor_view".
            if (errorCode == 403) {
                BullApplication.getInstance().logout("anchor_view");
            }
		}

		@Override
		public void onError(int errorCode, VolleyError error) {
            LiveAnchorView owner = mOwner.get();
            if (owner == null
                    || owner.mAvLiveActivity == null
                    || owner.mAvLiveActivity.isFinishing()) {
                return;
            }

            CommonUtil.showToast(owner.mAvLiveActivity.getString(R.string.s_report_fail));
		}
	}

	/**
	 * 更新主播关注状态
	 */
	public void updateAnchorFocus(Anchor content) {
		// Nothing changes when the update has no uid or no anchor is loaded. Only an update whose
		// uid matches the displayed anchor copies isFocus and refreshes the button.
		if(content == null || mAnchor == null || StringUtil.isNull(content.uid)){
			return;
		}
		if(content.uid.equals(mAnchor.uid)){
			mAnchor.isFocus = content.isFocus;
			updateAttentionAction();
		}
	}

}
