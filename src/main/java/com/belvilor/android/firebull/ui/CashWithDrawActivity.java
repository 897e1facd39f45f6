/*
 * Shows a cash-withdrawal screen: it loads withdrawal limits and fees for one currency type over
 * GET, lets the user pick the alipay or wechat channel, and recomputes remaining balance, fee and
 * received amount as the amount is typed. Commit runs a chain of screens and callbacks:
 * lock-password check or setup, then binding the payout account if needed, then an optional ticket
 * verification, and finally a POST. mWithDrawInfo (the selected channel's limits) and mCashCount
 * (the typed amount) are shared by every step and calculation, so each path that swaps the channel
 * also clears the amount.
 */
package com.belvilor.android.firebull.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.account.AccountAction;
import com.belvilor.android.firebull.account.BindSnsListener;
import com.belvilor.android.firebull.account.auth.AuthHandler;
import com.belvilor.android.firebull.account.auth.AuthUserInfo;
import com.belvilor.android.firebull.account.auth.OnAuthListener;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.BindSnsContent;
import com.belvilor.android.firebull.content.WithDrawContent;
import com.belvilor.android.firebull.dialog.CashResultDialog;
import com.belvilor.android.firebull.model.WithDrawInfo;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.math.BigDecimal;

/**
 * 提现
 */
public class CashWithDrawActivity extends BaseTitleBarActivity implements View.OnClickListener, LoadStatusView.OnLoadErrorListener {

	//金钱提现
	public EditText mCashCountEdt;
	public TextView mCashFeeTv, mCashReceiveTv, mCashAmountTv, mCashTipTv, mCashAllTv, mCashCommitTv, mWxPayTv, mAliPayTv;

	public LoadStatusView mStatusView;
	//提现信息
	public double mCashCount;//提现金额
	//提现接口数据
	public WithDrawContent mContent;
	/**
	 * Selected channel, sent as "type" in the POST and used to pick which channel block to keep
	 * after a successful withdrawal.
	 */
	public String mPayType = "alipay";
	/**
	 * Cached by updateCashText; checWithDraw refuses to continue while it is zero or negative.
	 */
	public double mActualCash;
	public WithDrawInfo mWithDrawInfo;
	/**
	 * mSource comes from the info response, and a value of "02" or "04" makes gotoSubmit ask for
	 * an account binding first; mLockKey is the password returned by the lock screens and sent as
	 * "passwd".
	 */
	public String mSource, mLockKey;
	/**
	 * Read by finish so the caller gets RESULT_OK only after at least one successful withdrawal.
	 */
	public boolean mWithDrawSuccess;

	public ProgressDialog mProBar;

	public AuthHandler mAuthHandler;

	public String mCashType = "CNY";

	/**
	 * Scratch values overwritten by each calculation method; getActualCash reads data1 after
	 * calling getCashFee, which reassigns data1 to the same amount, so the subtraction still uses
	 * mCashCount.
	 */
	public BigDecimal data1, data2;

