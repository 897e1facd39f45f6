/*
 * Shows the account settings screen. onCreate binds the views, fills in the phone number and cache
 * size, and sends every clickable row to the single onClick, which compares the clicked view
 * against the stored fields. The Alipay and WeChat labels come from shared preferences.
 * updateBindName redraws them at start-up and again whenever refreshUserInfo reloads the user,
 * which happens after a successful bind or an OK result from the invite-code screen. Measuring and
 * clearing the cache run in AsyncTasks, and each writes its result back to mCashNumTv. When
 * Config.LOG_CLOSED is false, the version row also acts as a tap counter that attaches a debug
 * host view.
 */
package com.belvilor.android.firebull.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.account.AccountAction;
import com.belvilor.android.firebull.account.BindSnsListener;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.BindSnsContent;
import com.belvilor.android.firebull.dialog.CommonDialog;
import com.belvilor.android.firebull.task.UserInfoTask;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.ui.dialog.CustomDialog;
import com.belvilor.android.firebull.ui.extendview.DebugHostChangeView;
import com.belvilor.android.firebull.utils.DataCleanManager;
import com.belvilor.android.firebull.utils.UpdateUtil;
import com.belvilor.android.firebull.utils.UserUtil;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 设置
 *
 */
public class SettingsActivity extends BaseTitleBarActivity implements View.OnClickListener{

	public RelativeLayout mLogoutRl;
	public RelativeLayout mCheckUpdateRl;
	public RelativeLayout mClearCashRl;
	public TextView mCashNumTv;
	public TextView mSetNotifyTv;
	//社区
	public RelativeLayout mFireBullCommunityRl;
	public RelativeLayout mBindAlipayRl;
	public TextView mBindAlipayNameTv;
	public RelativeLayout mBindWechatRl;
	public RelativeLayout mBindInviteRl;
	public TextView mBindWechatNameTv;
	public TextView mFeedBackTv;
	public TextView mSetPswdTv;
	public TextView mAppealTv;
	public TextView mAboutTv;

	/**
	 * clickTime and index hold the state of the version-row tap counter: clickTime is the time of
	 * the last tap in milliseconds (0 before any tap), and index is the number shown in the toast
	 * for the next quick tap.
	 */
	public long clickTime;
	public int index;
	/**
	 * One Toast is kept and reused, so rapid taps replace its text instead of queueing new toasts.
	 */
	public Toast toast = null;
	/**
	 * Created on the first update-check tap and reused for later checks.
	 */
	public UpdateUtil mUpdateUtil;

