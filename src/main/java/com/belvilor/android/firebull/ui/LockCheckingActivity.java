/*
 * Asks the user to redraw their unlock pattern and confirms it with the server before handing the
 * password back to the caller. A completed drawing goes to PatternHelper, which receives this
 * activity as its listener, and the listener method checkLockPwd starts CheckLockPwdTask. On
 * success the password returns as the flag_lock_pwd extra with RESULT_OK; on a rejection the
 * server's remaining-attempt count decides whether the screen stays open. The reset link opens
 * LockPwdIdentifyActivity under request 156, and a RESULT_OK from that chain is forwarded
 * unchanged, so the request-155 caller can get a password from either path.
 */
package com.belvilor.android.firebull.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.ihsg.patternlocker.PatternChangedListener;
import com.github.ihsg.patternlocker.PatternLockerView;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.SimpleGsonRequestWrapper;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.utils.PatternHelper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class LockCheckingActivity extends BaseTitleBarActivity implements View.OnClickListener, PatternHelper.LockSettingListener {

    public PatternLockerView patternLockerView;
    public PatternHelper patternHelper;
    // 检查密码是否ok
    public boolean isCheckOk;
    public TextView mLockMsgTv;
    public TextView mReSetPwdTv;
    /**
     * Holds the dialog from the latest showProDialog call and stays null until a request starts,
     * which is why hideProDialog checks it before dismissing.
     */
    public ProgressDialog mProBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_lock_setting);
        initView();
    }

    private void initView() {
        initTitleBar().setTitle(getString(R.string.s_lock_pwd_check));
        patternLockerView = (PatternLockerView) findViewById(R.id.pattern_lock_view);
        mLockMsgTv = findViewById(R.id.tv_lock_msg);
        mReSetPwdTv = findViewById(R.id.tv_reset_pwd);
        // Made visible explicitly here because the same layer_lock_setting layout is reused by
        // LockSettingActivity, which leaves this view untouched.
        mReSetPwdTv.setVisibility(View.VISIBLE);
        mReSetPwdTv.setOnClickListener(this);
        patternLockerView.setOnPatternChangedListener(new PatternChangedListener() {
            @Override
            public void onStart(PatternLockerView view) {
            }

            @Override
            public void onChange(PatternLockerView view, List<Integer> hitIndexList) {
            }

            @Override
            public void onComplete(PatternLockerView view, List<Integer> hitIndexList) {
                // Validation must run first, because updateMsg reads the helper's state; in the
                // other order the text would describe the previous attempt.
                isPatternOk(hitIndexList);
                updateMsg();
            }

            @Override
            public void onClear(PatternLockerView view) {

            }
        });
        mLockMsgTv.setText("绘制解锁图案");
        // Passing false selects the helper's non-update mode, and passing this activity makes it
        // the helper's LockSettingListener.
        patternHelper = new PatternHelper(this, false);
    }

    public static void invoke(Activity activity) {
        // Request code 155 identifies this screen's result to the caller; on success the returned
        // Intent carries the pattern password under flag_lock_pwd.
        activity.startActivityForResult(new Intent(activity, LockCheckingActivity.class), 155);
    }

    @Override
    public void onClick(View v) {
        if (v == mReSetPwdTv) {
            LockPwdIdentifyActivity.invoke(this);
        }
    }

    private boolean isPatternOk(List<Integer> hitList) {
        // Runs the helper's checking-mode validation and caches the outcome in isCheckOk as well
        // as returning it.
        patternHelper.validateForChecking(hitList);
        isCheckOk = patternHelper.isOk();
        return isCheckOk;
    }

    /**
     * 更新提示信息
     */
    private void updateMsg() {
        // Text and colour both come from the helper's last validation: dark blue when isOk is
        // true, red otherwise.
        mLockMsgTv.setText(patternHelper.getMessage());
        mLockMsgTv.setTextColor(patternHelper.isOk() ?
                getResources().getColor(R.color.dark_blue)
                : getResources().getColor(R.color.red_normal));
    }

    @Override
    public void lockPwdSetting(String pwd) {

    }

    @Override
    public void checkLockPwd(String pwd) {
        // Each call creates a new task that holds only a weak reference to this activity, so a
        // pending request does not keep a closed screen reachable.
        CheckLockPwdTask checkLockPwdTask = new CheckLockPwdTask(this, pwd);
        checkLockPwdTask.start();
    }

    @Override
    public void updateLockPwd(String pwd) {

    }

    @Override
    public String getRefer() {
        return "p_lock_check";
    }

    @Override
    public long getReferSeq() {
        return super.getReferSeq();
    }

    /**
     * The count from the server decides the outcome. For example, remainTime 2 marks the pattern
     * red and shows the helper's updated text, while remainTime 0 finishes without setResult, so
     * the caller receives the Activity default RESULT_CANCELED.
     */
    private void checkPwdFail(int remainTime) {
        patternHelper.checkLockPwdFail(remainTime);
        patternLockerView.setError(true);
        if (remainTime == 0) {
            finish();
        } else {
            updateMsg();
        }
    }

    private void checkSuccess(String pwd) {
        // The dialog is dismissed before finish because hideProDialog does nothing once
        // isFinishing is true.
        hideProDialog();
        Intent intent = new Intent();
        intent.putExtra("flag_lock_pwd", pwd);
        setResult(RESULT_OK, intent);
        finish();
    }

    private static class CheckLockPwdTask extends SimpleGsonRequestWrapper<ResultInfoContent> {

        public String pwd;
        public WeakReference<LockCheckingActivity> mWeak;


        private CheckLockPwdTask(LockCheckingActivity activity, String pwd) {
            this.mWeak = new WeakReference<>(activity);
            this.pwd = pwd;
        }

        @Override
        public void onPreExecute() {
            // Every callback repeats this guard: the referent is gone if the activity was
            // collected, and a finishing activity must not show dialogs or change views.
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                mWeak.get().showProDialog(mWeak.get().getString(R.string.s_lock_pwd_checking));
            }
        }

        @Override
        public void onSuccess(ResultInfoContent result) {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                mWeak.get().hideProDialog();
                // A null result counts as a failure, and the server's msg replaces the default
                // failure text only when it is non-empty.
                if (result != null && result.success) {
                    mWeak.get().checkSuccess(pwd);
                } else {
                    String msg = mWeak.get().getString(R.string.s_lock_check_fail);
                    if (result != null && StringUtil.isNotNull(result.msg)) {
                        msg = result.msg;
                    }
                    CommonUtil.showToast(msg);
                    if (result != null) {
                        mWeak.get().checkPwdFail(result.remainTimes);
                    } else {
                        // A null response has no attempt count, so -1 is passed; it never equals
                        // 0, so the screen stays open.
                        mWeak.get().checkPwdFail(-1);
                    }
                }
            }
        }

        @Override
        public void onAuthFailure(int code) {
            showErrorMsg();
            // A 403 logs the whole app out after the error message has been shown.
            if (code == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        @Override
        public void onError(int code, VolleyError error) {
            showErrorMsg();
        }

        public void start() {
            // Supplies the class that the response is read into; the 1 is passed through to the
            // wrapper unchanged.
            start(1, ResultInfoContent.class);
        }

        private void showErrorMsg() {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                mWeak.get().hideProDialog();
                // Network and auth failures only refresh the message from the helper's current
                // state, unlike a server rejection, which goes through checkPwdFail.
                mWeak.get().updateMsg();
                CommonUtil.showToast(mWeak.get().getString(R.string.s_lock_check_fail));
            }
        }

        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().CHECK_LOCK_PWD_URL;
        }

        @Override
        public ArrayMap<String, String> getPostParams() {
            // Starts from the shared parameters for this URL and adds the drawn pattern password
            // as passwd.
            ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
            params.put("passwd", pwd);
            return params;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 156 is LockPwdIdentifyActivity's request code. Only RESULT_OK is forwarded, carrying the
        // new password set further down the chain, so a cancelled reset leaves this screen open
        // for another attempt.
        if (requestCode == 156) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    private void showProDialog(String msg) {
        // With an empty message no dialog is shown, and mProBar keeps whatever it held before.
        if (!isFinishing() && StringUtil.isNotNull(msg)) {
            mProBar = ProgressDialog.show(this, null, msg, false, false);
        }
    }

    private void hideProDialog() {
        // Can be called repeatedly: a missing dialog, a hidden dialog or a finishing activity is
        // left alone.
        if (mProBar != null && !isFinishing() && mProBar.isShowing()) {
            mProBar.dismiss();
        }
    }
}
