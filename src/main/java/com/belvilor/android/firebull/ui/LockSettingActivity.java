/*
 * Lets the user draw a new unlock pattern and saves it on the server, either as a first setting
 * or, in update mode, together with a verification code. The one-argument invoke adds no extras,
 * so isUpdate is false and code is null; the three-argument form sets both, and they configure
 * PatternHelper and SetLockPwdTask. Each completed drawing is validated by the helper, and the
 * listener methods lockPwdSetting and updateLockPwd start the save request. Success returns the
 * password under flag_lock_pwd with RESULT_OK to request 154; a failed save resets the helper so
 * drawing starts over.
 */
package com.belvilor.android.firebull.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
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

import org.jetbrains.annotations.Nullable;

public class LockSettingActivity extends BaseTitleBarActivity implements PatternHelper.LockSettingListener {

    public PatternLockerView patternLockerView;
    public PatternHelper patternHelper;
    public TextView mLockMsgTv;
    public ProgressDialog mProBar;
    /**
     * Read from the isUpdate extra. It selects the update URL, decides whether code is posted, and
     * is passed to PatternHelper.
     */
    public boolean isUpdate;
    /**
     * Verification code typed in LockPwdIdentifyActivity; it is null when the screen was started
     * through the one-argument invoke.
     */
    public String mCode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_lock_setting);
        initView();
    }

    private void initView() {
        initTitleBar().setTitle(getString(R.string.s_lock_setting));
        // Defaults to false when the extra is absent, as it is with the one-argument invoke.
        isUpdate = getIntent().getBooleanExtra("isUpdate", false);
        mCode = getIntent().getStringExtra("code");
        patternLockerView = findViewById(R.id.pattern_lock_view);
        mLockMsgTv = findViewById(R.id.tv_lock_msg);
        patternLockerView.setOnPatternChangedListener(new PatternChangedListener() {
            @Override
            public void onStart(PatternLockerView view) {

            }

            @Override
            public void onChange(PatternLockerView view, List<Integer> hitIndexList) {
            }

            @Override
            public void onComplete(PatternLockerView view, List<Integer> hitIndexList) {
                boolean isPatternOk = isPatternOk(hitIndexList);
                if (isPatternOk) {
                    // The error flag is set in both directions, so a correct drawing clears the
                    // red state left by an earlier wrong one.
                    view.setError(false);
                } else {
                    view.setError(true);
                }
                updateMsg();
            }

            @Override
            public void onClear(PatternLockerView view) {

            }
        });
        mLockMsgTv.setText("设置解锁图案");
        // Must run after isUpdate is read above, because the helper is built with that value.
        patternHelper = new PatternHelper(this, isUpdate);
    }

    public static void invoke(Activity activity) {
        // Uses the same request code 154 as the three-argument invoke.
        activity.startActivityForResult(new Intent(activity, LockSettingActivity.class), 154);
    }

    private boolean isPatternOk(List<Integer> hitList) {
        // Uses setting-mode validation, unlike the validateForChecking call in
        // LockCheckingActivity; the outcome is read back through isOk.
        patternHelper.validateForSetting(hitList);
        return patternHelper.isOk();
    }

    /**
     * 更新提示信息
     */
    private void updateMsg() {
        mLockMsgTv.setText(patternHelper.getMessage());
        mLockMsgTv.setTextColor(patternHelper.isOk() ?
                getResources().getColor(R.color.dark_blue)
                : getResources().getColor(R.color.red_normal));
    }

    @Override
    public void lockPwdSetting(String pwd) {
        // A null or empty password starts no request.
        if (StringUtil.isNull(pwd)) {
            return;
        }
        // Sends an empty code; getPostParams includes it only when isUpdate is true.
        SetLockPwdTask setLockPwdTask = new SetLockPwdTask(this, isUpdate, pwd, "");
        setLockPwdTask.start();
    }

    @Override
    public void checkLockPwd(String pwd) {

    }

    @Override
    public void updateLockPwd(String pwd) {
        // Forwards mCode from the intent, which getPostParams adds to the request when isUpdate is
        // true.
        SetLockPwdTask setLockPwdTask = new SetLockPwdTask(this, isUpdate, pwd, mCode);
        setLockPwdTask.start();
    }

    @Override
    public String getRefer() {
        return "p_lock";
    }

    private void setPwdFail() {
        // Resets the helper's setting progress and then shows its message, so the user draws the
        // pattern anew.
        patternHelper.initPwdSetting();
        updateMsg();
    }

    private void setPwdSuccess(String pwd) {
        // The dialog is dismissed before finish because hideProDialog does nothing once
        // isFinishing is true.
        hideProDialog();
        Intent intent = new Intent();
        intent.putExtra("flag_lock_pwd", pwd);
        setResult(RESULT_OK, intent);
        finish();
        CommonUtil.showToast("密码验证成功");
    }

    private static class SetLockPwdTask extends SimpleGsonRequestWrapper<ResultInfoContent> {

        public boolean isUpdate;
        public String pwd;
        public WeakReference<LockSettingActivity> mWeak;
        public String code;


        private SetLockPwdTask(LockSettingActivity activity, boolean isUpdate, String pwd, String code) {
            this.mWeak = new WeakReference<>(activity);
            this.isUpdate = isUpdate;
            this.pwd = pwd;
            this.code = code;
        }

        @Override
        public void onPreExecute() {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                mWeak.get().showProDialog(mWeak.get().getString(R.string.s_lock_pwd_setting));
            }
        }

        @Override
        public void onSuccess(ResultInfoContent result) {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                mWeak.get().hideProDialog();
                // A null result is a failure. A non-empty server msg replaces the default text,
                // and the helper is reset so a new pattern must be drawn.
                if (result != null && result.success) {
                    mWeak.get().setPwdSuccess(pwd);
                } else {
                    String msg = mWeak.get().getString(R.string.s_lock_pwd_setting_fail);
                    if (result != null && StringUtil.isNotNull(result.msg)) {
                        msg = result.msg;
                    }
                    CommonUtil.showToast(msg);
                    mWeak.get().setPwdFail();
                }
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

        public void start() {
            start(1, ResultInfoContent.class);
        }

        private void showErrorMsg() {
            if (mWeak != null && mWeak.get() != null && !mWeak.get().isFinishing()) {
                mWeak.get().hideProDialog();
                // Unlike in LockCheckingActivity, network and auth errors also reset the helper
                // here, so the pattern must be drawn again.
                mWeak.get().setPwdFail();
                CommonUtil.showToast(mWeak.get().getString(R.string.s_lock_pwd_setting_fail));
            }
        }

        @Override
        public String generalUrl() {
            // isUpdate picks the endpoint: the update URL when true, the set URL otherwise.
            if (isUpdate) {
                return WaquAPI.getInstance().UPDATE_LOCK_PWD_URL;
            }
            return WaquAPI.getInstance().SET_LOCK_PWD_URL;
        }

        @Override
        public ArrayMap<String, String> getPostParams() {
            // Calling generalUrl again here makes the shared parameters match the endpoint chosen
            // above.
            ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
            params.put("passwd", pwd);
            if (isUpdate) {
                // Only update requests carry the verification code.
                params.put("code", code);
            }
            return params;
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
     * Called from LockPwdIdentifyActivity with isUpdate true and the typed code; 154 is the
     * request code that activity forwards on RESULT_OK.
     */
    public static void invoke(Activity activity, boolean isUpdate, String code) {
        Intent intent = new Intent(activity, LockSettingActivity.class);
        intent.putExtra("isUpdate", isUpdate);
        intent.putExtra("code", code);
        activity.startActivityForResult(intent, 154);
    }

}
