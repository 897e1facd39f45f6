/*
 * Lets the signed-in user set a new password. The user first requests a verification code for the
 * bound phone number, then submits that code together with the new password. Tapping the get-code
 * view runs GetCodeTask, and its response starts a one-second VerifyTimerTask countdown that keeps
 * the button disabled until it reaches the end. Tapping submit runs checkPwd, and only input that
 * passes every check is sent by ChangePwdTask; a successful result closes the screen. The nested
 * tasks hold the activity through a WeakReference and touch it only while it is alive and not
 * finishing, sharing mProBar, mGetCodeTv and mLimitTime with it.
 */
package com.belvilor.android.firebull.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.SimpleGsonRequestWrapper;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.CoreUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * 修改密码
 */
public class SetPwdActivity extends BaseTitleBarActivity implements View.OnClickListener {

    public TextView mPhoneTv;
    public EditText mValidateCodeEdt;
    public EditText mRePwdEdt;
    public EditText mSurePwdEdt;
    public TextView mSubmitTv;
    public TextView mGetCodeTv;

    /**
     * Starting value of mLimitTime. Ticks run at 0s, 1s, …, and each one pre-decrements, so the
     * button shows 59s down to 1s and is re-enabled on the tick at 59s.
     */
    public static final int AUTO_CODE_COUNT_DOWN = 60;//设置验证码倒计时60s
    /**
     * Built as a daemon Timer in GetCodeTask.onSuccess, so its thread does not keep the process
     * alive; VerifyTimerTask cancels only its own task.
     */
    public Timer mVerifyCodeTimer;//验证码计时器
    /**
     * Set by GetCodeTask on the request thread's callback and decremented by VerifyTimerTask
     * inside runOnUiThread, so the countdown text is always changed on the UI thread.
     */
    public int mLimitTime = 0;//验证码计时器倒数秒数

    public static void invoke(Activity context) {
        context.startActivity(new Intent(context, SetPwdActivity.class));
    }