	public static void invoke(Activity activity){
		activity.startActivity(new Intent(activity, SettingsActivity.class));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are handled. 101 is the request code used when opening
		// BindInviteCodeActivity, so a successful invite-code bind reloads the user and lets
		// updateBindName decide whether the invite row stays visible.
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
				case 101:
					refreshUserInfo();
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_settings);
		// initView must assign the view fields before setViewInfo and registListener use them.
		initView();
		setViewInfo();
		registListener();
	}

	private void refreshUserInfo(){
		UserInfo userInfo = Session.getInstance().getCurUserInfo();
		if (userInfo != null) {
			// Fetches fresh info for the current uid, merges it into the session's UserInfo, then
			// redraws the bind labels. Nothing happens when no user is in the session.
			new UserInfoTask().start(userInfo.uid, newInfo -> {
				UserUtil.updateUserInfo(userInfo,newInfo);
				updateBindName();
			});
		}
	}

	private void initView(){
		initTitleBar(1).setTitle(R.string.page_setting_title);
		mFireBullCommunityRl = (RelativeLayout)findViewById(R.id.rl_fire_bull_community);
		mClearCashRl = (RelativeLayout) findViewById(R.id.layout_clear_app_cache);
		mCashNumTv = (TextView) findViewById(R.id.tv_app_cache);
		mSetNotifyTv = (TextView) findViewById(R.id.tv_set_notify);
		mLogoutRl = (RelativeLayout) findViewById(R.id.rl_logout);
		mCheckUpdateRl = (RelativeLayout) findViewById(R.id.rl_check_update);
		mBindAlipayRl = (RelativeLayout) findViewById(R.id.rl_bind_alipay);
		mBindAlipayNameTv = (TextView) findViewById(R.id.tv_alipay_name);
		mBindWechatRl = (RelativeLayout) findViewById(R.id.rl_bind_wechat);
		mBindWechatNameTv = (TextView) findViewById(R.id.tv_wechat_name);
		mFeedBackTv = (TextView)findViewById(R.id.tv_user_feedback);
		mSetPswdTv = (TextView) findViewById(R.id.tv_set_pswd);
		mAppealTv = (TextView) findViewById(R.id.tv_appeal);
		mAboutTv = (TextView) findViewById(R.id.tv_about);
		mBindInviteRl = (RelativeLayout) findViewById(R.id.rl_bind_invite);

		((TextView)findViewById(R.id.tv_current_version)).setText(String.format("%1$sV", Application.getInstance().getVersionName()));

		initDebugMode();
		// Called here so the labels reflect the stored preferences before any network refresh.
		updateBindName();
		mBindAlipayRl.setOnClickListener(this);
		mBindWechatRl.setOnClickListener(this);
		// The three bind rows are registered here and the other rows in registListener; all of
		// them go to the same onClick.
		mBindInviteRl.setOnClickListener(this);
	}

	private void initDebugMode() {
		if (Config.LOG_CLOSED) {
			findViewById(R.id.rl_app_version).setVisibility(View.GONE);
		} else {
			findViewById(R.id.rl_app_version).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_app_version).setOnClickListener(v -> {
				// A tap starts a new sequence when it is the first tap or comes more than 1500 ms
				// after the previous one, and index is reset to 5. Each quicker tap shows index
				// and then decrements it. Taps 2 to 6 show 5, 4, 3, 2, 1, and tap 6 brings index
				// to 0, which adds the debug view. Later quick taps take index below zero, so the
				// view is added only once per sequence.
				if (clickTime == 0 || System.currentTimeMillis() - clickTime > 1500) {
					clickTime = System.currentTimeMillis();
					index = 5;
				} else {
					clickTime = System.currentTimeMillis();
					showTextToast("快速点击" + index + "次后，将开启debug模式");
					index--;
					if (index == 0) {
						DebugHostChangeView modeChangeView = new DebugHostChangeView(mContext);
						// The debug view is added on top of the existing content root rather than
						// replacing it.
						ViewGroup rootView = (ViewGroup) (mContext.getWindow().findViewById(android.R.id.content));
						rootView.addView(modeChangeView);
					}
				}
			});
		}
	}

	private void setViewInfo(){
		//设置用户信息
		UserInfo info = Session.getInstance().getCurUserInfo();
		// The phone text is set only when a user is present and has a non-empty bound mobile
		// number.
		if (info != null && StringUtil.isNotNull(info.bindMobile)) {
			((TextView)findViewById(R.id.tv_user_phone)).setText(info.bindMobile);
		}
		initCacheSize();
	}

	
	private void registListener() {
		mLogoutRl.setOnClickListener(this);
		mClearCashRl.setOnClickListener(this);
		mCheckUpdateRl.setOnClickListener(this);
		mFireBullCommunityRl.setOnClickListener(this);
		mSetNotifyTv.setOnClickListener(this);
		mFeedBackTv.setOnClickListener(this);
		mSetPswdTv.setOnClickListener(this);
		mAppealTv.setOnClickListener(this);
		mAboutTv.setOnClickListener(this);
	}

	private void clearCash() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			public Boolean doInBackground(Void... params) {
				DataCleanManager.cleanImgAndVideoCache();
				// Returns true whenever the cleanup returns without throwing, so the toast and the
				// re-measure follow every completed run.
				return true;
			}

			@Override
			public void onPostExecute(Boolean isClean) {
				CommonUtil.showToast(mContext, "缓存已经全部清空", Toast.LENGTH_SHORT);
				// Re-measuring after the clean makes the label show what actually remains.
				initCacheSize();
			}

		}.execute(new Void[0]);
	}

	private void initCacheSize() {
		new AsyncTask<Void, Void, Double>() {
			@Override
			public Double doInBackground(Void... params) {
				return DataCleanManager.getImgAndVideoCacheSize();
			}

			@Override
			public void onPostExecute(Double s) {
				// A null result or a value of 10*1024 = 10240 or less is shown as "0M". Larger
				// values are formatted by DataCleanManager.getFormatSize.
				if (s != null && s > 10*1024) {
					mCashNumTv.setText(DataCleanManager.getFormatSize(s));
				} else {
					mCashNumTv.setText("0M");
				}
			}

		}.execute(new Void[0]);
	}

	private void showTextToast(String msg) {
		// The Toast is created on the first call; after that only its text changes before it is
		// shown again.
		if (toast == null) {
			toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	/**
	 * 显示注销账号对话框
	 */
	private void showLogoutDialog(){
		CustomDialog.Builder builder = new CustomDialog.Builder(SettingsActivity.this);
		builder.setTitle("切换账号");
		builder.setMessage("确认切换账号吗?");
		builder.setCancelable(true);
		builder.setRightButton(R.string.app_sure, new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The session ends on the backend first (v4/user/logout.json, sent with the token),
				// then in the app; LogoutAction answers on its error path too.
				AccountAction.getInstance().didLogout(() -> BullApplication.getInstance().logout(getRefer()));
			}
		});
		builder.setLeftButton(getString(R.string.app_cancel),null);
		CustomDialog logoutDialog = builder.create();
		logoutDialog.show();
	}

	private void bindSNS(String snsType) {
		// On success, user info is reloaded and updateBindName redraws the labels. onBindFail
		// leaves the screen unchanged.
		bindThirdSNS(snsType, new BindSnsListener() {
			@Override
			public void onBindSuccess(String type, BindSnsContent bindSnsContent) {
				refreshUserInfo();
			}

			@Override
			public void onBindFail(String type, String errorMsg) {
			}
		});
	}

	/**
	 * 更新绑定名称
	 */
	private void updateBindName() {
		// The Alipay label has three states keyed by the flag_bind_alipay_name preference. An
		// empty value shows the bind prompt with an arrow. The literal "已绑定" shows that text with
		// the arrow. Any other value shows the stored name with no drawable. The arrow appears in
		// exactly the states in which onClick still opens the change dialog.
		String aliPayName = PrefsUtil.getCommonStringPrefs("flag_bind_alipay_name","");
		if (StringUtil.isNull(aliPayName)) {
			mBindAlipayNameTv.setText("去绑定");
			mBindAlipayNameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_right_main, 0);
		} else {
			if ("已绑定".equals(aliPayName)) {
				mBindAlipayNameTv.setText(aliPayName);
				mBindAlipayNameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_right_main, 0);
			} else {
				mBindAlipayNameTv.setText(PrefsUtil.getCommonStringPrefs("flag_bind_alipay_name", ""));
				mBindAlipayNameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
			}
		}

		// An empty WeChat value shows the bind prompt with drawables cleared. Otherwise the stored
		// name is shown and the current drawables are left as they are.
		String weChatName = PrefsUtil.getCommonStringPrefs("flag_bind_wechat_name", "");
		if (StringUtil.isNull(weChatName)) {
			mBindWechatNameTv.setText("去绑定");
			mBindWechatNameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			mBindWechatNameTv.setText(PrefsUtil.getCommonStringPrefs("flag_bind_wechat_name", ""));
		}
		UserInfo userInfo = Session.getInstance().getCurUserInfo();
		// The invite row is hidden only when a user is in the session and bindInvitationCode is
		// true; it stays visible otherwise, including when there is no user.
		if (userInfo != null && userInfo.bindInvitationCode) {
			mBindInviteRl.setVisibility(View.GONE);
		} else {
			mBindInviteRl.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the stored fields, so a view that is not one of
		// them falls through with no action.
		if (v == mLogoutRl) {
			showLogoutDialog();
		} else if (v == mCheckUpdateRl) {
			if(mUpdateUtil == null){
				mUpdateUtil = new UpdateUtil();
			}
			mUpdateUtil.checkBackgroundDate(mContext, true);
		} else if (v == mClearCashRl) {
			clearCash();
		} else if(v == mFireBullCommunityRl){
			// The community and appeal rows both open CommonWebviewActivity with a Message that
			// differs only in url and title. Both pass refer "p_fire_community" and this screen's
			// refer as the source.
			Message message = new Message();
			message.url = WaquAPI.getInstance().FIRE_BULL_COMMUNITY_URL;
			message.title = getString(R.string.fire_bull_community);
			message.refer = "p_fire_community";
			message.source = getRefer();
			CommonWebviewActivity.invoke(this, message);
		}  else if (v == mSetNotifyTv) {
			startActivity(new Intent(this, SettingNotifyActivity.class));
		} else if (v == mFeedBackTv) {
			FeedbackCenterActivity.invoke(this);
		} else if (v == mSetPswdTv) {
			SetPwdActivity.invoke(this);
		} else if (v == mAppealTv) {
			Message message = new Message();
			message.url = WaquAPI.getInstance().FIRE_APPEAL_URL;
			message.title = getString(R.string.action_appeal);
			message.refer = "p_fire_community";
			message.source = getRefer();
			CommonWebviewActivity.invoke(this, message);
		} else if (v == mBindAlipayRl) {
			String aliPayName = PrefsUtil.getCommonStringPrefs("flag_bind_alipay_name","");
			// The dialog opens only while nothing is stored or the stored value is "已绑定"; once a
			// name is stored, taps do nothing. Confirming hides the dialog before bindSNS starts
			// with type "04".
			if (StringUtil.isNull(aliPayName) || "已绑定".equals(aliPayName)) {
				final CommonDialog dialog = new CommonDialog(this);
				dialog.setMessage("支付宝只能修改一次哦~");
				dialog.setPositiveListener(R.string.app_sure, (v1) -> {
					dialog.hideDialog();
					bindSNS("04");
				});
				dialog.setCancelListener(R.string.app_cancel,(v1) -> {
					dialog.hideDialog();
				});
				dialog.showDialog();
			}
		} else if (v == mBindWechatRl) {
			String weChatName = PrefsUtil.getCommonStringPrefs("flag_bind_wechat_name","");
			// A WeChat bind starts only while no WeChat name is stored.
			if (StringUtil.isNull(weChatName)) {
				bindSNS("02");
			}
		} else if (v == mBindInviteRl) {
			// Request code 101 must match the case in onActivityResult, or the user info is not
			// reloaded on return.
			startActivityForResult(new Intent(this, BindInviteCodeActivity.class), 101);
		} else if (v == mAboutTv){
			AboutActivity.invoke(this);
		}
	}

	@Override
	public String getRefer() {
		// Passed as the source of the web pages opened here and to the logout call.
		return "psettings";
	}
}
