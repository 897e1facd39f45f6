/*
 * Runs an Alipay login in three steps. auth shows a progress dialog and asks the app server for a
 * signed auth-info string. getAuthCode passes that string to the Alipay SDK on a worker thread,
 * and the result map comes back through mHandler to authFinish on the handler's thread. Server
 * errors and SDK replies both end by dismissing the dialog and, when a listener is set, reporting
 * to it. The fields set in auth are read by every later step, so auth must run before any of them.
 */
package com.belvilor.android.firebull.account.auth.thirdparty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.account.auth.AliAuthResult;
import com.belvilor.android.firebull.account.auth.AuthUserInfo;
import com.belvilor.android.firebull.account.auth.IAuth;
import com.belvilor.android.firebull.account.auth.OnAuthListener;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.AuthInfoContent;
import com.belvilor.android.firebull.ui.dialog.MProgressDialog;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.Map;

public class AliAuth implements IAuth{

    /**
     * Message what value that marks an SDK result posted to mHandler; handleMessage ignores any
     * other value.
     */
    public static final int SDK_AUTH_FLAG = 2;

    public Activity mActivity;
    public OnAuthListener mAuthListener;
    public ProgressDialog mDialog;

    /**
     * Created without a Looper, so it binds to the thread that constructs this object. That thread
     * needs a Looper, normally the main thread, for authFinish to run there and touch the dialog.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_AUTH_FLAG:
                    @SuppressWarnings("unchecked")
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    authFinish(result);
                    break;
                default:
                    break;
            }
        };
    };


    /**
     * Success needs both the status and the result code to match. Status 6001 reports 102, and
     * every other failure reports 100. The dialog is dismissed last on every branch, and is
     * skipped only while the activity is finishing.
     */
    private void authFinish(Map<String, String> result) {
        AliAuthResult authResult = new AliAuthResult(result, true);
        String resultStatus = authResult.getResultStatus();

        // resultStatus 为“9000”且 result_code 为“200”代表授权成功
        if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
            if (mAuthListener != null) {
                // Tagged "04" for LoginAction; Alipay's grant carries no name or picture.
                AuthUserInfo userInfo = new AuthUserInfo("04", authResult.getAlipayOpenId(), "", "",
                        authResult.getAuthCode(), "", "", 0);
                mAuthListener.authSuccess(userInfo);
            }
        } else {
            // 判断resultStatus 为非“9000”则代表可能失败
            if (TextUtils.equals(resultStatus, "6001")) {//用户取消
                if (mAuthListener != null) {
                    mAuthListener.authFail(102);
                }
            } else {
                if (mAuthListener != null)
                    mAuthListener.authFail(100);
            }
        }
        if (!mActivity.isFinishing()){
            mDialog.dismiss();
        }
    }

    /**
     * AuthTask.authV2 blocks until the user leaves the Alipay flow, so it runs on a new thread. It
     * hands the map back through mHandler rather than calling authFinish directly.
     */
    private void getAuthCode(final String authInfo) {
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(mActivity);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(authInfo, true);

                // msg.what must be SDK_AUTH_FLAG, or handleMessage drops the result and the dialog
                // stays up.
                Message msg = new Message();
                msg.obj = result;
                msg.what = SDK_AUTH_FLAG;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }


    /**
     * Fetches the auth-info string from the app server. Only a non-empty alipayAuthUrl goes on to
     * the SDK, and every failure path goes through errorResult.
     */
    private void getAuthInfo(){
        new GsonRequestWrapper<AuthInfoContent>(){

            // Dismisses the dialog before reporting failure code 100, mirroring the end of
            // authFinish.
            private void errorResult() {
                if (!mActivity.isFinishing()){
                    mDialog.dismiss();
                }
                if (mAuthListener != null) {
                    mAuthListener.authFail(100);
                }
            }

            @Override
            public String generalUrl() {
                return WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().GET_ALIPAY_AUTH_INFO);
            }

            @Override
            public void onSuccess(AuthInfoContent result) {
                if(result != null && StringUtil.isNotNull(result.alipayAuthUrl)){
                    getAuthCode(result.alipayAuthUrl);
                } else{
                    errorResult();
                }

            }

            @Override
            public void onError(int errorCode, VolleyError error) {
                errorResult();
            }

            @Override
            public void onAuthFailure(int errorCode) {
                errorResult();
                // A 403 also logs the whole app session out, after the listener has already been
                // told of the failure.
                if(errorCode == 403) {
                    BullApplication.getInstance().logout("");
                }
            }



        }.start(AuthInfoContent.class);
    }

    @Override
    public void auth(Activity activity, final OnAuthListener mOnAuthListener) {
        // These must be set before getAuthInfo, since its callbacks and authFinish read mActivity,
        // mDialog and mAuthListener.
        mActivity = activity;
        mAuthListener = mOnAuthListener;
        mDialog = MProgressDialog.dialog(mActivity, mActivity.getString(R.string.s_get_authorize));
        getAuthInfo();

    }

    /**
     * This class stores nothing locally for Alipay, so there is nothing to clear.
     */
    @Override
    public void unAuth() {

    }
}
