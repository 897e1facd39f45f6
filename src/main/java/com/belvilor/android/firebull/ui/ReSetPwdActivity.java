/*
 * Drives the reset-password screen in two server round trips: sending a verification code to the
 * entered phone number, then posting the phone, code and new password. Tapping the code button
 * either opens VerifyPopupActivity first, whose returned ticket is added to the code request, or
 * asks for the code directly, depending on a stored flag. A successful code request starts a
 * once-per-second countdown that locks and relabels the code button until it re-enables itself.
 * Both requests are static nested tasks that hold the activity weakly, so their callbacks do
 * nothing once it is gone or finishing.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.SimpleGsonRequestWrapper;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.CoreUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

public class ReSetPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starting value for mLimitTime; the countdown decrements it once per tick.
     */
    public static final int AUTO_CODE_COUNT_DOWN = 60;
    public EditText mPhoneEdt;
    public EditText mValidateCodeEdt;
    public EditText mRePwdEdt;
    public EditText mSurePwdEdt;
    public TextView mGetCodeTv;
    public TextView mSubmitTv;
    public TextView mErrorTip;
    public Timer mVerifyCodeTimer;
    /**
     * Seconds left in the code countdown, set in GetCodeTask.onSuccess and decremented on the UI
     * thread by VerifyTimerTask.
     */
    public int mLimitTime = 0;
    public ImageView mDelPhoneIv;
    public ImageView mDelPwdIv;
    public ImageView mDelSurePwdIv;
    public ImageView mBackIv;
    public ProgressDialog mProBar;
    /**
     * Ticket returned by VerifyPopupActivity, or null before a verification has succeeded.
     */
    public String mTicket;

    /**
     * 获取验证码
     */
    private void getVerifyCode(String ticket) {
        // A null phone means checkoutPhone has already written the reason into mErrorTip, so
        // nothing more is shown here.
        String phone = checkoutPhone();
        if (phone == null) {
            return;
        }
        // The button is locked before the request starts, so repeated taps cannot send a second
        // request while this one is running.
        mValidateCodeEdt.requestFocus();
        //禁止按钮点击
        mGetCodeTv.setEnabled(false);
        mGetCodeTv.setBackgroundResource(R.drawable.bg_unlike_btn);
        mGetCodeTv.setText(getString(R.string.login_getting_code));
        new GetCodeTask(this, phone, ticket).start(ResultInfoContent.class);
    }

    /**
     * Returns the trimmed phone number, or null after showing an inline error when there is no
     * network or the field is empty; unlike checkPwd it does not check the length.
     */
    private String checkoutPhone() {
        //判断是否有网络
        if (!NetworkUtil.isConnected(this)) {
            mErrorTip.setText(getResources().getString(R.string.no_net_error));
            return null;
        }
        String phoneNumber = mPhoneEdt.getText().toString().trim();
        if (StringUtil.isNull(phoneNumber)) {
            mErrorTip.setText(getResources().getString(R.string.login_phone_hint));
            return null;
        }
        return phoneNumber;
    }

    /**
     * 弹出验证身份框
     */
    private void getJsUrl() {
        String phoneNumber = checkoutPhone();
        if (phoneNumber == null) {
            return;
        }
        // Clears any ticket from an earlier verification; onActivityResult stores the new one when
        // the popup returns RESULT_OK.
        mTicket = null;
        mValidateCodeEdt.requestFocus();
        mGetCodeTv.setEnabled(false);
        mGetCodeTv.setBackgroundResource(R.drawable.bg_unlike_btn);
        mGetCodeTv.setText(getString(R.string.login_getting_code));
        Intent intent = new Intent(mContext, VerifyPopupActivity.class);
        // Request code 1 is the value onActivityResult matches to resume with getVerifyCode.
        startActivityForResult(intent, 1);
    }

    /**
     * Requests a code for the "resetPwd" scene; it keeps its inputs in fields because the wrapper
     * builds the URL later by calling generalUrl.
     */
    private static class GetCodeTask extends SimpleGsonRequestWrapper<ResultInfoContent> {

        public WeakReference<ReSetPwdActivity> mWeak;
        public String phone;
        public String ticket;

        private GetCodeTask(ReSetPwdActivity activity, String phone, String ticket) {
            mWeak = new WeakReference<ReSetPwdActivity>(activity);
            this.phone = phone;
            this.ticket = ticket;
        }

        @Override
        public String generalUrl() {
            ParamBuilder params = new ParamBuilder();
            params.append("phone", phone);
            params.append("scene", "resetPwd");
            // The ticket is sent only when it is non-empty, so getVerifyCode(null) produces a URL
            // with just phone and scene.
            if (StringUtil.isNotNull(ticket)) {
                params.append("ticket", ticket);
            }
            return WaquAPI.getInstance().parseGetUrl(params.getParamList(),
                    WaquAPI.getInstance().USER_GET_LOGIN_CODE);
        }

        @Override
        public void onPreExecute() {
            if (mWeak == null || mWeak.get() == null || mWeak.get().isFinishing()) {
                return;
            }
            ReSetPwdActivity activity = mWeak.get();
            activity.showProDialog(activity.getString(R.string.login_getting_code));
            activity.mGetCodeTv.setEnabled(false);
            activity.mGetCodeTv.setBackgroundResource(R.drawable.bg_unlike_btn);
        }

        @Override
        public void onSuccess(ResultInfoContent response) {
            // Every callback repeats this guard because the request can finish after the activity
            // has been closed.
            if (mWeak == null || mWeak.get() == null || mWeak.get().isFinishing()) {
                return;
            }
            ReSetPwdActivity activity = mWeak.get();
            activity.hideProDialog();
            // The countdown starts whenever the server answers, even when response.success is
            // false; only the toast text depends on the outcome.
            activity.mLimitTime = AUTO_CODE_COUNT_DOWN;
            // A daemon timer with zero delay and a 1000 ms period, so the first tick replaces the
            // "getting code" label at once.
            activity.mVerifyCodeTimer = new Timer(true);
            activity.mVerifyCodeTimer.schedule(new VerifyTimerTask(activity), 0, 1000);
            activity.mGetCodeTv.setEnabled(false);
            activity.mGetCodeTv.setBackgroundResource(R.drawable.bg_unlike_btn);
            // The failure text is the default, replaced by the sending text on success or by a
            // non-empty server message on failure.
            String errorMsg = activity.getString(R.string.login_send_code_fail);
            if (response != null) {
                if (response.success) {
                    errorMsg = activity.getString(R.string.login_sending_code);
                } else {
                    if (StringUtil.isNotNull(response.msg)) {
                        errorMsg = response.msg;
                    }
                }
            }
            CommonUtil.showToast(errorMsg);
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            showErrorMsg();
        }

        @Override
        public void onAuthFailure(int code) {
            showErrorMsg();
            // A 403 from the server logs the user out of the app in addition to showing the
            // failure toast.
            if (code == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        /**
         * Undoes the locking done by getVerifyCode and onPreExecute, restoring the normal label
         * and background so the user can try again.
         */
        private void showErrorMsg() {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                ReSetPwdActivity activity = mWeak.get();
                activity.hideProDialog();
                activity.mGetCodeTv.setEnabled(true);
                activity.mGetCodeTv.setBackgroundResource(R.drawable.bg_btn_ffa500_radius_20);
                activity.mGetCodeTv.setText(activity.getString(R.string.login_get_validate_code));
                CommonUtil.showToast(activity.getString(R.string.login_send_code_fail));
            }
        }
    }

    /**
     * 修改密码
     */
    private void checkPwd() {
        String phone = mPhoneEdt.getText().toString().trim();
        if (StringUtil.isNull(phone)) {
            mErrorTip.setText(getResources().getString(R.string.login_phone_hint));
            return;
        } else if (phone.length() != 11) {
            mErrorTip.setText(getResources().getString(R.string.login_phone_correct));
            return;
        }
        String validateCode = mValidateCodeEdt.getText().toString().trim();
        if (StringUtil.isNull(validateCode)) {
            mErrorTip.setText(getResources().getString(R.string.s_please_input_validate_code));
            return;
        }

        String pwd = mRePwdEdt.getText().toString().trim();
        if (StringUtil.isNull(pwd)) {
            mErrorTip.setText(getResources().getString(R.string.s_input_pwd_tip));
            return;
        } else if (pwd.length() < 6) {
            mErrorTip.setText(getResources().getString(R.string.s_set_pwd_num_tip));
            return;
        } else {
            // 6-12位字母数字组合，不能全为数字或全为字母
            Pattern p = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,12}$");
            Matcher m = p.matcher(pwd);
            if (!m.matches()) {
                mErrorTip.setText(getResources().getString(R.string.s_pwd_contain_text_tip));
                return;
            }
        }

        String surePwd = mSurePwdEdt.getText().toString().trim();
        if (StringUtil.isNull(surePwd)) {
            mErrorTip.setText(getResources().getString(R.string.s_sure_pwd_tip));
            return;
        }

        // The confirmation is compared after trimming both fields, so trailing spaces never cause
        // a mismatch.
        if (!pwd.equals(surePwd)) {
            mErrorTip.setText(getResources().getString(R.string.s_sure_pwd_equal_tip));
            return;
        }

        ChangePwdTask providerTask = new ChangePwdTask(this, phone, validateCode, pwd);
        providerTask.start(1, ResultInfoContent.class);
    }

    /**
     * Posts the reset request; the password is checked in checkPwd before this task is built.
     */
    private static class ChangePwdTask extends SimpleGsonRequestWrapper<ResultInfoContent> {

        public WeakReference<ReSetPwdActivity> mWeak;
        public String mUserPhone;
        public String mPwd;
        public String mValidateCode;

        private ChangePwdTask(ReSetPwdActivity activity, String userPhone, String validateCode, String pwd) {
            mWeak = new WeakReference<ReSetPwdActivity>(activity);
            mUserPhone = userPhone;
            mValidateCode = validateCode;
            mPwd = pwd;
        }

        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().USER_RESET_PWD;
        }

        @Override
        public ArrayMap<String, String> getPostParams() {
            // Starts from the shared post parameters for this URL, then adds the three form
            // fields.
            ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
            params.put("phone", mUserPhone);
            // The password is passed through CoreUtil.ms with an empty second argument before it
            // is posted as passwd.
            params.put("passwd", CoreUtil.ms(mPwd, ""));
            params.put("checkCode", mValidateCode);
            return params;
        }

        @Override
        public void onSuccess(ResultInfoContent response) {
            if (mWeak == null || mWeak.get() == null || mWeak.get().isFinishing()) {
                return;
            }
            ReSetPwdActivity activity = mWeak.get();
            activity.hideProDialog();
            String errorMsg = activity.getString(R.string.s_changing_pwd_fail);
            if (response != null) {
                // Only a successful reset closes the screen; any failure leaves the form filled so
                // the user can correct it and resubmit.
                if (response.success) {
                    CommonUtil.showToast(activity.getString(R.string.s_changing_pwd_success));
                    activity.finish();
                } else {
                    if (StringUtil.isNotNull(response.msg)) {
                        errorMsg = response.msg;
                    }
                    CommonUtil.showToast(errorMsg);
                }
            } else {
                CommonUtil.showToast(errorMsg);
            }
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            showErrorMsg();
        }

        @Override
        public void onPreExecute() {
            if (mWeak == null || mWeak.get() == null || mWeak.get().isFinishing()) {
                return;
            }
            ReSetPwdActivity activity = mWeak.get();
            // The dialog stays up until onSuccess, onError or onAuthFailure hides it.
            activity.showProDialog(activity.getString(R.string.s_changing_pwd));
        }

        @Override
        public void onAuthFailure(int code) {
            showErrorMsg();
            if (code == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        /**
         * Unlike GetCodeTask, there is no button to restore here; the submit button was never
         * disabled.
         */
        private void showErrorMsg() {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                ReSetPwdActivity activity = mWeak.get();
                activity.hideProDialog();
                CommonUtil.showToast(activity.getString(R.string.s_changing_pwd_fail));
            }
        }
    }

    /**
     * Counts the code button down once per second; all view changes are posted to the UI thread
     * because Timer runs tasks on its own thread.
     */
    private static class VerifyTimerTask extends TimerTask {

        public WeakReference<ReSetPwdActivity> mOwner;
        public String mLoadStr;


        private VerifyTimerTask(ReSetPwdActivity activity) {
            mOwner = new WeakReference<ReSetPwdActivity>(activity);
            // Format that renders the remaining seconds as a number followed by "s".
            mLoadStr = "%1$ds";
        }

        @Override
        public void run() {
            ReSetPwdActivity activity = mOwner.get();
            // When the activity is gone or finishing, the tick returns without touching any view.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.runOnUiThread(() -> {
                // Pre-decrement means a start of 60 shows 59s on the first tick and 1s when
                // mLimitTime goes from 2 to 1; the next tick finds 1, takes the else branch and
                // re-enables the button, about 59 seconds after the first tick.
                if (activity.mLimitTime > 1) {
                    activity.mGetCodeTv.setEnabled(false);
                    activity.mGetCodeTv.setBackgroundResource(R.drawable.bg_unlike_btn);
                    activity.mGetCodeTv.setText(String.format(mLoadStr, --activity.mLimitTime));
                } else {
                    activity.mGetCodeTv.setEnabled(true);
                    activity.mGetCodeTv.setBackgroundResource(R.drawable.bg_btn_ffa500_radius_20);
                    activity.mGetCodeTv.setText(activity.getString(R.string.login_re_get_pwd_code));
                    // Cancelling this task stops further ticks, so the button keeps its re-enabled
                    // state.
                    cancelSelf();
                }
            });
        }

        private void cancelSelf() {
            cancel();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById looks views up in it, and
        // listeners are registered only after all fields are assigned.
        setContentView(R.layout.layer_re_set_pwd);
        fullScreenWithText();
        initView();
        registerListener();
    }

    private void initView() {
        mPhoneEdt = (EditText) findViewById(R.id.edt_user_phone);
        mValidateCodeEdt = (EditText) findViewById(R.id.edt_validate_code);
        mGetCodeTv = (TextView) findViewById(R.id.tv_get_code);
        mDelPhoneIv = (ImageView) findViewById(R.id.iv_delete_phone);
        mDelPwdIv = (ImageView) findViewById(R.id.iv_delete_pwd);
        mDelSurePwdIv = (ImageView) findViewById(R.id.iv_delete_sure_pwd);
        mRePwdEdt = (EditText) findViewById(R.id.edt_re_set_pwd);
        mSurePwdEdt = (EditText) findViewById(R.id.edt_sure_pwd);
        mSubmitTv = (TextView) findViewById(R.id.tv_submit);
        mErrorTip = (TextView) findViewById(R.id.tv_error_tip);
        mBackIv = (ImageView) findViewById(R.id.iv_back);
    }

    private void registerListener() {
        mBackIv.setOnClickListener(this);
        mGetCodeTv.setOnClickListener(this);
        mDelPhoneIv.setOnClickListener(this);
        mDelPwdIv.setOnClickListener(this);
        mDelSurePwdIv.setOnClickListener(this);
        mSubmitTv.setOnClickListener(this);

        // Each of the three watchers shows its clear icon only while the trimmed field text is not
        // empty.
        mPhoneEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String psd = mPhoneEdt.getText().toString().trim();
                if (StringUtil.isNull(psd)) {
                    mDelPhoneIv.setVisibility(View.GONE);
                } else {
                    mDelPhoneIv.setVisibility(View.VISIBLE);
                }
            }
        });

        mRePwdEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String psd = mRePwdEdt.getText().toString().trim();
                if (StringUtil.isNull(psd)) {
                    mDelPwdIv.setVisibility(View.GONE);
                } else {
                    mDelPwdIv.setVisibility(View.VISIBLE);
                }
            }
        });

        mSurePwdEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String psd = mSurePwdEdt.getText().toString().trim();
                if (StringUtil.isNull(psd)) {
                    mDelSurePwdIv.setVisibility(View.GONE);
                } else {
                    mDelSurePwdIv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The three clear icons empty their fields, which in turn makes the watchers hide those
        // icons again.
        if (v == mSubmitTv) {
            checkPwd();
        } else if (mDelPhoneIv == v) {
            mPhoneEdt.setText("");
        } else if (mDelPwdIv == v) {
            mRePwdEdt.setText("");
        } else if (mDelSurePwdIv == v) {
            mSurePwdEdt.setText("");
        } else if (v == mBackIv) {
            finish();
        } else if (v == mGetCodeTv) {
            // The flag defaults to true, so unless the stored value turns it off, a code is
            // requested only after the verification popup.
            if (PrefsUtil.getCommonBooleanPrefs("sp_flag_check_ticket", true)) {
                getJsUrl();
            } else {
                getVerifyCode(null);
            }
        }
    }

    /**
     * The dialog cannot be cancelled by the user; it is shown only when the activity is not
     * finishing and the message is not empty.
     */
    private void showProDialog(String msg) {
        if (!isFinishing() && StringUtil.isNotNull(msg)) {
            mProBar = ProgressDialog.show(this, null, msg, false, false);
        }
    }

    /**
     * Dismisses the dialog last stored in mProBar, and only while it is showing.
     */
    private void hideProDialog() {
        if (mProBar != null && !isFinishing() && mProBar.isShowing()) {
            mProBar.dismiss();
        }
    }

    /**
     * Opens this screen from any activity without extras; the screen needs no input from the
     * caller.
     */
    public static void invoke(Activity act) {
        Intent intent = new Intent(act, ReSetPwdActivity.class);
        act.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The ticket from the popup is stored and passed straight into the code request,
                // which sends it as the ticket parameter.
                mTicket = data.getStringExtra("ticket");
                getVerifyCode(mTicket);
            } else {
                // When verification is cancelled or fails, the button is unlocked and relabelled,
                // as in GetCodeTask's showErrorMsg, and a short message explains why.
                mGetCodeTv.setEnabled(true);
                mGetCodeTv.setBackgroundResource(R.drawable.bg_btn_ffa500_radius_20);
                mGetCodeTv.setText(getString(R.string.login_get_validate_code));
                UIUtils.INSTANCE.showShortMessage(this, R.string.login_phone_verify_fail);
            }
        }
    }

    @Override
    public String getRefer() {
        return "set_pwd";
    }
}
