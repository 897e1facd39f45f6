/*
 * Collects a contact and a feedback text, checks both, and posts them with app, device, network
 * and user details as one multipart request. FeedbackCenterActivity starts it through invoke for a
 * result, and only a successful post sets RESULT_OK, which that caller uses to reload its list.
 * The isSending flag is shared by sendMsg and the request callbacks: it blocks repeat taps while a
 * request is open, and it is cleared on error or when the screen ends. Validation checks the
 * contact first and then the content, and the contact is saved to preferences as soon as it passes
 * its own check.
 */
package com.belvilor.android.firebull.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.MultipartStringRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class FeedbackActivity extends BaseTitleBarActivity implements View.OnClickListener {

    public EditText mContactEt;
    public EditText mContextEt;
    public TextView mSendTv;
    /**
     * True from the moment a send starts until onError or sendEnd clears it.
     */
    public boolean isSending;

    /**
     * The refer is passed as the "refer" extra, and the result reaches the caller's
     * onActivityResult under request code 157.
     */
    public static void invoke(Activity ctx, String refer) {
        Intent intent = new Intent(ctx, FeedbackActivity.class);
        intent.putExtra("refer", refer);
        ctx.startActivityForResult(intent, 157);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_feedback);
        initTitleBar(1).setTitle(getString(R.string.app_feedback)).setWhiteStyle();
        mContactEt = (EditText) findViewById(R.id.et_fb_contact);
        mContextEt = (EditText) findViewById(R.id.et_fb_content);
        mSendTv = (TextView) findViewById(R.id.tv_send);
        mSendTv.setOnClickListener(this);
    }

    @Override
    public String getRefer() {
        return "pfb";
    }

    /**
     * 联系方式格式检测
     */
    private boolean checkContact(String contact) {
        if (StringUtil.isNull(contact)) {
            CommonUtil.showToast(this, "请填写联系方式", 0);
            return false;
        }
        // The limit is 25 characters: a 26-character entry shakes the field and is rejected before
        // any format check.
        if (contact.length() > 25) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            mContactEt.startAnimation(shake);
            CommonUtil.showToast(this, "联系方式过长", 0);
            return false;
        }
        // A contact passes if any one of the three format checks accepts it, and fails only when
        // all three reject it.
        if (!CommonUtil.isMobilePhone(contact) && !CommonUtil.isTel(contact) && !CommonUtil.isQQ(contact)) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            mContactEt.startAnimation(shake);
            CommonUtil.showToast(this, R.string.contact_bad_format, 0);
            return false;
        }
        // The contact is stored before the content is checked, so a valid contact is kept even if
        // the send then stops on too-long content.
        PrefsUtil.saveCommonStringPrefs("flag_feedback_contact", contact);
        return true;
    }

    /**
     * 内容检测
     */
    private boolean checkInfo(String info) {
        // Empty content passes here, and sendMsg rejects it afterwards with its own toast.
        if (StringUtil.isNull(info)) {
            return true;
        }
        // Exactly 500 characters passes, while 501 or more shakes the content field and stops the
        // send.
        if (info.length() > 500) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            mContextEt.startAnimation(shake);
            CommonUtil.showToast(this, "内容过长", 0);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == mSendTv) {
            sendMsg();
        }
    }

    private void sendMsg() {
        // Taps are ignored while a request is open, so a double tap posts only once.
        if (isSending) {
            return;
        }

        String contact = mContactEt.getEditableText().toString();
        String info = mContextEt.getEditableText().toString();

        // The contact is checked before the content, so when both are bad only the contact error
        // is shown.
        if (!checkContact(contact)) {
            return;
        }
        if (!checkInfo(info)) {
            return;
        }

        if (StringUtil.isNull(info)) {
            CommonUtil.showToast(this, "请填写或选择反馈信息", 0);
            return;
        }

        if (StringUtil.isNull(contact)) {
            CommonUtil.showToast(this, "请填写联系方式", 0);
            return;
        }
        CommonUtil.showToast(this, "发送中...", 0);
        // This is set before the request starts, so a second tap during the upload returns at the
        // top.
        isSending = true;
        final ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("info", info);
        params.put("contact", contact);
        params.put("pageSource", mSourceRefer);
        params.put("platform", Config.PLATFORM);
        params.put("appName", Config.PACKAGE_ID);
        params.put("version", Application.getInstance().getVersionName());
        params.put("mobileInfo", Build.BRAND + "_" + Build.MODEL);
        params.put("sysInfo", Build.VERSION.RELEASE);
        params.put("net", NetworkUtil.getNetMode());
        params.put("sid", DeviceUtil.getMacAddress());
        // A uid is added only for a non-null user that is not a sid user. If reading the session
        // throws, the error is logged and the feedback is still sent without a uid.
        try {
            UserInfo user = Session.getInstance().getUserInfo();
            if (user != null && !user.isSidUser()) {
                params.put("uid", user.uid);
            }
        } catch (IllegalUserException e) {
            LogUtil.e(e);
        }

        Analytics.getInstance().event("fsc", "refer:" + getRefer());
        // The params map built above is returned as the POST body of the multipart request sent to
        // the FEEDBACK URL.
        new MultipartStringRequestWrapper() {

            @Override
            public String generalUrl() {
                return WaquAPI.getInstance().FEEDBACK;
            }

            @Override
            public ArrayMap<String, String> getPostParams() {
                return params;
            }

            @Override
            public void onSuccess(String t) {
                // RESULT_OK is set before sendEnd calls finish, so the calling screen sees it and
                // reloads its session list.
                setResult(RESULT_OK);
                sendEnd();
            }

            @Override
            public void onError(int code, VolleyError error) {
                // A failed send keeps the screen and the input so the user can send again.
                isSending = false;
                CommonUtil.showToast(FeedbackActivity.this, "发送失败，请重试", 0);
            }

            @Override
            public void onAuthFailure(int code) {
                // An auth failure also shows the thanks toast and closes the screen, but without
                // RESULT_OK, so the caller does not reload.
                sendEnd();
            }
        }.start(Request.Method.POST);
    }

    /**
     * Shared end of a success or an auth failure. It shows the thanks toast, hides the keyboard and
     * closes the screen.
     */
    private void sendEnd() {
        isSending = false;
        CommonUtil.showToast(this, "谢谢你的反馈", 0);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The content field's window token is used to hide the keyboard before the activity
            // finishes.
            imm.hideSoftInputFromWindow(mContextEt.getWindowToken(), 0);
        }
        finish();
    }
}
