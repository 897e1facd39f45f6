/*
 * Runs a withdrawal screen: it fetches the user's balance and minimum withdrawal amount, lets the
 * user enter an amount and an address, checks the amount against both limits, and posts the
 * request. The info request's success handler fills the two BigDecimal limits, and the amount
 * watcher, the "withdraw all" button and submission all read them. One overlay serves as both
 * spinner and retry prompt, and the retry button either reloads the info or re-submits depending
 * on whether the info load has succeeded. A successful withdrawal subtracts the amount locally and
 * makes the screen finish with RESULT_OK.
 */
package com.belvilor.android.firebull.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.SimpleTextWatcher;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.firebull.content.WithDrawContent;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.ui.widget.BaseTitleBar;
import com.belvilor.android.firebull.utils.ShortcutsUtil;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.android.volley.VolleyError;

public class UserWithDrawActivity extends BaseTitleBarActivity implements View.OnClickListener {

	private BaseTitleBar mTitleBar;
	private TextView mWithdrawAllBtn;
	private TextView mRemainAmountTv;
	private EditText mDiamondCountEt;
	private EditText mWithDrawAddressEt;
	private ImageButton mClearCountBtn;
	private ImageButton mClearAddressBtn;
	private TextView mWithDrawBtn;
	private RelativeLayout mLoadingLayout;
	private ProgressBar mProgressBar;
	private TextView mRetryBtn;

	/**
	 * Last text seen by the amount watcher, before any trimming by checkDotLength.
	 */
	private String mTempCount;
	private BigDecimal mBalanceBigDecimal;
	private BigDecimal mMinBigDecimal;
	/**
	 * Decides what the retry button does: reload the info while false, re-submit the withdrawal
	 * once true.
	 */
	private boolean mLoadingInfoSuc;
	/**
	 * Set after any successful withdrawal and never cleared, so finish() reports RESULT_OK even if
	 * later attempts fail.
	 */
	private boolean mWithDrawSuccess;

	@Override
	public String getRefer() {
		return "page_withdraw";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleBar = initTitleBar();
		setContentView(R.layout.layer_user_withdraw);
		initView();
		loadDataInfo();
	}

	private void initView() {
		mRemainAmountTv = (TextView) findViewById(R.id.tv_remain_diamond_count);
		mWithdrawAllBtn = (TextView) findViewById(R.id.tv_remain_all);
		mDiamondCountEt = (EditText) findViewById(R.id.et_withdraw_limit);
		mWithDrawAddressEt = (EditText) findViewById(R.id.et_withdraw_address);
		mWithDrawBtn = (TextView) findViewById(R.id.tv_withdraw);
		mClearCountBtn = (ImageButton) findViewById(R.id.imgbtn_clear_count);
		mClearAddressBtn = (ImageButton) findViewById(R.id.imgbtn_clear_address);

		mLoadingLayout = (RelativeLayout) findViewById(R.id.rlayout_loading);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_loading);
		mRetryBtn = (TextView) findViewById(R.id.tv_retry);

		mTitleBar.setTitle(R.string.wallet_withdraw_title);
		mTitleBar.mImageLogo.setOnClickListener(this);
		mClearCountBtn.setOnClickListener(this);
		mClearAddressBtn.setOnClickListener(this);
		mWithdrawAllBtn.setOnClickListener(this);
		mWithDrawBtn.setOnClickListener(this);
		// Giving the overlay a listener makes it clickable, so while it shows, taps land on it and
		// onClick ignores them instead of reaching the form beneath.
		mLoadingLayout.setOnClickListener(this);
		mRetryBtn.setOnClickListener(this);

