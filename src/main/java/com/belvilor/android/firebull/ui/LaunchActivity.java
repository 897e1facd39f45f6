package com.belvilor.android.firebull.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.account.AccountAction;
import com.belvilor.android.firebull.account.action.LoginAction;
import com.belvilor.android.firebull.account.auth.AuthHandler;
import com.belvilor.android.firebull.account.auth.AuthUserInfo;
import com.belvilor.android.firebull.account.auth.OnAuthListener;
import com.belvilor.android.firebull.components.WeakHandler;
import com.belvilor.android.firebull.config.Constants;
import com.belvilor.android.firebull.config.Settings;
import com.belvilor.android.firebull.task.GetHostTask;
import com.belvilor.android.firebull.task.ServiceConfigTask;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.ui.extendview.LaunchSplashAdView;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * The launcher. It starts host discovery, the service config and the app's init, shows the splash
 * ad through LaunchSplashAdView, then goes on: a signed-in user to MainActivity, a signed-out one
 * to the sign-in choices (phone registration/login, or a third-party account).
 *
 * Handler messages used with LaunchSplashAdView: 1 go on when the screen is in front
 * (jumpWhenCanClick), 2 one tick of the skip countdown, 3 the splash request timed out.
 */
public class LaunchActivity extends BaseActivity implements View.OnClickListener, LoginAction.OnLoginListener {

    public static final int MSG_JUMP = 1;
    public static final int MSG_COUNT_DOWN = 2;
    public static final int MSG_AD_TIMEOUT = 3;

    public RelativeLayout mBaiduAdRlayout;
    public TextView mJumpAdTv;
    public LinearLayout mLoginLayout;
    public LaunchSplashAdView mSplashAdView;
    public LaunchHandler mHandler;
    /** True until the first onResume has run. */
    public boolean isFresh = true;
    /** Whether the screen is in front, so jumpWhenCanClick may go on at once. */
    public boolean canJump;
    public boolean isJumped;

    public static void invoke(Context context) {
        Intent intent = new Intent(context, LaunchActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        mSourceRefer = getIntent().getStringExtra("sourceRefer");
        mHandler = new LaunchHandler(this);
        initView();

        new GetHostTask().start();
        ServiceConfigTask.initDetaultConfig();
        new ServiceConfigTask(null).start();
        // Counted after the config request, which reports isfirst from the count of earlier launches.
        PrefsUtil.saveCommonIntPrefs(Constants.FLAG_APP_LAUNCH_COUNT,
                PrefsUtil.getCommonIntPrefs(Constants.FLAG_APP_LAUNCH_COUNT, 1) + 1);
        Settings.sysInit(this);

        mSplashAdView = new LaunchSplashAdView(this);
        mSplashAdView.checkShowAd();
    }

    private void initView() {
        mBaiduAdRlayout = findViewById(R.id.rlayout_launch_ad);
        mJumpAdTv = findViewById(R.id.tv_launch_jump_ad);
        mLoginLayout = findViewById(R.id.llayout_launch_login);
        findViewById(R.id.tv_launch_login_phone).setOnClickListener(this);
        findViewById(R.id.tv_launch_login_qq).setOnClickListener(this);
        findViewById(R.id.tv_launch_login_wx).setOnClickListener(this);
        findViewById(R.id.tv_launch_login_sina).setOnClickListener(this);
        findViewById(R.id.tv_launch_login_ali).setOnClickListener(this);
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from an ad's landing page: go on now if the ad ended meanwhile.
        if (canJump) {
            jumpWhenCanClick();
        }
        canJump = true;
        if (mSplashAdView != null && !isJumped) {
            mSplashAdView.onResume(isFresh);
        }
        isFresh = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        canJump = false;
        // The countdown stops while the screen is away; onResume starts it again.
        mHandler.removeMessages(MSG_COUNT_DOWN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    /** Goes on now when the screen is in front, otherwise when it is back in front. */
    public void jumpWhenCanClick() {
        if (canJump) {
            jump();
        } else {
            canJump = true;
        }
    }

    /** Ends the splash (once): to MainActivity when signed in, else to the sign-in choices. */
    public void jump() {
        if (isJumped || isFinishing()) {
            return;
        }
        isJumped = true;
        mHandler.removeCallbacksAndMessages(null);
        if (Session.getInstance().isLogined()) {
            goMain();
            return;
        }
        mBaiduAdRlayout.removeAllViews();
        mBaiduAdRlayout.setVisibility(View.GONE);
        mJumpAdTv.setVisibility(View.GONE);
        mLoginLayout.setVisibility(View.VISIBLE);
    }

    private void goMain() {
        MainActivity.invoke(this);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_launch_login_phone) {
            UserRegistActivity.invoke(this);
        } else if (id == R.id.tv_launch_login_qq) {
            thirdLogin("01");
        } else if (id == R.id.tv_launch_login_wx) {
            thirdLogin("02");
        } else if (id == R.id.tv_launch_login_sina) {
            thirdLogin("03");
        } else if (id == R.id.tv_launch_login_ali) {
            thirdLogin("04");
        }
    }

    private void thirdLogin(String platform) {
        new AuthHandler().auth(this, platform, new OnAuthListener() {
            @Override
            public void authSuccess(AuthUserInfo authUserInfo) {
                AccountAction.getInstance().didLogin(authUserInfo, LaunchActivity.this);
            }

            @Override
            public void authFail(int errorCode) {
                if (!isFinishing()) {
                    CommonUtil.showToast(getString(R.string.s_authorize_fail));
                }
            }
        });
    }

    @Override
    public void onLoginSuccess(UserInfo result) {
        if (isFinishing()) {
            return;
        }
        if (result == null || StringUtil.isNull(result.uid)) {
            loginFail();
            return;
        }
        Session.getInstance().login(result);
        BullApplication.getInstance().initAVLiveApp();
        goMain();
    }

    @Override
    public void onLoginAuthFailure(int errorCode) {
        loginFail();
    }

    @Override
    public void onLoginFail(int errorCode) {
        loginFail();
    }

    private void loginFail() {
        if (!isFinishing()) {
            CommonUtil.showToast(getString(R.string.launch_login_fail));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_FLAG_USER_REGISTER) {
            if (resultCode == RESULT_OK && Session.getInstance().isLogined()) {
                goMain();
            }
        }
    }

    @Override
    public String getRefer() {
        return "plaunch";
    }

    public static class LaunchHandler extends WeakHandler<LaunchActivity> {

        private LaunchHandler(LaunchActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            LaunchActivity owner = getOwner();
            if (owner == null || owner.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_JUMP:
                    owner.jumpWhenCanClick();
                    break;
                case MSG_COUNT_DOWN:
                    owner.mSplashAdView.showJumpTipTime();
                    break;
                case MSG_AD_TIMEOUT:
                    owner.mSplashAdView.isRequestTimeOut = true;
                    owner.jump();
                    break;
            }
        }
    }
}
