/*
 * Registration screen that collects a phone number, an SMS code, a password typed twice and an
 * optional invite code, checks them locally, then posts them to the register endpoint. Getting a
 * code may first open VerifyPopupActivity, whose returned ticket is stored in mTicket and sent
 * with both the code request and the later registration. A successful code request starts a
 * countdown that keeps the code button disabled until it runs out. The static nested request and
 * timer classes hold the activity only through a WeakReference and write its public fields
 * directly. A successful registration logs the user into Session and either shows a bind dialog or
 * goes straight to bindSuccess, which returns RESULT_OK to the caller and finishes.
 */
package com.belvilor.android.firebull.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.UserInfoContent;
import com.belvilor.android.firebull.dialog.CommonDialog;
import com.belvilor.android.firebull.push.task.PushBindTask;
import com.belvilor.android.firebull.task.ServiceConfigTask;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.utils.ShortcutsUtil;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.lib.JSONObjectRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CoreUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 注册
 */
public class UserRegistActivity extends BaseActivity implements View.OnClickListener,
        ServiceConfigTask.GetContentResultListener {

    /**
     * Countdown length in ticks. VerifyTimerTask runs once every 1000 ms and lowers mLimitTime by
     * one per tick, so this is about 60 seconds.
     */
    public static final int AUTO_CODE_COUNT_DOWN = 60;

    /**
     * These views are public so the static VerifyCodeRequestWrapper and VerifyTimerTask can update
     * the code button through their weak activity reference.
     */
    public TextView mLoginTv, mGetValidateCodeTv, mGetInviteCodeTv;
    public ImageView mBackIv, mDelPhoneIv, mDelPwdIv, mDelSurePwdIv;
    // 邀请码布局上的view
    public LinearLayout mGuideInviteCodeLayout;
    public TextView mQQGoupTv, mWXGoupTv, mCopyQqTv, mCopyWxTv, mVersionTv;
    public  TextView mLoginPhontEdt;
    public  TextView mValidateCodeEdt;
    public  TextView mInviteCodeEdt;
    public  EditText mSetPwdEdt;
    public  EditText mSurePwdEdt;
    public TextView mErrorTip;
    public ProgressDialog mLoginProBar;
    /**
     * Seconds left on the code countdown. VerifyCodeRequestWrapper.onSuccess sets it to
     * AUTO_CODE_COUNT_DOWN, and VerifyTimerTask lowers it on the UI thread until it reaches 1.
     */
    public int mLimitTime = 0;
    /**
     * A new Timer is created for each successful code request and given one repeating
     * VerifyTimerTask.
     */
    public Timer mVerifyCodeTimer;
    /**
     * Set from VerifyPopupActivity's result and cleared in getJsUrl before each popup.
     * doUserRegist is later called with it, so registration carries the ticket from the last
     * successful check.
     */
    public String mTicket;//验证码票据
    /**
     * Created on first use in showBindSNSDialog and reused afterwards. bindSuccess hides it if it
     * exists.
     */
    public CommonDialog mBindDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_user_regist);
        fullScreenWithText();
        initView();
        registerListeners();
        BullApplication.getInstance().checkSuSpect();
        // The flag is cleared before the dialog is shown, so the notice appears only once per time
        // the flag is set. The click handler is empty, so closing the dialog does nothing more.
        if (PrefsUtil.getCommonBooleanPrefs("sp_force_account", false)) {
            PrefsUtil.saveCommonBooleanPrefs("sp_force_account", false);
            UIUtils.INSTANCE.showYesNoDialog(this, getString(R.string.live_account_logout), v -> {
            });
        }
    }

    /**
     * 初始化
     */
    private void initView() {
        mBackIv = findViewById(R.id.iv_back);
        mLoginTv = findViewById(R.id.tv_login);
        mErrorTip = findViewById(R.id.tv_error_tip);
        mLoginPhontEdt = findViewById(R.id.edt_login_phone);
        mValidateCodeEdt = findViewById(R.id.edt_login_validate_code);
        mInviteCodeEdt = findViewById(R.id.edt_login_invite_code);
        mGetInviteCodeTv = findViewById(R.id.tv_get_invite_code);
        mGetValidateCodeTv = findViewById(R.id.tv_get_code);
        mDelPhoneIv = findViewById(R.id.iv_delete_phone);
        mDelPwdIv = findViewById(R.id.iv_delete_pwd);
        mDelSurePwdIv = findViewById(R.id.iv_delete_sure_pwd);
        mSetPwdEdt = findViewById(R.id.edt_set_pwd);
        mSurePwdEdt = findViewById(R.id.edt_sure_pwd);
        mGuideInviteCodeLayout = findViewById(R.id.ll_guide_get_invite_code);
        mQQGoupTv = findViewById(R.id.tv_qq_num);
        mWXGoupTv = findViewById(R.id.tv_wx_num);
        mCopyQqTv = findViewById(R.id.tv_copy_qq_num);
        mCopyWxTv = findViewById(R.id.tv_copy_wx_num);
        mVersionTv = findViewById(R.id.tv_version);
        // The version name from BullApplication is put into the s_version format string.
        mVersionTv.setText(String.format(getString(R.string.s_version), BullApplication.getInstance().getVersionName()));

        //有指定房间号时，邀请码默认填入
        if(!TextUtils.isEmpty(Config.MASTER_ROOM_ID)){
            // Only pre-fills the field. The user can still edit it, and doUserRegist sends
            // whatever text the field holds at submit time.
            mInviteCodeEdt.setText(Config.MASTER_ROOM_ID);
        }
    }

    /**
     * The request code 158 lets the calling activity recognise this screen's result. bindSuccess
     * sets RESULT_OK before finishing.
     */
    public static void invoke(Activity activity){
        activity.startActivityForResult(new Intent(activity, UserRegistActivity.class), 158);
    }

    /**
     * 注册监听器
     */
    private void registerListeners() {
        // Every clickable view shares this activity as its listener, and onClick tells them apart
        // by comparing references.
        mBackIv.setOnClickListener(this);
        mCopyQqTv.setOnClickListener(this);
        mCopyWxTv.setOnClickListener(this);
        mLoginTv.setOnClickListener(this);
        mDelPhoneIv.setOnClickListener(this);
        mDelPwdIv.setOnClickListener(this);
        mDelSurePwdIv.setOnClickListener(this);
        mGetInviteCodeTv.setOnClickListener(this);
        mGetValidateCodeTv.setOnClickListener(this);
        mLoginPhontEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text is trimmed first, so a field with only spaces still hides its delete icon.
                String phone = mLoginPhontEdt.getText().toString().trim();
                if (StringUtil.isNull(phone)) {
                    mDelPhoneIv.setVisibility(View.GONE);
                } else {
                    mDelPhoneIv.setVisibility(View.VISIBLE);
                }
            }
        });
        mSetPwdEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same show/hide rule as the phone field, applied to the first password field's
                // delete icon. The local is named phone but holds the password text.
                String phone = mSetPwdEdt.getText().toString().trim();
                if (StringUtil.isNull(phone)) {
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
                // Same rule again for the confirm-password field and its delete icon.
                String phone = mSurePwdEdt.getText().toString().trim();
                if (StringUtil.isNull(phone)) {
                    mDelSurePwdIv.setVisibility(View.GONE);
                } else {
                    mDelSurePwdIv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 显示提示框
     *
     * @param proTip 提示文字
     */
    private void showProDialog(String proTip) {
        // Skipped while the activity is finishing, and also when the text is empty, so no dialog
        // is opened in those cases.
        if (isFinishing()) {
            return;
        }
        if (StringUtil.isNotNull(proTip)) {
            // The last two arguments make the dialog indeterminate-false and not cancelable. It
            // stays until hideProDialog dismisses it, which happens in the request callbacks and
            // in handlerContentResult.
            mLoginProBar = ProgressDialog.show(this, null, proTip, false, false);
        }
    }

    /**
     * 隐藏提示框
     */
    private void hideProDialog() {
        // Dismisses only a dialog that exists and is showing, so it is harmless to call after a
        // failed or skipped show.
        if (mLoginProBar != null && !isFinishing() && mLoginProBar.isShowing()) {
            mLoginProBar.dismiss();
        }
    }

    /**
     * 用户注册
     *
     * @param ticket 验证码票据
     */
    private void doUserRegist(final String ticket) {
        // All inputs are trimmed, so leading and trailing spaces are removed both before the
        // checks and before sending.
        String phone = mLoginPhontEdt.getText().toString().trim();
        String validateCode = mValidateCodeEdt.getText().toString().trim();
        String inviteCode = mInviteCodeEdt.getText().toString().trim();
        // 校验
        if (StringUtil.isNull(phone)) {
            // The checks run in a fixed order and the first failure writes its message to
            // mErrorTip and returns. The order is: phone empty, phone not 11 characters, code
            // empty, password empty, password under 6, password pattern, confirm empty, confirm
            // differs. Only after all pass is a request sent.
            mErrorTip.setText(getResources().getString(R.string.login_phone_hint));
            return;
        }
        if (phone.length() != 11) {
            mErrorTip.setText(getResources().getString(R.string.login_phone_correct));
            return;
        }
        if (StringUtil.isNull(validateCode)) {
            mErrorTip.setText(getResources().getString(R.string.s_please_input_validate_code));
            return;
        }

        String pwd = mSetPwdEdt.getText().toString().trim();
        if (StringUtil.isNull(pwd)) {
            mErrorTip.setText(getResources().getString(R.string.s_input_pwd_tip));
            return;
        }
        // This length check gives its own message for short passwords. Passwords longer than 12
        // are rejected by the pattern below, with the pattern's message.
        if (pwd.length() < 6) {
            mErrorTip.setText(getResources().getString(R.string.s_set_pwd_num_tip));
            return;
        }
        // Accepts 6 to 12 ASCII letters and digits that are neither all digits nor all letters.
        // For example "abc123" passes; "123456" and "abcdef" fail the lookaheads; "abc_12" fails
        // the character class; "abcdefg1234567" fails the length.
        String regEx = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,12}$";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(pwd);
        if (!matcher.matches()) {
            mErrorTip.setText(getResources().getString(R.string.s_pwd_contain_text_tip));
            return;
        }

        String sorePwd = mSurePwdEdt.getText().toString().trim();
        if (StringUtil.isNull(sorePwd)) {
            mErrorTip.setText(getResources().getString(R.string.s_sure_pwd_tip));
            return;
        }
        // The comparison is exact and case-sensitive on the trimmed strings.
        if (!pwd.equals(sorePwd)) {
            mErrorTip.setText(getResources().getString(R.string.s_sure_pwd_equal_tip));
            return;
        }

        showProDialog(getString(R.string.login_phone_ing));
        // The request runs asynchronously. The progress dialog opened just above is closed by the
        // wrapper's onSuccess or errorTip.
        new RegisterRequestWrapper(this, phone, validateCode, pwd, inviteCode, ticket).start(1, UserInfoContent.class);
        //统计事件
        Analytics.getInstance().event("btncli", "type:regist");
    }

    /**
     * Static and holding the activity only weakly, so a pending request keeps no strong reference
     * to the screen. Each callback returns early if the activity is gone or finishing.
     */
    private static class RegisterRequestWrapper extends GsonRequestWrapper<UserInfoContent> {

        public WeakReference<UserRegistActivity> mOwner;
        public String loginPhone, validateCode, inviteCode, pwd;
        public String ticket;

        private RegisterRequestWrapper(UserRegistActivity activity, String loginPhone, String validateCode,
                                       String pwd, String inviteCode, String ticket) {
            super();
            mOwner = new WeakReference<>(activity);
            this.pwd = pwd;
            this.ticket = ticket;
            this.loginPhone = loginPhone;
            this.inviteCode = inviteCode;
            this.validateCode = validateCode;
        }

        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().USER_REGIST_LOGIN;
        }

        @Override
        public ArrayMap<String, String> getPostParams() {
            // Starts from the common parameters that PostParams builds for this URL, then adds the
            // form values. ticket and invitationCode are added only when not empty, so they can be
            // left out of the request. The password is passed through CoreUtil.ms before it is
            // sent.
            ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
            params.put("phone", loginPhone);
            params.put("checkCode", validateCode);
            params.put("passwd", CoreUtil.ms(pwd, ""));
            if (StringUtil.isNotNull(ticket)) {
                params.put("ticket", ticket);
            }
            if (StringUtil.isNotNull(inviteCode)) {
                params.put("invitationCode", inviteCode);
            }
            return params;
        }

        @Override
        public void onAuthFailure(int authExceptionCount) {
            // Auth failures and network errors end the same way: the dialog closes and a generic
            // failure toast is shown. The code passed in is not shown to the user.
            errorTip(authExceptionCount);
        }

        @Override
        public int getTimeOutMs() {
            // Request timeout of 10000 ms, which is 10 seconds.
            return 10000;
        }

        @Override
        public void onError(int what, VolleyError error) {
            errorTip(what);
        }

        private void errorTip(int errorCode) {
            UserRegistActivity activity = mOwner.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.hideProDialog();
            UIUtils.INSTANCE.showShortMessage(activity, R.string.login_register_fail_msg);
        }

        @Override
        public void onSuccess(UserInfoContent response) {
            UserRegistActivity activity = mOwner.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.hideProDialog();
            // Login only happens when the server reports success and includes a user. Success
            // without a user shows the generic failure toast. A response that is not a success
            // shows the server's msg, or the generic text when the response is null.
            if (response != null && response.success) {
                if (response.user != null) {
                    // The locally stored profile is copied onto the returned user before
                    // Session.login, so the session user carries it.
                    response.user.profile = PrefsUtil.getProfile();
                    Session.getInstance().login(response.user);
                    BullApplication.getInstance().initAVLiveApp();
                    //保存剩余票数
                    PrefsUtil.saveCommonIntPrefs("flag_remain_vote_count", response.user.remainVotes);
                    // A source of "04" or "02" opens the bind dialog and keeps this screen open.
                    // Any other value, or an empty one, calls bindSuccess(""), which skips the
                    // source reset and finishes the screen.
                    if (response.user != null && StringUtil.isNotNull(response.user.source) &&
                            ("04".equals(response.user.source) || "02".equals(response.user.source))) {
                        activity.showBindSNSDialog(response.user.source);
                    } else {
                        activity.bindSuccess("");
                    }
                } else {
                    UIUtils.INSTANCE.showShortMessage(activity, R.string.login_register_fail_msg);
                }
            } else {
                String msg = response == null ? activity.getString(R.string.login_register_fail_msg) : response.msg;
                UIUtils.INSTANCE.showShortMessage(activity, msg);
            }
        }
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode(String ticket) {
        // 获取手机号码
        String telPhone = checkoutPhone();
        // checkoutPhone has already written the reason for a null result to mErrorTip, so nothing
        // more is shown here.
        if (telPhone == null) {
            return;
        }
        mValidateCodeEdt.requestFocus();
        // The button is disabled and shows the in-progress text while the request runs. Either the
        // error callbacks re-enable it or onSuccess hands it to the countdown.
        mGetValidateCodeTv.setEnabled(false);
        mGetValidateCodeTv.setBackgroundResource(R.drawable.bg_unlike_btn);
        mGetValidateCodeTv.setText(getString(R.string.login_getting_code));
        new VerifyCodeRequestWrapper(this, telPhone, ticket).start();
    }

    /**
     * Static with a weak activity reference, for the same reason as RegisterRequestWrapper. The
     * request is a GET built from the phone, the ticket and the fixed scene value "register".
     */
    private static class VerifyCodeRequestWrapper extends JSONObjectRequestWrapper {
        public String phone;
        public String ticket;

        public WeakReference<UserRegistActivity> mOwner;

        private VerifyCodeRequestWrapper(UserRegistActivity activity, String telPhone, String ticket) {
            super();
            mOwner = new WeakReference<>(activity);
            phone = telPhone;
            this.ticket = ticket;
        }

        @Override
        public String generalUrl() {
            ParamBuilder builder = new ParamBuilder();
            builder.append("phone", phone);
            builder.append("ticket", ticket);
            builder.append("scene", "register");
            // The parameters are joined onto the login-code URL by WaquAPI.parseGetUrl rather than
            // sent as a body.
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().USER_GET_LOGIN_CODE);
        }

        @Override
        public int getTimeOutMs() {
            // Request timeout of 10000 ms, which is 10 seconds.
            return 10000;
        }

        @Override
        public void onAuthFailure(int what) {
            UserRegistActivity activity = mOwner.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            UIUtils.INSTANCE.showShortMessage(activity, R.string.login_check_code_fail);
            // Restores the button to its enabled state with the original get-code text, so the
            // user can try again right away.
            activity.mGetValidateCodeTv.setEnabled(true);
            activity.mGetValidateCodeTv.setBackgroundResource(R.drawable.bg_btn_ffa500_radius_20);
            activity.mGetValidateCodeTv.setText(activity.getString(R.string.login_get_validate_code));
        }

        @Override
        public void onError(int what, VolleyError error) {
            UserRegistActivity activity = mOwner.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Error codes of 600 or above show the timeout message; lower codes show the generic
            // code-fetch failure. The button is restored in both cases.
            if (what >= 600) {
                UIUtils.INSTANCE.showShortMessage(activity, R.string.login_check_code_timeout);
            } else {
                UIUtils.INSTANCE.showShortMessage(activity, R.string.login_check_code_fail);
            }
            activity.mGetValidateCodeTv.setEnabled(true);
            activity.mGetValidateCodeTv.setBackgroundResource(R.drawable.bg_btn_ffa500_radius_20);
            activity.mGetValidateCodeTv.setText(activity.getString(R.string.login_get_validate_code));
        }

        @Override
        public void onSuccess(JSONObject response) {
            UserRegistActivity activity = mOwner.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            LogUtil.d("-----> getVerifyCode : " + response);
            // 此时表示 获取验证码请求成功，开始倒数计时
            activity.mLimitTime = AUTO_CODE_COUNT_DOWN;
            // 获取验证码后倒计时60s后才能再次获取
            activity.mVerifyCodeTimer = new Timer(true);
            // The first delay of 0 makes the first tick run at once, turning the button text into
            // "59s". Later ticks run every 1000 ms on the timer's daemon thread.
            activity.mVerifyCodeTimer.schedule(new VerifyTimerTask(activity), 0, 1000);
            activity.mGetValidateCodeTv.setEnabled(false);
            activity.mGetValidateCodeTv.setBackgroundResource(R.drawable.bg_unlike_btn);
            // The default is the send-failed text. It becomes the sending text when the body has
            // success true, or the server's own msg when success is false but a msg is present. It
            // stays the default when the response is null.
            String msg = activity.getString(R.string.login_send_code_fail);
            if (response != null) {
                if (response.optBoolean("success")) {
                    msg = activity.getString(R.string.login_sending_code);
                } else if (response.has("msg")) {//有服务端提示时显示该提示
                    msg = response.optString("msg");
                }
            }
            UIUtils.INSTANCE.showShortMessage(activity, msg);
        }
    }

    /**
     * Counts the code button down once per tick through the weak activity reference. It cancels
     * itself when the count runs out.
     */
    private static class VerifyTimerTask extends TimerTask {

        public WeakReference<UserRegistActivity> mOwner;

        public String mLoadStr;

        private void cancelSelf() {
            this.cancel();
        }

        private VerifyTimerTask(UserRegistActivity activity) {
            super();
            mOwner = new WeakReference<>(activity);
            // Format for the button text, so 59 becomes "59s".
            mLoadStr = "%1$ds";
        }

        @Override
        public void run() {
            final UserRegistActivity activity = mOwner.get();
            // If the activity is gone or finishing, the tick is skipped but the task is not
            // cancelled.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // View changes and the write to mLimitTime run on the UI thread, because TimerTask.run
            // is called on the Timer's background thread.
            activity.runOnUiThread(() -> {
                // Starting at 60, each tick first lowers the value and then shows it: 59s, 58s,
                // and so on down to 1s. The next tick sees 1, re-enables the button with the
                // re-get text and cancels the task, about 60 seconds after the first tick.
                if (activity.mLimitTime > 1) {
                    activity.mGetValidateCodeTv.setEnabled(false);
                    activity.mGetValidateCodeTv.setBackgroundResource(R.drawable.bg_unlike_btn);
                    activity.mGetValidateCodeTv.setText(String.format(mLoadStr, --activity.mLimitTime));
                } else {
                    activity.mGetValidateCodeTv.setEnabled(true);
                    activity.mGetValidateCodeTv.setBackgroundResource(R.drawable.bg_btn_ffa500_radius_20);
                    activity.mGetValidateCodeTv.setText(activity.getString(R.string.login_re_get_code));
                    cancelSelf();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mLoginTv) {//用户注册
            // Registration uses whatever ticket is in mTicket. It is null if no popup check has
            // succeeded since the last getJsUrl call.
            doUserRegist(mTicket);
        } else if (mGetValidateCodeTv == v) {//获取验证
            // With the preference unset it defaults to true, so the verification popup is used
            // unless the preference has been set to false. In that case the code is requested with
            // no ticket.
            if (PrefsUtil.getCommonBooleanPrefs("sp_flag_check_ticket", true)) {
                getJsUrl();
            } else {
                getVerifyCode(null);
            }
        } else if (mDelPhoneIv == v) {//删除手机号
            mLoginPhontEdt.setText("");
        } else if (mDelPwdIv == v) {//删除第一次输入密码
            mSetPwdEdt.setText("");
        } else if (mDelSurePwdIv == v) {//删除第二次输入密码
            mSurePwdEdt.setText("");
        } else if (v == mGetInviteCodeTv) {//获取邀请码
            // Nothing happens while the guide is already visible. Otherwise the cached group
            // values are shown directly, or ServiceConfigTask is started to load them and reports
            // back through handlerContentResult.
            if (mGuideInviteCodeLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            String qq_group = PrefsUtil.getCommonStringPrefs("flag_qq_group", "");
            String wx_group = PrefsUtil.getCommonStringPrefs("flag_wx_group", "");
            // Both values must be cached; if either one is empty, the config is fetched again.
            if (StringUtil.isNull(qq_group) || StringUtil.isNull(wx_group)) {
                showProDialog(getString(R.string.s_getting_invite_code));
                new ServiceConfigTask(this).start();
            } else {
                showGuideInviteView(qq_group, wx_group);
            }
        } else if (v == mCopyQqTv) {//复制qq码
            String qq_num = mQQGoupTv.getText().toString();
            // Copies whatever text the guide view currently shows.
            ShortcutsUtil.copy2Clipboard(qq_num);
        } else if (v == mCopyWxTv) {//复制微信号
            String wx_num = mWXGoupTv.getText().toString();
            ShortcutsUtil.copy2Clipboard(wx_num);
        } else if (v == mBackIv) {
            finish();
        }
    }

    /**
     * 校验电话号码
     */
    private String checkoutPhone() {
        // Checked in order: network connection, empty phone, then length other than 11. Each
        // failure writes its message to mErrorTip and returns null. A valid phone is returned
        // trimmed.
        if (!NetworkUtil.isConnected(this)) {
            mErrorTip.setText(getResources().getString(R.string.no_net_error));
            return null;
        }

        String telPhone = mLoginPhontEdt.getText().toString().trim();
        if (StringUtil.isNull(telPhone)) {
            mErrorTip.setText(getResources().getString(R.string.login_phone_hint));
            return null;
        }

        if (telPhone.length() != 11) {
            mErrorTip.setText(getResources().getString(R.string.login_phone_correct));
            return null;
        }

        return telPhone;
    }

    private void getJsUrl() {
        // Uses the same phone checks as the direct path, so the popup is not opened for an empty
        // or wrong-length number or without a network.
        if (checkoutPhone() == null) {
            return;
        }
        // The old ticket is cleared before a new check, so a cancelled or failed popup leaves
        // mTicket null instead of keeping an earlier value.
        mTicket = null;
        mValidateCodeEdt.requestFocus();
        mGetValidateCodeTv.setEnabled(false);
        mGetValidateCodeTv.setBackgroundResource(R.drawable.bg_unlike_btn);
        mGetValidateCodeTv.setText(getString(R.string.login_getting_code));
        // Request code 1 is what onActivityResult matches to handle the popup's result.
        startActivityForResult(new Intent(mContext, VerifyPopupActivity.class), 1);
    }

    /**
     * 验证码结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the verification popup, is handled here. On RESULT_OK its ticket is
        // stored and the code request starts. Any other result restores the button and shows the
        // verify-failed toast.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                mTicket = data.getStringExtra("ticket");
                getVerifyCode(mTicket);
            } else {
                mGetValidateCodeTv.setEnabled(true);
                mGetValidateCodeTv.setBackgroundResource(R.drawable.bg_btn_ffa500_radius_20);
                mGetValidateCodeTv.setText(getString(R.string.login_get_validate_code));
                UIUtils.INSTANCE.showShortMessage(this, R.string.login_phone_verify_fail);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //本地日志统计
    @Override
    public String getRefer() {
        return "regist";
    }

    /**
     * 显示获取邀请码引导
     *
     * @param qq_num qq群号
     * @param wx_num 微信号
     */
    private void showGuideInviteView(String qq_num, String wx_num) {
        // Fills in the group values and makes the guide layout visible. onClick checks that
        // visibility to ignore repeat taps.
        mQQGoupTv.setText(qq_num);
        mWXGoupTv.setText(wx_num);
        mGuideInviteCodeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void handlerContentResult(boolean success) {
        // Called back by the ServiceConfigTask started from the invite-code click. It closes that
        // click's progress dialog and, on success, reads the values that task just cached in
        // preferences.
        hideProDialog();
        if (success) {
            String qq_num = PrefsUtil.getCommonStringPrefs("flag_qq_group", "");
            String wx_num = PrefsUtil.getCommonStringPrefs("flag_wx_group", "");
            showGuideInviteView(qq_num, wx_num);
        } else {
            UIUtils.INSTANCE.showShortMessage(this, getString(R.string.s_get_invite_code_fail_tip));
        }
    }

    /**
     * The message is chosen only when the dialog is first created: "02" selects the bind_wx text
     * and any other source the bind_ali text. Later calls reuse the same dialog and do nothing if
     * it is already showing.
     */
    private void showBindSNSDialog(final String source) {
        if (mBindDialog == null) {
            String msg = getString("02".equals(source) ? R.string.diamond_collect_bind_wx : R.string.diamond_collect_bind_ali);
            mBindDialog = new CommonDialog(this);
            mBindDialog.setMessage(msg);
            // The positive button calls bindThirdSNS with the same source that was used to build
            // the dialog.
            mBindDialog.setPositiveListener(R.string.app_bind_action, v -> bindThirdSNS(source));
        }
        if (mBindDialog.isShowing()) {
            return;
        }
        mBindDialog.showDialog();
    }

    @Override
    public void bindSuccess(String source) {
        // 绑定成功
        if (mBindDialog != null) {
            mBindDialog.hideDialog();
        }
        // Registration calls this with an empty source, so that path skips clearing the session
        // user's source. A non-empty source resets it to empty and saves the user back through
        // Session.
        if (StringUtil.isNotNull(source)) {
            UserInfo userInfo = Session.getInstance().getCurUserInfo();
            if (userInfo != null) {
                userInfo.source = "";
                Session.getInstance().updateUserinfo(userInfo);
            }
        }
        // Clears the stored push-binding marker before PushBindTask starts.
        PrefsUtil.deleteCommonKey("push_identifier_binded");
        // Started with no listener, so its result is not reported back to this screen.
        new ServiceConfigTask(null).start();
        new PushBindTask().start();
        // Reports success to the activity that opened this screen through invoke, then closes it.
        setResult(RESULT_OK);
        finish();
    }
}