		// The withdraw button is enabled only while both fields are non-empty; each watcher checks
		// the other field, because either one may be filled last.
		mDiamondCountEt.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				mTempCount = editable.toString();
				if (StringUtil.isNotNull(mTempCount)) {
					if (StringUtil.isNotNull(mWithDrawAddressEt.getText().toString())) {
						mWithDrawBtn.setEnabled(true);
					}
					mClearCountBtn.setVisibility(View.VISIBLE);
				} else {
					mWithDrawBtn.setEnabled(false);
					mClearCountBtn.setVisibility(View.GONE);
				}
				// Calling setText inside checkDotLength re-runs this watcher with the trimmed
				// text; the second pass needs no change, so it stops there.
				checkDotLength(mTempCount);
			}
		});

		mWithDrawAddressEt.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				if (StringUtil.isNotNull(editable.toString())) {
					if (StringUtil.isNotNull(mDiamondCountEt.getText().toString())) {
						mWithDrawBtn.setEnabled(true);
					}
					mClearAddressBtn.setVisibility(View.VISIBLE);
				} else {
					mWithDrawBtn.setEnabled(false);
					mClearAddressBtn.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Limits the amount to five decimal places, then clamps it to the balance. For example,
	 * "12.3456789" splits into "12" and "3456789", and the seven-digit fraction becomes
	 * "12.34567". If the text has no ".", only the balance check runs.
	 */
	private void checkDotLength(String temp) {
		if (StringUtil.isNull(temp)) return;
		if (temp.contains(".")) {
			String[] split = temp.split("\\.");
			if (split.length > 1 && split[1] != null && split[1].length() > 5) {
				temp = split[0] + "." + split[1].substring(0, 5);
				mDiamondCountEt.setText(temp);
				mDiamondCountEt.setSelection(temp.length());
			}
		}
		// Text such as "." or "1.2.3" fails to parse and only shows the illegal-character message.
		// If the balance is 3.1415926 and the user types 5, the field becomes "3.14159".
		try {
			// Reads mBalanceBigDecimal, which only loadDataInfo's success handler assigns.
			if (Double.parseDouble(temp) > mBalanceBigDecimal.doubleValue()) {
				// Clamps to the balance cut down to five decimals, matching the digit limit above.
				temp = mBalanceBigDecimal.setScale(5, RoundingMode.DOWN).toPlainString();
				mDiamondCountEt.setText(temp);
				mDiamondCountEt.setSelection(temp.length());
			}
		} catch (NumberFormatException e) {
			LogUtil.e(e);
			UIUtils.INSTANCE.showShortMessage(this, R.string.wallet_withdraw_illegal_char);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == mClearCountBtn) {
			mDiamondCountEt.setText("");
			mDiamondCountEt.requestFocus();
		} else if (view == mClearAddressBtn) {
			mWithDrawAddressEt.setText("");
			mWithDrawAddressEt.requestFocus();
		} else if (view == mWithDrawBtn) {
			// 检查提现额度、地址
			submitWithDraw();
		} else if (view == mWithdrawAllBtn) {
			// Does nothing when the balance is zero or negative, so the field keeps whatever the
			// user typed.
			if (mBalanceBigDecimal.doubleValue() > 0) {
				mDiamondCountEt.setText(String.valueOf(mBalanceBigDecimal.doubleValue()));
				mDiamondCountEt.setSelection(mDiamondCountEt.getText().toString().length());
			}
		} else if (view == mRetryBtn) {
			// One retry button covers both requests, because showError is used for a failed info
			// load and a failed submission alike.
			if (!mLoadingInfoSuc) {
				loadDataInfo();
			} else {
				mWithDrawBtn.performClick();
			}
			ShortcutsUtil.hideSoftInput(this, mDiamondCountEt);
		} else if (view == mTitleBar.mImageLogo) {
			finish();
		}
	}

	@Override
	public void finish() {
		if (mWithDrawSuccess) {
			setResult(Activity.RESULT_OK);
		}
		super.finish();
	}

	/**
	 * Builds a GET URL from an empty parameter list. Errors and auth failures leave the overlay
	 * showing retry. A reply that is not marked success does the same, and in that case
	 * mLoadingInfoSuc stays false.
	 */
	private void loadDataInfo() {
		new GsonRequestWrapper<WithDrawContent>() {

			@Override
			public String generalUrl() {
				ParamBuilder builder = new ParamBuilder();
				return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().WITHDRAW_CNY_INFO);
			}

			@Override
			public void onPreExecute() {
				showLoading(true);
			}

			@Override
			public void onAuthFailure(int errorCode) {
				showError();
			}

			@Override
			public void onError(int errorCode, VolleyError error) {
				showError();
			}

			@Override
			public void onSuccess(WithDrawContent withDrawContent) {
				showLoading(false);
				if (withDrawContent != null && withDrawContent.success) {
					mLoadingInfoSuc = true;
					mBalanceBigDecimal = BigDecimal.valueOf(withDrawContent.balance);
					mMinBigDecimal = new BigDecimal(withDrawContent.minWithdrawAmount);
					setBalanceValue();
				} else {
					showError();
				}
			}
		}.start(WithDrawContent.class);
	}

	/**
	 * Both labels are formatted from the double values, so they use whatever precision the format
	 * strings set.
	 */
	private void setBalanceValue() {
		String string = getResources().getString(R.string.wallet_withdraw_remain);
		mRemainAmountTv.setText(String.format(string, mBalanceBigDecimal.doubleValue()));

		String hint = getResources().getString(R.string.wallet_withdraw_count_tip);
		mDiamondCountEt.setHint(String.format(hint, mMinBigDecimal.doubleValue()));
	}

	/**
	 * Checks run in order: empty amount, unparsable amount or one below the minimum, amount above
	 * the balance, then empty address. The first failure shows one message and stops.
	 */
	private void submitWithDraw() {
		String amount = mDiamondCountEt.getText().toString();
		if (StringUtil.isNull(amount)) {
			UIUtils.INSTANCE.showShortMessage(this, R.string.wallet_withdraw_count_empty);
			return;
		}
		double amountDouble;
		try {
			amountDouble = Double.parseDouble(amount);
			if (amountDouble < mMinBigDecimal.doubleValue()) {
				String string = getResources().getString(R.string.wallet_withdraw_count_less);
				UIUtils.INSTANCE.showShortMessage(this, String.format(string, mMinBigDecimal.doubleValue()));
				return;
			}
		} catch (Exception e) {
			LogUtil.e(e);
			UIUtils.INSTANCE.showShortMessage(this, R.string.wallet_withdraw_illegal_char);
			return;
		}
		if (amountDouble > mBalanceBigDecimal.doubleValue()) {
			String string = getResources().getString(R.string.wallet_withdraw_count_max);
			UIUtils.INSTANCE.showShortMessage(this, String.format(string, mBalanceBigDecimal.doubleValue()));
			return;
		}
		String address = mWithDrawAddressEt.getText().toString();
		if (StringUtil.isNull(address)) {
			UIUtils.INSTANCE.showShortMessage(this, R.string.wallet_withdraw_address_empty);
		} else {
			// Disabled before the request starts, so a second tap cannot send another withdrawal
			// while this one is pending; every callback of the request enables it again.
			mWithDrawBtn.setEnabled(false);
			doSubmitWithDraw(amountDouble, address);
		}
	}

	/**
	 * Posts the address as ethAddr and the amount as its String.valueOf form. Automatic retry is
	 * off and the timeout is 10000 ms, so a slow request fails after ten seconds instead of being
	 * sent twice.
	 */
	private void doSubmitWithDraw(final double amountDouble, final String address) {
		new GsonRequestWrapper<ResultInfoContent>() {

			@Override
			public String generalUrl() {
				return WaquAPI.getInstance().WITHDRAW;
			}

			@Override
			public ArrayMap<String, String> getPostParams() {
				// The base parameters are keyed by the request URL, and the two form fields are
				// added on top of them.
				ArrayMap<String, String> postParams = PostParams.getPostParams(generalUrl());
				postParams.put("ethAddr", address);
				postParams.put("amount", String.valueOf(amountDouble));
				return postParams;
			}

			@Override
			public void onPreExecute() {
				showLoading(true);
			}

			@Override
			public boolean needRetry() {
				return false;
			}

			@Override
			public int getTimeOutMs() {
				return 10000;
			}

			@Override
			public void onAuthFailure(int errorCode) {
				mWithDrawBtn.setEnabled(true);
				showError();
				UIUtils.INSTANCE.showShortMessage(mContext, R.string.wallet_withdraw_fail);
			}

			@Override
			public void onError(int errorCode, VolleyError error) {
				mWithDrawBtn.setEnabled(true);
				showError();
				UIUtils.INSTANCE.showShortMessage(mContext, R.string.wallet_withdraw_fail);
			}

			@Override
			public void onSuccess(ResultInfoContent resultInfoContent) {
				showLoading(false);
				mWithDrawBtn.setEnabled(true);
				if (resultInfoContent != null && resultInfoContent.success) {
					mWithDrawSuccess = true;
					// Updates the balance locally instead of reloading it. For example, a balance
					// of 10.5 minus a withdrawal of 2.25 shows 8.25.
					BigDecimal amountDecimal = BigDecimal.valueOf(amountDouble);
					mBalanceBigDecimal = mBalanceBigDecimal.subtract(amountDecimal);
					setBalanceValue();
					// The application context is used for the toast, so it can still show if the
					// activity is closing.
					UIUtils.INSTANCE.showShortMessage(BullApplication.getInstance(), R.string.wallet_withdraw_success);
				} else if (resultInfoContent != null && !StringUtil.isNull(resultInfoContent.msg)) {
					UIUtils.INSTANCE.showShortMessage(BullApplication.getInstance(), resultInfoContent.msg);
				} else {
					showError();
				}
			}
		}.start(1, ResultInfoContent.class);
	}

	/**
	 * Passing false hides the whole overlay, spinner and retry button included, so the next
	 * showLoading(true) must reset the child views itself.
	 */
	private void showLoading(boolean loading) {
		if (loading) {
			mLoadingLayout.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			mRetryBtn.setVisibility(View.GONE);
		} else {
			mLoadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Keeps the overlay up but swaps the spinner for the retry button.
	 */
	private void showError() {
		mLoadingLayout.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mRetryBtn.setVisibility(View.VISIBLE);
	}
}
