/*
 * Converts a cash or income balance into tickets. onCreate finds the views, wires the listeners,
 * then starts LoadDataInfoTask, whose success stores the server content (balance, rate, password
 * flag) in mContent and fills the views. Each edit of the amount field updates inputeCount, caps
 * it at the balance and recomputes the ticket count from the rate. Submit opens a lock screen
 * chosen by havePasswd, and the password it returns through onActivityResult is passed to
 * ExchangeTicketTask, which sends type, amount and password and closes the screen on success. Both
 * tasks hold the activity through a weak reference and drop every callback once it is gone or
 * finishing.
 */
package com.belvilor.android.firebull.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.SimpleTextWatcher;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ExchangeTicketContent;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.firebull.utils.ShortcutsUtil;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.Nullable;

public class ExchangeTicketActivity extends BaseTitleBarActivity implements View.OnClickListener, LoadStatusView.OnLoadErrorListener {

	public TextView mTotalCashDesTv;
	public TextView mTotalCashCountTv;
	public TextView mTicketCountTv;
	public EditText mCashCountEdt;
	public TextView mExchangeTipTv;
	public LoadStatusView mLoadStatusView;
	public LinearLayout mDataInfoLayout;
	public TextView mRechargeProtocolTv;
	public TextView mSubmitTv;
	public ProgressDialog mProBar;
	/**
	 * initView overwrites this default with the intent extra, so a launch without the extra leaves
	 * it null; the value is sent as the "type" parameter of both requests, and "FTI" switches
	 * setViewInfo to the income wording.
	 */
	public String exchangeTpye = "CNY";
	public String mLockKey;
	public long mTicketCount;
	public ExchangeTicketContent mContent;

