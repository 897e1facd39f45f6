/*
 * Loads one feedback session's message history into a list and posts a single reply as a multipart
 * POST. onCreate must find the "msgSession" extra before initView, syncMessageList and
 * registListener run, because the request callbacks and listeners use the views those steps bind.
 * The isSending flag is set in sendMsg and cleared in sendEnd or the POST error callback, so the
 * send button cannot start a second request while one is running. Every call to finish reports
 * RESULT_OK to the caller that started the page with request code 157.
 */
package com.belvilor.android.firebull.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.FbMessageContent;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.ui.adapter.FbReplyListAdapter;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.lib.MultipartStringRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.FbMessageSession;
import com.belvilor.android.framework.store.model.Feedback;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.Map;

/**
 * Shows one feedback session's message history and sends a single reply; the page closes after a
 * successful send, while a failed send keeps the input so it can be sent again.
 */
public class FeedbackSessionActivity extends BaseTitleBarActivity implements View.OnClickListener,
		LoadStatusView.OnLoadErrorListener {

	/**
	 * Read from the "msgSession" extra in onCreate; its sessId and messageId key both the history
	 * request and the reply post.
	 */
	public FbMessageSession mMessageSession;

	public ListView mHisMsgLv;
	public EditText mContextEt;
	public TextView mSendBtn;

	public LoadStatusView mLoadStatusView;

	public FbReplyListAdapter mAdapter;

	/**
	 * True from the moment a reply passes checkInfo until the POST succeeds or fails; onClick
	 * ignores taps while it is set.
	 */
	public boolean isSending;

	@Override
	public String getRefer() {
		return "pfbs";
	}

	/**
	 * 启动反馈详情页
	 * 
	 * @param context
	 */
	public static void invoke(Activity context, FbMessageSession msgSession) {
		// Started for a result, so the caller's onActivityResult sees request code 157 with
		// RESULT_OK whether or not a reply was sent.
		Intent intent = new Intent(context, FeedbackSessionActivity.class);
		intent.putExtra("msgSession", msgSession);
		context.startActivityForResult(intent, 157);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_feedback_session);

		mMessageSession = (FbMessageSession) getIntent().getSerializableExtra("msgSession");
		// With no session extra the method returns before views are bound or listeners registered,
		// so the page shows its layout but the send button and retry hooks do nothing.
		if (mMessageSession == null) {
			return;
		}
		initView();

		// Must follow initView: the callbacks of this request use mLoadStatusView, mAdapter and
		// mHisMsgLv.
		syncMessageList();

		registListener();
	}

	private void initView() {
		initTitleBar(1).setTitle(R.string.app_feedback).setWhiteStyle();
		mSendBtn = (TextView) findViewById(R.id.btn_fb_send);
		mHisMsgLv = (ListView) findViewById(R.id.lv_fb_reply_list);
		mContextEt = (EditText) findViewById(R.id.et_fb_reply_content);
		mLoadStatusView = (LoadStatusView) findViewById(R.id.lsv_load_session);
		mAdapter = new FbReplyListAdapter(this, mMessageSession);
		mHisMsgLv.setAdapter(mAdapter);
	}

	private void registListener() {
		mSendBtn.setOnClickListener(this);
		mLoadStatusView.setLoadErrorListener(this);
	}

	private void finishLoading() {
		// Status 3 is set by every finished history load; on error, status 4 is set right after
		// it.
		mLoadStatusView.setStatus(3, getRefer());
	}

	private void showLoading() {
		mLoadStatusView.setStatus(0, getRefer());
	}

	/**
	 * 获取反馈会话的消息列表
	 */
	private void syncMessageList() {
		new GsonRequestWrapper<FbMessageContent>() {

			@Override
			public String generalUrl() {
				// Both ids go into the query string through ParamBuilder, which is joined to the
				// FEEDBACK_SESSION endpoint.
				ParamBuilder builder = new ParamBuilder();
				builder.append("sessId", mMessageSession.sessId);
				builder.append("messageId", mMessageSession.messageId);
				return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().FEEDBACK_SESSION);
			}

			@Override
			public void onAuthFailure(int errorCode) {
			}

			@Override
			public void onSuccess(FbMessageContent response) {
				finishLoading();
				// A null or empty reply leaves the adapter's current list in place; otherwise the
				// list is swapped and scrolled to the last row, e.g. 12 messages select position
				// 11.
				if (response != null && !CommonUtil.isEmpty(response.datas)) {
					mAdapter.setList(response.datas);
					mAdapter.notifyDataSetChanged();
					mHisMsgLv.setSelection(response.datas.size() - 1);
				}
			}

			@Override
			public void onPreExecute() {
				showLoading();
			}

			@Override
			public void onError(int errorCode, VolleyError error) {
				finishLoading();
				// Status 4 replaces 3 on error; the status view's retry callback is onError below,
				// which runs this request again.
				mLoadStatusView.setStatus(4, getRefer());
			}
		}.start(FbMessageContent.class);
	}

	/**
	 * 检测输入框是否符合要求
	 */
	private boolean checkInfo(String content) {
		// Empty content only shakes the field; content over 500 characters (e.g. 501) shakes and
		// shows a toast; exactly 500 passes.
		if (StringUtil.isNull(content)) {
			// 晃动
			mContextEt.startAnimation(AnimationUtils.loadAnimation(FeedbackSessionActivity.this, R.anim.shake));
			return false;
		}

		if (content.length() > 500) {
			// 晃动
			mContextEt.startAnimation(AnimationUtils.loadAnimation(FeedbackSessionActivity.this, R.anim.shake));
			CommonUtil.showToast(this, "内容过长", Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	private void sendMsg() {
		final String info = mContextEt.getEditableText().toString();
		if (!checkInfo(info)) {
			return;
		}
		// Set only after validation, so a rejected input never blocks the button.
		isSending = true;
		CommonUtil.showToast(this, "发送中...", Toast.LENGTH_SHORT);

		final Map<String, String> params = new ArrayMap<String, String>();
		params.put("info", info);
		params.put("pageSource", getRefer());
		if (mMessageSession != null) {
			params.put("sessId", mMessageSession.sessId);
			params.put("messageId", String.valueOf(mMessageSession.messageId));
		}

		params.put("platform", Config.PLATFORM);
		params.put("appName", Config.PACKAGE_ID);
		params.put("version", Application.getInstance().getVersionName());
		params.put("mobileInfo", Build.BRAND + "_" + Build.MODEL);
		params.put("sysInfo", Build.VERSION.RELEASE);
		params.put("net", NetworkUtil.getNetMode());
		// Device, app and network details travel with each reply alongside the text and the
		// session ids.
		params.put("sid", DeviceUtil.getMacAddress());

		// uid is added only for a user that isSidUser reports false for; if the session lookup
		// throws, the error is logged and the reply is still sent without uid.
		try {
			UserInfo si = Session.getInstance().getUserInfo();
			if (si != null && !si.isSidUser()) {
				params.put("uid", si.uid);
			}
		} catch (IllegalUserException e) {
			LogUtil.e(e);
		}

		// sendMsg is reached only through onClick, which is registered only after onCreate found a
		// session, so mMessageSession is set here.
		Analytics.getInstance().event("fsc", "refer:" + getRefer(), "type:" + mMessageSession.type);

		new MultipartStringRequestWrapper() {

			@Override
			public ArrayMap<String, String> getPostParams() {
				// The map was built as an ArrayMap above, so this cast holds.
				return (ArrayMap<String, String>)params;
			}

			@Override
			public String generalUrl() {
				return WaquAPI.getInstance().FEEDBACK;
			}

			@Override
			public void onSuccess(String response) {
				sendEnd();
			}

			@Override
			public void onError(int errorCode, VolleyError error) {
				// The Feedback object is filled but then dropped; a failed send keeps the page and
				// the input open so the user can send again.
				Feedback fb = new Feedback();
				fb.info = info;
				if (mMessageSession != null) {
					fb.sessId = mMessageSession.sessId;
					fb.messageId = String.valueOf(mMessageSession.messageId);
				}
				// Clearing the flag lets the send button work again; the text stays in the field
				// for another try.
				isSending = false;
				CommonUtil.showToast(FeedbackSessionActivity.this, "发送失败，请重试", Toast.LENGTH_SHORT);
			}

			@Override
			public void onAuthFailure(int errorCode) {
				
			}
		}.start(Request.Method.POST);
	}

	/**
	 * 发送完毕，关闭当前页面
	 */
	private void sendEnd() {
		isSending = false;
		
		CommonUtil.showToast(this, "谢谢你的反馈", Toast.LENGTH_SHORT);
		
		// 清空输入框
		mContextEt.getEditableText().clear();

		// 收起键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The keyboard is hidden through the field's window token before the activity closes.
			imm.hideSoftInputFromWindow(mContextEt.getWindowToken(), 0);
		}
		
		// Goes through the overridden finish, so the caller receives RESULT_OK.
		finish();
	}

	@Override
	public void onClick(View v) {
		// Compared by reference; while isSending is true a tap is dropped.
		if (mSendBtn == v && !isSending) {
			sendMsg();
		}
	}

	@Override
	public void onError() {
		// The load-error retry runs the history request again.
		syncMessageList();
	}

	@Override
	public void onEmptyError() {

	}

	@Override
	public void finish() {
		// Set here so that every call to finish, whatever triggers it, returns RESULT_OK.
		setResult(RESULT_OK);
		super.finish();
	}
}