    @Override
    public void onCreate(@NotNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_set_pwd);
        initView();
    }

    @Override
    public String getRefer() {
        return "set_pwd";
    }

    private void initView() {
        initTitleBar(1).setWhiteStyle().setTitle("设置/修改密码");
        mPhoneTv = (TextView) findViewById(R.id.tv_user_phone);
        mValidateCodeEdt = (EditText) findViewById(R.id.edt_validate_code);
        mGetCodeTv = (TextView) findViewById(R.id.tv_get_code);
        mRePwdEdt = (EditText) findViewById(R.id.edt_re_set_pwd);
        mSurePwdEdt = (EditText) findViewById(R.id.edt_sure_pwd);
        mSubmitTv = (TextView) findViewById(R.id.tv_submit);

        // Shows the bound mobile number of the current session user; the screen reads it from
        // nowhere else.
        mPhoneTv.setText(Session.getInstance().getCurUserInfo().bindMobile);
        mSubmitTv.setOnClickListener(this);
        mGetCodeTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mSubmitTv) {
            checkPwd();
        } else if (v == mGetCodeTv) {
            // Checked before the button is disabled, so an offline tap only shows a message and
            // leaves the button usable.
            if (!NetworkUtil.isConnected(SetPwdActivity.this)) {
                UIUtils.INSTANCE.showShortMessage(SetPwdActivity.this, R.string.no_net_error);
                return;
            }
            mValidateCodeEdt.requestFocus();
            // Disabled at once so repeated taps cannot queue duplicate requests;
            // GetCodeTask.showErrorMsg or the countdown's final tick re-enables it.
            mGetCodeTv.setEnabled(false);
            mGetCodeTv.setText(getString(R.string.login_getting_code));

            new GetCodeTask(SetPwdActivity.this).start(ResultInfoContent.class);
        }
    }

    /**
     * 校验新密码
     */
    private void checkPwd() {
        // Fields are trimmed before checking, and checks run in order with the first failure
        // toasting and returning, so a missing code is reported before any password problem.
        String validateCode = mValidateCodeEdt.getText().toString().trim();
        if (StringUtil.isNull(validateCode)) {
            CommonUtil.showToast("请输入验证码");
            return;
        }

        String rePwd = mRePwdEdt.getText().toString().trim();
        if (StringUtil.isNull(rePwd)) {
            CommonUtil.showToast("请设置密码");
            return;
        }
        // Under six characters gets its own length message. Over twelve is caught only by the
        // pattern below, which shows the letters-and-digits message instead.
        if (rePwd.length() < 6) {
            CommonUtil.showToast("密码设置6—12位");
            return;
        }
        // Lookaheads reject all-digit and all-letter strings, and the class allows only ASCII
        // letters and digits, 6 to 12 long. "123456" and "abcdef" fail, "abc123" passes, "abc_12"
        // fails on the underscore.
        Pattern pattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,12}$");
        Matcher matcher = pattern.matcher(rePwd);
        if (!matcher.matches()) {
            CommonUtil.showToast("密码必须包含数字和字母");
            return;
        }
        String surePwd = mSurePwdEdt.getText().toString().trim();
        if (StringUtil.isNull(surePwd)) {
            CommonUtil.showToast("请确认密码");
            return;
        }
        // Both values are compared after trimming, so surrounding spaces in either field do not
        // cause a mismatch.
        if (!rePwd.equals(surePwd)) {
            CommonUtil.showToast("密码需保持一致");
            return;
        }
        new ChangePwdTask(SetPwdActivity.this, validateCode, rePwd).start(1, ResultInfoContent.class);
    }

    /**
     * Sends the new password and the verification code captured at construction; the fields are
     * not re-read from the views later.
     */
    private static class ChangePwdTask extends SimpleGsonRequestWrapper<ResultInfoContent> {
        public WeakReference<SetPwdActivity> mWeak;

        public String mValidateCode;
        public String mPwd;

        private ChangePwdTask(SetPwdActivity activity, String validateCode, String pwd) {
            mWeak = new WeakReference<>(activity);
            mValidateCode = validateCode;
            mPwd = pwd;
        }

        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().USER_RESET_PWD;
        }

        @Override
        public ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
            // The password goes through CoreUtil.ms with an empty second argument, while the code
            // is sent exactly as typed.
            params.put("passwd", CoreUtil.ms(mPwd, ""));//新密码
            params.put("checkCode", mValidateCode);//验证码
            return params;
        }

        @Override
        public void onPreExecute() {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                SetPwdActivity activity = mWeak.get();
                activity.showProDialog(activity.getString(R.string.s_changing_pwd));
            }
        }

        @Override
        public void onSuccess(ResultInfoContent result) {
            // A null result shows the generic failure tip. A successful one toasts and finishes
            // the screen. An unsuccessful one prefers the server's msg and falls back to the tip.
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                SetPwdActivity activity = mWeak.get();
                activity.hideProDialog();

                String tip = activity.getString(R.string.s_changing_pwd_fail);
                if (result == null) {
                    CommonUtil.showToast(tip);
                    return;
                }
                if (result.success) {
                    CommonUtil.showToast(activity.getString(R.string.s_changing_pwd_success));
                    activity.finish();
                } else {
                    CommonUtil.showToast(StringUtil.isNotNull(result.msg) ? result.msg : tip);
                }
            }
        }

        @Override
        public void onError(int i, VolleyError error) {
            showErrorMsg();
        }

        @Override
        public void onAuthFailure(int i) {
            showErrorMsg();
            // Any auth failure shows the error first; only status 403 also logs the user out.
            if (i == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        private void showErrorMsg() {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                SetPwdActivity activity = mWeak.get();
                activity.hideProDialog();
                String tip = activity.getString(R.string.s_changing_pwd_fail);
                CommonUtil.showToast(tip);
            }
        }
    }

    /**
     * Holds the most recent dialog from showProDialog; hideProDialog dismisses only this
     * reference.
     */
    public ProgressDialog mProBar;

    private void showProDialog(String msg) {
        // An empty message, or a finishing activity, shows no dialog and leaves mProBar as it was.
        if (!isFinishing() && StringUtil.isNotNull(msg)) {
            mProBar = ProgressDialog.show(SetPwdActivity.this, null, msg, false, false);
        }
    }

    private void hideProDialog() {
        // Does nothing if no dialog was ever shown, if it is already hidden, or if the activity is
        // finishing.
        if (mProBar != null && !isFinishing() && mProBar.isShowing()) {
            mProBar.dismiss();
        }
    }

    private static class GetCodeTask extends SimpleGsonRequestWrapper<ResultInfoContent> {
        public WeakReference<SetPwdActivity> mWeak;

        private GetCodeTask(SetPwdActivity activity) {
            mWeak = new WeakReference<>(activity);
        }

        @Override
        public String generalUrl() {
            ParamBuilder params = new ParamBuilder();
            params.append("scene", "resetPwd");
            // Sends a GET to the login-code endpoint with scene=resetPwd appended, which separates
            // this request from other code requests to the same URL.
            return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().USER_GET_LOGIN_CODE);
        }

        @Override
        public void onPreExecute() {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                SetPwdActivity activity = mWeak.get();
                activity.showProDialog(activity.getString(R.string.login_getting_code));
                activity.mGetCodeTv.setEnabled(false);
            }
        }

        @Override
        public void onSuccess(ResultInfoContent result) {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                SetPwdActivity activity = mWeak.get();
                activity.hideProDialog();
                // The countdown starts whenever a response arrives, even if result is null or
                // unsuccessful; only the toast text depends on the result.
                activity.mLimitTime = AUTO_CODE_COUNT_DOWN;//60秒后
                activity.mVerifyCodeTimer = new Timer(true);
                activity.mVerifyCodeTimer.schedule(new VerifyTimerTask(activity), 0, 1000);

                // The send-failed text stays when result is null. Success switches to the sending
                // text, and a failed result uses the server msg if it is non-empty.
                String msg = activity.getString(R.string.login_send_code_fail);
                if (result != null) {
                    if (result.success) {
                        msg = activity.getString(R.string.login_sending_code);
                    } else {
                        msg = StringUtil.isNotNull(result.msg) ? result.msg : msg;
                    }
                }
                CommonUtil.showToast(msg);
            }
        }

        @Override
        public void onError(int i, VolleyError error) {
            showErrorMsg();
        }

        @Override
        public void onAuthFailure(int i) {
            showErrorMsg();
            if (i == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        private void showErrorMsg() {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                SetPwdActivity activity = mWeak.get();
                activity.hideProDialog();
                // Network and auth errors restore the button and its label right away, because no
                // countdown was started on these paths.
                activity.mGetCodeTv.setEnabled(true);
                activity.mGetCodeTv.setText(activity.getString(R.string.login_get_validate_code));
                CommonUtil.showToast(activity.getString(R.string.login_send_code_fail));
            }
        }
    }

    /**
     * 验证码计时器
     */
    private static class VerifyTimerTask extends TimerTask {
        public WeakReference<SetPwdActivity> mOwner;
        public String mLoadStr;

        private VerifyTimerTask(SetPwdActivity activity) {
            mOwner = new WeakReference<>(activity);
            // Positional format that turns the remaining seconds into text, e.g. 59 becomes "59s".
            mLoadStr = "%1$ds";
        }

        @Override
        public void run() {
            SetPwdActivity doing = mOwner.get();
            if (doing != null && !doing.isFinishing()) {
                doing.runOnUiThread(() -> {
                    // Pre-decrement means a value of 60 displays "59s". When the count is 1 the
                    // else branch re-enables the button with the re-get label and stops this task.
                    if (doing.mLimitTime > 1) {
                        doing.mGetCodeTv.setEnabled(false);
                        doing.mGetCodeTv.setText(String.format(mLoadStr, --doing.mLimitTime));
                    } else {
                        doing.mGetCodeTv.setEnabled(true);
                        doing.mGetCodeTv.setText(doing.getString(R.string.login_re_get_pwd_code));
                        cancelSelf();
                    }
                });
            }
        }

        private void cancelSelf() {
            cancel();
        }
    }
}