	/**
	 * exchangeType travels as the "exchange_type" extra that initView reads back.
	 */
	public static void invoke(Context context, String exchangeType) {
		Intent intent = new Intent(context, ExchangeTicketActivity.class);
		intent.putExtra("exchange_type", exchangeType);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_cash_buy_ticket);
		// initView must run first because registerListener and the task callbacks use the views it
		// looks up.
		initView();
		registerListener();
		loadDataInfo();
	}

	private void initView() {
		initTitleBar(1).setTitle(getString(R.string.s_buy_ticket));

		exchangeTpye = getIntent().getStringExtra("exchange_type");
		mTotalCashDesTv = (TextView) findViewById(R.id.tv_cash_count_des);
		mTotalCashCountTv = (TextView) findViewById(R.id.tv_cash_count);
		mTicketCountTv = (TextView) findViewById(R.id.tv_ticket_count);
		mExchangeTipTv = (TextView) findViewById(R.id.tv_exchange_tip);
		mCashCountEdt = (EditText) findViewById(R.id.edt_cash_count);
		mDataInfoLayout = (LinearLayout) findViewById(R.id.ll_data_info);
		mLoadStatusView = (LoadStatusView) findViewById(R.id.v_load_status);
		mRechargeProtocolTv = (TextView) findViewById(R.id.tv_recharge_protocol);
		mSubmitTv = (TextView) findViewById(R.id.tv_submit);
		mRechargeProtocolTv.setOnClickListener(this);
	}

	private void registerListener() {
		mLoadStatusView.setLoadErrorListener(this);
		mSubmitTv.setOnClickListener(this);
		mCashCountEdt.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				try {
					// Empty text gives 0, and text Long.valueOf rejects (letters, or a number
					// beyond the long range) is caught and also gives 0.
					String s = mCashCountEdt.getText().toString().trim();
					if (StringUtil.isNull(s)) {
						inputeCount = 0;
					} else {
						inputeCount = Long.valueOf(s);
					}
				} catch (Exception e) {
					LogUtil.e(e);
					inputeCount = 0;
				}
				// Until LoadDataInfoTask stores a result there is no balance or rate to apply.
				if (null == mContent) {
					return;
				}
				// With a balance of 50.5, typing 80 rewrites the field to "50" (the long cast
				// drops the fraction); that rewrite fires this watcher again with 50, which passes
				// the check and reaches setTicketCount.
				if (inputeCount > mContent.cashAmount) {
					mCashCountEdt.setText(String.valueOf((long) mContent.cashAmount));
				} else {
					setTicketCount();
				}
			}
		});
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		super.finish();
		ShortcutsUtil.hideSoftInput(this, mCashCountEdt);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 154:
					// Marking the password as set means the next submit goes to
					// LockCheckingActivity instead of LockSettingActivity.
					if (null != mContent) {
						mContent.havePasswd = true;
					}
					// The returned password goes into the request's "passwd" parameter only when
					// it is non-empty.
					new ExchangeTicketTask(this, data.getStringExtra("flag_lock_pwd")).start(1, ResultInfoContent.class);
					break;
				case 155:
					new ExchangeTicketTask(this, data.getStringExtra("flag_lock_pwd")).start(1, ResultInfoContent.class);
					break;
			}
		}
	}

	private void loadDataInfo() {
		new LoadDataInfoTask(this).start(ExchangeTicketContent.class);
	}

	private void setViewInfo() {
		if (null == mContent) {
			return;
		}
		// The data layout is made visible only here, after a successful load has stored mContent.
		mDataInfoLayout.setVisibility(View.VISIBLE);

		if ("FTI".equals(exchangeTpye)) {
			mTotalCashDesTv.setText(getString(R.string.s_current_income));
			mCashCountEdt.setHint(String.format(getString(R.string.s_income_exchange_ticket), String.valueOf(mContent.rate)));
		} else {
			mCashCountEdt.setHint(String.format(getString(R.string.s_exchange_fee), String.valueOf(mContent.rate)));
			mTotalCashDesTv.setText(getString(R.string.s_current_cash));
		}
		// Recomputing here turns the amount already typed into a ticket count as soon as the rate
		// arrives.
		mTotalCashCountTv.setText(UIUtils.INSTANCE.getDouble2String(mContent.cashAmount));
		setTicketCount();
	}

	private void setTicketCount() {
		// Any fractional part of the product is dropped; for a fractional rate such as 1.5, an
		// amount of 7 gives 10.5 and shows 10.
		mTicketCount = (long) (inputeCount * mContent.rate);
		mTicketCountTv.setText(String.valueOf(mTicketCount));
		// An empty, unparseable or zero amount leaves inputeCount at 0, which keeps submit
		// disabled.
		if (inputeCount > 0) {
			mSubmitTv.setEnabled(true);
		} else {
			mSubmitTv.setEnabled(false);
		}
	}

	private void exchangeTicket() {
		// Without a connection the user gets a toast and no lock screen opens.
		if (!NetworkUtil.isConnected(this)) {
			CommonUtil.showToast(getString(R.string.net_error));
			return;
		}
		if (null == mContent) {
			return;
		}
		// The exchange never starts here directly; both lock screens return a password to
		// onActivityResult, which launches ExchangeTicketTask.
		if (mContent.havePasswd) {
			LockCheckingActivity.invoke(this);
		} else {
			LockSettingActivity.invoke(this);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == mSubmitTv) {
			exchangeTicket();
		} else if (view == mRechargeProtocolTv) {
			Message message = new Message();
			message.url = WaquAPI.getInstance().FIRE_BULL_PAY_AGREEMENT_URL;
			message.title = getString(R.string.fire_bull_agreement_pay);
			message.refer = "p_fire_agreement";
			CommonWebviewActivity.invoke(this, message);
		}
	}

	/**
	 * An empty result and a load error both retry the same request.
	 */
	@Override
	public void onEmptyError() {
		loadDataInfo();
	}

	@Override
	public void onError() {
		loadDataInfo();
	}

	private void showProDialog(String content) {
		// Each call creates a new dialog and replaces mProBar, so only the latest one can be
		// dismissed through hideProDialog.
		if (!isFinishing() && StringUtil.isNotNull(content)) {
			mProBar = ProgressDialog.show(this, null, content, false, false);
		}
	}

	private void hideProDialog() {
		if (mProBar != null && !this.isFinishing() && mProBar.isShowing()) {
			mProBar.dismiss();
		}
	}

	/* (non-Javadoc)
	 * @see com.belvilor.android.firebull.ui.abs.BaseActivity#getRefer()
	 */
	@Override
	public String getRefer() {
		return "p_exchange_ticket";
	}

	/**
	 * Parsed amount from the edit field, read by setTicketCount and sent as "amount" by
	 * ExchangeTicketTask when its URL is built.
	 */
	public long inputeCount;

	/**
	 * Fetches the balance, rate and password flag for the current exchange type and moves the
	 * LoadStatusView through its states as the request progresses.
	 */
	private static class LoadDataInfoTask extends GsonRequestWrapper<ExchangeTicketContent> {

		public WeakReference<ExchangeTicketActivity> mWeak;

		private LoadDataInfoTask(ExchangeTicketActivity activity) {
			mWeak = new WeakReference<>(activity);
		}

		@Override
		public String generalUrl() {
			String url = "";

			// An empty URL is returned once the activity is gone or finishing.
			if (null == mWeak || null == mWeak.get() || mWeak.get().isFinishing()) {
			} else {
				ExchangeTicketActivity activity = mWeak.get();
				ParamBuilder builder = new ParamBuilder();
				builder.append("type", activity.exchangeTpye);
				url = WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().GET_EXCHANGE_TICKET_URL);
			}
			return url;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (null == mWeak || null == mWeak.get() || mWeak.get().isFinishing()) {
				return;
			}
			ExchangeTicketActivity activity = mWeak.get();
			activity.mLoadStatusView.setStatus(0, activity.getRefer());
		}

		@Override
		public void onSuccess(ExchangeTicketContent result) {
			if (null == mWeak || null == mWeak.get() || mWeak.get().isFinishing()) {
				return;
			}
			ExchangeTicketActivity activity = mWeak.get();
			// The load status is updated even when the result is null or unsuccessful; in that
			// case mContent keeps its earlier value and setViewInfo is not called.
			activity.mLoadStatusView.setStatus(3, activity.getRefer());
			if (null != result && result.success) {
				activity.mContent = result;
				activity.setViewInfo();
			}
		}

		@Override
		public void onError(int code, VolleyError error) {
			if (null == mWeak || null == mWeak.get() || mWeak.get().isFinishing()) {
				return;
			}
			ExchangeTicketActivity activity = mWeak.get();
			activity.mLoadStatusView.setStatus(4, activity.getRefer());
		}

		@Override
		public void onAuthFailure(int code) {
			if (null == mWeak || null == mWeak.get() || mWeak.get().isFinishing()) {
				return;
			}
			ExchangeTicketActivity activity = mWeak.get();
			activity.mLoadStatusView.setStatus(4, activity.getRefer());
			if (code == 403) {//接口验证失败
				BullApplication.getInstance().logout("");
			}
		}
	}

	/**
	 * Submits the exchange with the amount read from the activity at URL build time, and shows a
	 * progress dialog while the request runs.
	 */
	private static class ExchangeTicketTask extends GsonRequestWrapper<ResultInfoContent> {
		public WeakReference<ExchangeTicketActivity> mWeak;
		public String pwd;

		private ExchangeTicketTask(ExchangeTicketActivity activity, String pwd) {
			mWeak = new WeakReference<>(activity);
			this.pwd = pwd;
		}

		@Override
		public String generalUrl() {
			String url = "";
			if (null == mWeak || null == mWeak.get() || mWeak.get().isFinishing()) {
			} else {
				ExchangeTicketActivity activity = mWeak.get();
				ParamBuilder builder = new ParamBuilder();
				builder.append("type", activity.exchangeTpye);
				// The amount is the capped value from the edit field, not the computed ticket
				// count.
				builder.append("amount", String.valueOf(activity.inputeCount));
				if (StringUtil.isNotNull(pwd)) {
					builder.append("passwd", pwd);
				}
				url = WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().EXCHANGE_TICKET_URL);
			}
			return url;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (null == mWeak || null == mWeak.get() || mWeak.get().isFinishing()) {
				return;
			}
			ExchangeTicketActivity activity = mWeak.get();
			activity.showProDialog(activity.getString(R.string.s_exchanging_ticket));
		}

		@Override
		public void onError(int code, VolleyError error) {
			if (null == mWeak || null == mWeak.get() || mWeak.get().isFinishing()) {
				return;
			}
			ExchangeTicketActivity activity = mWeak.get();
			activity.hideProDialog();
		}

		@Override
		public void onSuccess(ResultInfoContent result) {
			if (null == mWeak || null == mWeak.get() || mWeak.get().isFinishing()) {
				return;
			}
			ExchangeTicketActivity activity = mWeak.get();
			activity.hideProDialog();
			// A null result shows only the generic failure text; an unsuccessful result shows the
			// server message, or the generic text when that message is empty.
			String prefix = activity.getString(R.string.s_exchang_fail);
			if (null == result) {
				CommonUtil.showToast(prefix);
				return;
			}

			if (result.success) {
				CommonUtil.showToast(activity.getString(R.string.s_exchang_success));
				// finish also hides the soft keyboard through the override above.
				activity.finish();
			} else {
				String showTip = StringUtil.isNotNull(result.msg) ? result.msg : prefix;
				CommonUtil.showToast(showTip);
			}
		}

		@Override
		public void onAuthFailure(int code) {
			if (null == mWeak || null == mWeak.get() || mWeak.get().isFinishing()) {
				return;
			}
			mWeak.get().hideProDialog();
			if (code == 403) {//接口验证失败
				BullApplication.getInstance().logout("");
			}
		}
	}
}
