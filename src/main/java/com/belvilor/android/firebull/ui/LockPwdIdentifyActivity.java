/*
 * Verifies the user with a code sent to their bound mobile number before they set a new unlock
 * pattern. Tapping the get-code view runs GetCodeTask, which requests a code for the passwd scene
 * and then starts a VerifyTimerTask that counts mLimitTime down once per second and finally
 * re-enables the button. Submit passes the typed code to LockSettingActivity in update mode under
 * request 154. A RESULT_OK from there is forwarded to this screen's own caller, which opened it
 * with request 156. Both the request and the timer task reach the activity through weak
 * references, and the timer's view updates are posted with runOnUiThread.
 */
package com.belvilor.android.firebull.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.SimpleGsonRequestWrapper;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class LockPwdIdentifyActivity extends BaseTitleBarActivity implements View.OnClickListener {
    /**
     * Length of the countdown in seconds. GetCodeTask copies it into mLimitTime, and the button
     * then shows 59s down to 1s before it is re-enabled.
     */
    public static final int AUTO_CODE_COUNT_DOWN = 60;
    public TextView mGetCodeTv;
    public TextView mCodeStatusTv;
    public TextView mSubmitTv;
    /**
     * The submit view's enabled state and background follow whether this field's trimmed text is
     * empty.
     */
    public TextView mCodeEdt;

    public ProgressDialog mProBar;
    /**
     * 倒数计时器
     */
    public Timer mVerifyCodeTimer;
    /**
     * Remaining seconds, decremented only inside the timer's UI-thread runnable; it is 0 until a
     * response reaches GetCodeTask.onSuccess.
     */
    public int mLimitTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_indetify_code);
        initView();
        registerListener();
    }

    private void initView() {
        initTitleBar().setTitle("手机验证");
        mCodeEdt = findViewById(R.id.edt_validate_code);
        mCodeStatusTv = findViewById(R.id.tv_send_code_status);
        mGetCodeTv = findViewById(R.id.tv_get_code);
        mSubmitTv = findViewById(R.id.tv_submit);
        // Reads bindMobile from the session's current user, so this screen needs a logged-in user
        // to be present.
        mCodeStatusTv.setText("发送验证码到手机:"
                + Session.getInstance().getCurUserInfo().bindMobile);
    }

    public static void invoke(Activity activity) {
        // Request code 156 is the value LockCheckingActivity matches in onActivityResult.
        activity.startActivityForResult(new Intent(activity, LockPwdIdentifyActivity.class), 156);
    }

    private void registerListener() {
        mGetCodeTv.setOnClickListener(this);
        mSubmitTv.setOnClickListener(this);
        mCodeEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty, so the button stays disabled and grey
                // until a non-space character is typed.
                if (StringUtil.isNull(mCodeEdt.getText().toString().trim())) {
                    mSubmitTv.setEnabled(false);
                    mSubmitTv.setBackgroundResource(R.drawable.bg_corner_8c_5);
                } else {
                    mSubmitTv.setEnabled(true);
                    mSubmitTv.setBackgroundResource(R.drawable.bg_corner_red_main_5);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mGetCodeTv) {
            // Each tap starts a fresh request. onPreExecute disables this view until an error
            // re-enables it or the countdown ends.
            new GetCodeTask(this).start(ResultInfoContent.class);
        } else {
            // Any click other than get-code is treated as submit, because only these two views
            // register this listener; the trimmed code is checked again before it is used.
            if (StringUtil.isNull(mCodeEdt.getText().toString().trim())) {
                CommonUtil.showToast("请填写验证码");
                return;
            }
            // Passing true selects update mode, so LockSettingActivity posts this code together
            // with the new pattern to the update URL.
            LockSettingActivity.invoke(this, true,
                    mCodeEdt.getText().toString().trim());
        }
    }

    @Override
    public String getRefer() {
        return "p_indetify_code";
    }

    @Override
    public long getReferSeq() {
        return super.getReferSeq();
    }

    private static class GetCodeTask extends SimpleGsonRequestWrapper<ResultInfoContent> {

        public WeakReference<LockPwdIdentifyActivity> mWeak;

        private GetCodeTask(LockPwdIdentifyActivity activity) {
            this.mWeak = new WeakReference<>(activity);
        }

        @Override
        public void onPreExecute() {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                mWeak.get().showProDialog(mWeak.get().getString(R.string.login_getting_code));
                // Disabled before the request goes out, so further taps cannot start more requests
                // while it is pending.
                mWeak.get().mGetCodeTv.setEnabled(false);
            }
        }

        @Override
        public void onSuccess(ResultInfoContent result) {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                mWeak.get().hideProDialog();
                // The countdown starts for any response that reaches onSuccess, successful or not.
                // A new daemon Timer is created each time; its first tick runs immediately and
                // then every 1000 ms.
                mWeak.get().mLimitTime = AUTO_CODE_COUNT_DOWN;
                mWeak.get().mVerifyCodeTimer = new Timer(true);
                mWeak.get().mVerifyCodeTimer.schedule(new VerifyTimerTask(mWeak.get()), 0, 1000);
                mWeak.get().mGetCodeTv.setBackgroundResource(R.drawable.bg_corner_gray38_5);
                String msg = mWeak.get().getString(R.string.login_send_code_fail);

                // A null result keeps the generic failure text. A success switches the status line
                // to the sent wording and the toast to the sending message, while a failure uses
                // the server's msg when it is non-empty.
                if (result != null) {
                    if (result.success) {
                        mWeak.get().mCodeStatusTv.setText("已发送验证码到手机:" +
                                Session.getInstance().getCurUserInfo().bindMobile);
                        msg = mWeak.get().getString(R.string.login_sending_code);
                    } else {
                        if (StringUtil.isNotNull(result.msg)) {
                            msg = result.msg;
                        }
                    }
                }
                CommonUtil.showToast(msg);
            }
        }

        @Override
        public void onAuthFailure(int code) {
            showErrorMsg();
            // A 403 also logs the whole app out after the error handling above.
            if (code == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        @Override
        public void onError(int code, VolleyError error) {
            showErrorMsg();
        }

        private void showErrorMsg() {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                mWeak.get().hideProDialog();
                // Restores the original status wording and re-enables the get-code view, so the
                // user can retry at once without waiting for a countdown.
                mWeak.get().mCodeStatusTv.setText("发送验证码到手机:" +
                        Session.getInstance().getCurUserInfo().bindMobile);
                mWeak.get().mGetCodeTv.setEnabled(true);
                CommonUtil.showToast(mWeak.get().getString(R.string.login_send_code_fail));
            }
        }

        @Override
        public String generalUrl() {
            ParamBuilder paramBuilder = new ParamBuilder();
            paramBuilder.append("scene", "passwd");
            // The scene=passwd parameter is combined with the login-code endpoint by parseGetUrl;
            // unlike the other tasks, this one builds no post parameters.
            return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().USER_GET_LOGIN_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 154 is LockSettingActivity's request code. Its RESULT_OK data, which holds
        // flag_lock_pwd, is passed up unchanged so LockCheckingActivity can forward it in turn.
        if (requestCode == 154) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    private void showProDialog(String msg) {
        if (!isFinishing() && StringUtil.isNotNull(msg)) {
            mProBar = ProgressDialog.show(this, null, msg, false, false);
        }
    }

    private void hideProDialog() {
        if (mProBar != null && !isFinishing() && mProBar.isShowing()) {
            mProBar.dismiss();
        }
    }

    /**
     * 验证码获取倒数计时
     */
    private static class VerifyTimerTask extends TimerTask {
        public WeakReference<LockPwdIdentifyActivity> mOwner;
        public String mLoadStr;

        private VerifyTimerTask(LockPwdIdentifyActivity activity) {
            this.mOwner = new WeakReference<>(activity);
            // A format string with one integer argument, so 59 becomes "59s".
            this.mLoadStr = "%1$ds";
        }

        @Override
        public void run() {
            LockPwdIdentifyActivity activity = mOwner.get();
            // This check runs on the timer thread before posting; the posted runnable then holds
            // the activity strongly until it runs.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.runOnUiThread(() -> {
                // Trace from 60: the first tick pre-decrements to 59 and shows 59s. When
                // mLimitTime is 2, the tick shows 1s and leaves it at 1. The next tick fails the
                // test, restores the button and cancels, about 59 seconds after the first tick.
                if (activity.mLimitTime > 1) {
                    activity.mGetCodeTv.setEnabled(false);
                    activity.mGetCodeTv.setText(String.format(mLoadStr, --activity.mLimitTime));
                    activity.mGetCodeTv.setBackgroundResource(R.drawable.bg_corner_8c_5);

                } else {
                    activity.mGetCodeTv.setEnabled(true);
                    activity.mGetCodeTv.setText(activity.getString(R.string.login_re_get_pwd_code));
                    activity.mGetCodeTv.setBackgroundResource(R.drawable.bg_corner_red_main_5);
                    // Cancelling this TimerTask stops its further ticks.
                    cancelSelf();
                }

            });

        }

        private void cancelSelf() {
            cancel();
        }
    }
}