	/**
	 * Starts this screen for a result with request code 152; the result is RESULT_OK only if a
	 * withdrawal succeeded before closing.
	 */
	public static void invoke(Activity context, String type) {
		Intent in = new Intent(context, CashWithDrawActivity.class);
		in.putExtra("type", type);
		context.startActivityForResult(in, 152);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_user_cash_withdraw);
		// The extra must be read before loadDataInfo, since the GET URL carries mCashType as
		// "cashType".
		initExtra();
		initView();
		loadDataInfo();
		registListeners();
	}

	private void initExtra() {
		Intent intent = getIntent();
		if(intent == null){
			return;
		}
		mCashType = intent.getStringExtra("type");
	}

	private void initView() {
		initTitleBar(1).setTitle(R.string.wallet_withdraw_title);
		mStatusView = (LoadStatusView) findViewById(R.id.v_load_status);

		mCashCountEdt = (EditText)findViewById(R.id.edt_cash_count);
		mCashAmountTv = (TextView)findViewById(R.id.tv_cash_balance);
		mCashFeeTv = (TextView)findViewById(R.id.tv_cash_fee);
		mCashReceiveTv = (TextView)findViewById(R.id.tv_cash_actual);
		mCashTipTv = (TextView)findViewById(R.id.tv_cash_tip);
		mCashAllTv = (TextView)findViewById(R.id.tv_all_cash);
		mCashCommitTv = (TextView)findViewById(R.id.tv_cash_commit);
		mWxPayTv = (TextView)findViewById(R.id.tv_wx_pay);
		mAliPayTv = (TextView)findViewById(R.id.tv_ali_pay);
	}

	private void registListeners() {
		mCashAllTv.setOnClickListener(this);
		mCashCommitTv.setOnClickListener(this);
		mAliPayTv.setOnClickListener(this);
		mWxPayTv.setOnClickListener(this);
		mStatusView.setLoadErrorListener(this);
		mCashCountEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					String cashStr = mCashCountEdt.getText() == null ? "" : mCashCountEdt.getText().toString().trim();
					if (StringUtil.isNull(cashStr)) {
						mCashCount = 0.0;
					} else {
						mCashCount = Double.parseDouble(cashStr);
						// The cap is the smaller of the channel limit and the balance, e.g. limit
						// 500 and balance 320 turn a typed 400 into "320.0"; setText fires this
						// watcher again with the capped text, so returning here avoids a second
						// update.
						double maxCount = Math.min(mWithDrawInfo.maxWithdrawAmount, mWithDrawInfo.balance);
						if (mCashCount > maxCount) {
							mCashCountEdt.setText(String.valueOf(maxCount));
							return;
						}
						if (cashStr.contains(".")) {
							String[] array = cashStr.split("\\.");
							// Keeps at most two decimals, e.g. "12.345" becomes "12.34", with the
							// cursor moved to the end; the nested watcher call then updates the
							// labels.
							if (array.length == 2 && array[1].length() > 2) {
								String s1 = array[0] + "." + array[1].substring(0, 2);
								mCashCountEdt.setText(s1);
								mCashCountEdt.setSelection(s1.length());
								return;
							}
						}
					}
				} catch (Exception e) {
					CommonUtil.showToast("金额异常,请重新输入");
					return;
				}
				updateCashText();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == mCashAllTv) {
			if (mWithDrawInfo != null) {
				double maxCash = mWithDrawInfo.balance;
				// With a zero balance only a toast is shown; otherwise the capped maximum is
				// filled in by clearing and appending so the cursor ends after the text.
				if (maxCash == 0) {
					CommonUtil.showToast(getString(R.string.s_no_cash));
				} else {
					maxCash = Math.min(mWithDrawInfo.maxWithdrawAmount, mWithDrawInfo.balance);
					mCashCountEdt.setText("");
					mCashCountEdt.append(String.valueOf(maxCash));
				}
			}
		} else if (v == mCashCommitTv) {
			checWithDraw();
		} else if (v == mAliPayTv) {
			// Tapping the channel already selected does nothing; switching swaps mWithDrawInfo,
			// clears the amount and redraws the labels, hint and tip.
			if (StringUtil.isNotNull(mPayType) && "alipay".equals(mPayType)) {
				return;
			}
			if (mContent != null && mContent.alipay != null) {
				mPayType = "alipay";
				mWithDrawInfo = mContent.alipay;

				mCashCountEdt.setText("");
				setCashInfo();
			}
		} else if (v == mWxPayTv) {
			if (StringUtil.isNotNull(mPayType) && "wechat".equals(mPayType)) {
				return;
			}
			if (mContent != null && mContent.wechat != null) {
				mPayType = "wechat";
				mWithDrawInfo = mContent.wechat;

				mCashCountEdt.setText("");
				setCashInfo();
			}
		}
	}

	/**
	 * Applies the same gates that colour the commit button (loaded data, positive received amount,
	 * minimum reached), then opens the lock screen that checks an existing password or sets a new
	 * one; both answer in onActivityResult.
	 */
	private void checWithDraw() {
		if (mContent == null) {
			return;
		}

		if (mActualCash <= 0) {
			return;
		}


		if(mCashCount < mWithDrawInfo.minWithdrawAmount) {
			CommonUtil.showToast(String.format(getString(R.string.s_min_cash),  String.valueOf(mWithDrawInfo.minWithdrawAmount)));
			return;
		}

		//检测是否绑定密码
		if (mContent.havePasswd) {
			//验证设定密码
			LockCheckingActivity.invoke(this);
		} else {
			//设定锁密码
			LockSettingActivity.invoke(this);
		}
	}

	/**
	 * An unbound channel is bound first: alipay maps to source "04" and wechat to "02", while
	 * another pay type uses the channel's own source if it has one and otherwise falls through.
	 * bindCashPay continues straight to doSubmitWithDraw on success, skipping the mSource check
	 * below.
	 */
	private void gotoSubmit() {
		if (!mWithDrawInfo.bindPay) {
			if (StringUtil.isNotNull(mPayType) && !("wechat".equals(mPayType) || "alipay".equals(mPayType))) {
				if (StringUtil.isNotNull(mWithDrawInfo.source)) {
					bindCashPay(mWithDrawInfo.source, true);
					return;
				}
			} else {
				bindCashPay("alipay".equals(mPayType) ? "04" : "02", true);
				return;
			}
		}
		if (StringUtil.isNotNull(mSource) && ("02".equals(mSource) || "04".equals(mSource))) {
			showBindSNSDialog(mSource);
		} else {
			doSubmitWithDraw();
		}
	}

	/**
	 * The flag defaults to true, so unless it was stored as false a verification screen runs first
	 * and returns a ticket through request code 1; otherwise the POST goes out with no ticket.
	 */
	private void doSubmitWithDraw() {
		if (PrefsUtil.getCommonBooleanPrefs("sp_flag_check_ticket", true)) {
			//跳转到验证程序
			Intent intent = new Intent(mContext, VerifyPopupActivity.class);
			startActivityForResult(intent, 1);
		} else {
			submitWithDraw("");
		}
	}

	/**
	 * Authorizes with the given source, then binds the returned user info with a progress dialog
	 * shown until the bind answers; on success the channel is marked bound so a later gotoSubmit
	 * will not bind again.
	 */
	private void bindCashPay(final String source, boolean showToast) {
		if (showToast) {
			CommonUtil.showToast(getString("04".equals(source) ? R.string.s_bind_ali_before_cash : R.string.s_bind_wechat_before_cash));
		}

		if (mAuthHandler == null) {
			mAuthHandler = new AuthHandler();
		}
		mAuthHandler.auth(this, source, new OnAuthListener() {

			@Override
			public void authSuccess(AuthUserInfo info) {
				showProDialog(getString(R.string.s_pay_binding));

				AccountAction.getInstance().didBindSNS(source, info, new BindSnsListener() {

					@Override
					public void onBindSuccess(String bindSource, BindSnsContent content) {
						hideProDialog();
						mWithDrawInfo.bindPay = true;
						CommonUtil.showToast(getString(R.string.s_bind_pay_success));
						doSubmitWithDraw();
					}

					@Override
					public void onBindFail(String bindSource, String msg) {
						hideProDialog();
						if ("04".equals(source)) {
							CommonUtil.showToast(StringUtil.isNull(msg) ? getString(R.string.s_bind_ali_pay_fail) : msg);
						} else {
							CommonUtil.showToast(StringUtil.isNull(msg) ? getString(R.string.s_bind_wechat_pay_fail) : msg);
						}
					}
				});
			}

			@Override
			public void authFail(int errCode) {
				CommonUtil.showToast(getString(R.string.s_authorize_fail));
			}
		});
	}

	private void showBindSNSDialog(String source) {
		// "02" selects the wechat message and any other source the alipay one.
		String message = getString("02".equals(source) ? R.string.diamond_collect_bind_wx : R.string.diamond_collect_bind_ali);
		UIUtils.INSTANCE.showYesNoDialog(this, message, getString(R.string.app_bind_action), view -> bindThirdSNS(source));
	}

	@Override
	public void bindSuccess (String source) {
		// Clearing mSource stops gotoSubmit from showing the binding dialog again on later
		// commits.
		mSource = null;
		doSubmitWithDraw();
	}

	@Override
	public void finish() {
		if (mWithDrawSuccess) {
			setResult(RESULT_OK);
		}
		super.finish();
	}

	/**
	 * 获取提现信息
	 */
	private void loadDataInfo() {
		// GET request for the limits of mCashType; a failed or unsuccessful response shows status
		// 4 and hides the form.
		GsonRequestWrapper<WithDrawContent> requestWrapper = new GsonRequestWrapper<WithDrawContent>() {

			@Override
			public String generalUrl() {
				ParamBuilder paramBuilder = new ParamBuilder();
				paramBuilder.append("cashType", mCashType);
				return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(),
					WaquAPI.getInstance().WITHDRAW_CNY_INFO);
			}

			@Override
			public void onSuccess(WithDrawContent result) {
				mStatusView.setStatus(3, getRefer());
				if (result == null || !result.success) {
					mStatusView.setStatus(4, getRefer());
					findViewById(R.id.v_scrollview).setVisibility(View.GONE);
				} else {
					mContent = result;
					// The alipay channel is selected only when withdrawType is non-empty;
					// otherwise mWithDrawInfo keeps its previous value, and on the first load that
					// is null, so setCashInfo hides the form.
					if (StringUtil.isNotNull(result.withdrawType)) {
						mPayType = "alipay";
						mWithDrawInfo = result.alipay;
					}
					mSource = result.source;

					mCashCount = 0;
					mCashCountEdt.setText("");
					setCashInfo();
				}
			}

			@Override
			public void onError(int errorCode, VolleyError error) {
				mStatusView.setStatus(4, getRefer());
			}

			@Override
			public void onPreExecute() {
				mStatusView.setStatus(0, getRefer());
			}

			@Override
			public void onAuthFailure(int errorCode) {
				mStatusView.setStatus(4, getRefer());
				// A 403 logs the user out as well as showing the status.
				if (errorCode == 403) {
					BullApplication.getInstance().logout(getRefer());
				}
			}
		};
		requestWrapper.start(WithDrawContent.class);
	}

	/**
	 * 提现
	 */
	private void submitWithDraw(final String ticket) {
		mCashCommitTv.setEnabled(false);
		GsonRequestWrapper<WithDrawContent> requestWrapper = new GsonRequestWrapper<WithDrawContent>() {

			@Override
			public int getTimeOutMs() {
				//10秒
				return 10000;
			}

			@Override
			public ArrayMap<String, String> getPostParams() {
				// Base parameters come from PostParams for the URL; ticket and passwd are added
				// only when non-empty, and the amount is sent as String.valueOf of the double,
				// e.g. 12.5 gives "12.5".
				ArrayMap<String, String> postParams = PostParams.getPostParams(generalUrl());
				if (StringUtil.isNotNull(ticket)) {
					postParams.put("ticket", ticket);
				}
				if (StringUtil.isNotNull(mLockKey)) {
					postParams.put("passwd", mLockKey);
				}
				postParams.put("type", mPayType);
				postParams.put("cashType", mCashType);
				postParams.put("amount", String.valueOf(mCashCount));
				return postParams;
			}

			@Override
			public String generalUrl() {
				return WaquAPI.getInstance().WITHDRAW;
			}

			@Override
			public void onSuccess(WithDrawContent result) {
				hideProDialog();
				mCashCommitTv.setEnabled(true);
				// The submitted amount is stored on the response for the result dialog before
				// mCashCount is reset; the channel block is refreshed from this response, with any
				// pay type other than wechat or alipay taking the bank block.
				if (result != null && result.success) {
					mWithDrawSuccess = true;
					mContent = result;
					mContent.cashCount = mCashCount;
					if ("wechat".equals(mPayType)) {
						mWithDrawInfo = result.wechat;
					} else if ("alipay".equals(mPayType)) {
						mWithDrawInfo = result.alipay;
					} else {
						mWithDrawInfo = result.bank;
					}

					mCashCount = 0;
					mCashCountEdt.setText("");
					setCashInfo();
					showResultDialog();
				} else {
					if (result == null || StringUtil.isNull(result.msg)) {
						UIUtils.INSTANCE.showShortMessage(BullApplication.getInstance(), R.string.wallet_withdraw_fail);
					} else {
						UIUtils.INSTANCE.showShortMessage(BullApplication.getInstance(), result.msg);
					}
				}
			}

			@Override
			public void onError(int errorCode, VolleyError error) {
				mCashCommitTv.setEnabled(true);
				hideProDialog();
				UIUtils.INSTANCE.showShortMessage(BullApplication.getInstance(), R.string.wallet_withdraw_fail);
			}

			@Override
			public void onAuthFailure(int errorCode) {
				hideProDialog();
				UIUtils.INSTANCE.showShortMessage(BullApplication.getInstance(), R.string.wallet_withdraw_fail);

				mCashCommitTv.setEnabled(true);
				if (errorCode == 403) {
					BullApplication.getInstance().logout(getRefer());
				}
			}

			@Override
			public void onPreExecute() {
				showProDialog(getString(R.string.s_cashing_get));
				mCashCommitTv.setEnabled(true);
			}
		};
		// 1 = POST
		requestWrapper.start(1, WithDrawContent.class);
	}

	private void showResultDialog() {
		new CashResultDialog(this, getRefer()).showDialog(mContent);
	}

	/**
	 * Shows the form only when a channel is selected, refreshing labels, tip and the
	 * minimum-amount hint from it.
	 */
	private void setCashInfo() {
		if (mWithDrawInfo != null) {
			findViewById(R.id.v_scrollview).setVisibility(View.VISIBLE);
			mStatusView.setStatus(3, getRefer());
			updateCashText();
			mCashTipTv.setText(mWithDrawInfo.tip);
			mCashCountEdt.setHint(String.format(getString(R.string.s_min_cash),  String.valueOf(mWithDrawInfo.minWithdrawAmount)));
		} else {
			findViewById(R.id.v_scrollview).setVisibility(View.GONE);
		}
	}

	private void updateCashText() {
		if (mWithDrawInfo == null) {
			return;
		}
		mCashAmountTv.setText(String.format(getString(R.string.s_cash_balance), getCashBalance()));
		mCashFeeTv.setText(String.format(getString(R.string.s_cash_fee), String.valueOf(mWithDrawInfo.minFee / 100.0), String.valueOf(getCashFee())));
		mActualCash = getActualCash();
		mCashReceiveTv.setText(String.format(getString(R.string.s_cash_actual), String.valueOf(mActualCash)));
		// Highlights the commit button under the same conditions checWithDraw enforces.
		if (mActualCash > 0 && mCashCount >= mWithDrawInfo.minWithdrawAmount) {
			mCashCommitTv.setBackgroundResource(R.drawable.bg_corner_red_yellow_30);
		} else {
			mCashCommitTv.setBackgroundResource(R.drawable.bg_corner_8c_30);
		}
	}

	/**
	 * Skipped while finishing or for an empty message; each call replaces mProBar, so
	 * hideProDialog only dismisses the latest dialog.
	 */
	private void showProDialog(String message) {
		if (!isFinishing() && StringUtil.isNotNull(message)) {
			mProBar = ProgressDialog.show(this, null, message, false, false);
		}
	}

	private void hideProDialog() {
		if (mProBar != null && !isFinishing() && mProBar.isShowing()) {
			mProBar.dismiss();
		}
	}

	/**
	 * Remaining balance after the typed amount, floored at zero, e.g. balance 150 and amount 100
	 * give 50.0; BigDecimal avoids binary rounding in the subtraction.
	 */
	private double getCashBalance() {
		if (mWithDrawInfo == null) {
			return 0;
		}

		if (mCashCount == 0) {
			return mWithDrawInfo.balance;
		}

		data1 = BigDecimal.valueOf(mWithDrawInfo.balance);
		data2 = BigDecimal.valueOf(mCashCount);

		double balance = data1.subtract(data2).doubleValue();
		if (balance < 0) {
			return 0;
		} else {
			return balance;
		}
	}

	/**
	 * Fee is amount times the channel rate, clamped to minFee/100 and maxFee/100, otherwise
	 * rounded up to two decimals. With rate 0.006, minFee 10 and maxFee 2500, an amount of 33.33
	 * gives 0.19998, which becomes 0.20, and 10 gives 0.06, raised to 0.1.
	 */
	private double getCashFee() {
		if (mWithDrawInfo == null) {
			return 0;
		}

		if (mCashCount == 0) {
			return 0;
		}

		data1 = BigDecimal.valueOf(mCashCount);
		data2 = BigDecimal.valueOf(mWithDrawInfo.fee);
		double fee = data1.multiply(data2).doubleValue();
		if (fee < mWithDrawInfo.minFee/100.0) {
			return mWithDrawInfo.minFee/100.0;
		}

		if (fee > mWithDrawInfo.maxFee/100.0) {
			return mWithDrawInfo.maxFee/100.0;
		}

		LogUtil.d("--------------fee = " + fee);
		return BigDecimal.valueOf(fee).setScale(2, BigDecimal.ROUND_UP).doubleValue();
	}

	/**
	 * Received amount is the typed amount minus getCashFee, floored at zero, e.g. 100 with a fee
	 * of 1.0 gives 99.0.
	 */
	private double getActualCash() {
		if (mWithDrawInfo == null) {
			return 0;
		}

		if (mCashCount == 0) {
			return 0;
		}

		data1 = BigDecimal.valueOf(mCashCount);
		data2 = BigDecimal.valueOf(getCashFee());
		double count = data1.subtract(data2).doubleValue();
		if (count < 0) {
			return 0;
		} else {
			return count;
		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the verification screen; only RESULT_OK carries the ticket on to the POST.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String ticket = data.getStringExtra("ticket");
				//开始执行提现接口
				submitWithDraw(ticket);
			} else {
				UIUtils.INSTANCE.showShortMessage(this, R.string.login_phone_verify_fail);
			}
		} else if (requestCode == 154) {
			// Either lock screen result stores the entered password; request 154 also records that
			// a password now exists, so the next commit goes through the check instead of setup.
			if (resultCode == RESULT_OK) {
				if (mContent != null) {
					mContent.havePasswd = true;
				}
				mLockKey = data.getStringExtra("flag_lock_pwd");
				//执行提现逻辑
				gotoSubmit();
			}
		} else if (requestCode == 155) {
			if (resultCode == RESULT_OK) {
				mLockKey = data.getStringExtra("flag_lock_pwd");
				//执行提现逻辑
				gotoSubmit();
			}
		}
    }

	/**
	 * Both load-error retries simply repeat the info request.
	 */
	@Override
	public void onError() {
		loadDataInfo();
	}

	@Override
	public void onEmptyError() {
		loadDataInfo();
	}

	/**
	 * Page tag passed to the status view, the result dialog and logout.
	 */
	@Override
	public String getRefer() {
		return "cny_withdraw";
	}
}
