package com.belvilor.android.firebull.ui.abs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.account.AccountAction;
import com.belvilor.android.firebull.account.BindSnsListener;
import com.belvilor.android.firebull.account.auth.AuthHandler;
import com.belvilor.android.firebull.account.auth.AuthUserInfo;
import com.belvilor.android.firebull.account.auth.OnAuthListener;
import com.belvilor.android.firebull.account.auth.thirdparty.SinaAuth;
import com.belvilor.android.firebull.account.auth.thirdparty.TencentAuth;
import com.belvilor.android.firebull.config.Constants;
import com.belvilor.android.firebull.content.BindSnsContent;
import com.belvilor.android.firebull.tencent.TencentAgent;
import com.belvilor.android.firebull.ui.dialog.MProgressDialog;
import com.belvilor.android.framework.analytics.AnalyticsActivity;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * Root of the app's screens. On top of the page analytics of {@link AnalyticsActivity} it keeps
 * the screen itself in {@link #mContext}, tracks whether it is paused, styles the status bar, binds
 * third-party accounts ("02" Weixin, "04" Ali, as in AuthHandler) and hands the activity results
 * of the QQ / Weibo SDKs to them.
 */
public abstract class BaseActivity extends AnalyticsActivity {

    /** The screen itself, set in onCreate; views and dialogs built here use it as their host. */
    public BaseActivity mContext;

    /** True between onPause and onResume. */
    public boolean isPause;

    /**
     * Channel of the last share started from this screen (Constants.SHARE_TYPE_*), written by
     * ShareDialog; a QQ or QZone share gets its result back through onActivityResult.
     */
    public int mShareTarget = -1;

    private AuthHandler mAuthHandler;
    private ProgressDialog mBindDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onDestroy() {
        MProgressDialog.dismiss(mBindDialog);
        mBindDialog = null;
        super.onDestroy();
    }

    /**
     * The page is laid out under a transparent status bar whose text and icons stay visible.
     */
    public void fullScreenWithText() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Status bar of the main screen: its tabs draw their own tops, so the bar is made transparent
     * over the page, as in {@link #fullScreenWithText()}.
     */
    public void setStatusBar() {
        fullScreenWithText();
    }

    /**
     * Binds a third-party account and, when the server accepts it, calls {@link #bindSuccess}.
     * A failure only shows why.
     */
    public void bindThirdSNS(final String source) {
        bindThirdSNS(source, new BindSnsListener() {
            @Override
            public void onBindSuccess(String bindType, BindSnsContent result) {
                bindSuccess(source);
            }

            @Override
            public void onBindFail(String bindType, String msg) {
            }
        });
    }

    /**
     * Authorizes with the platform of {@code source}, then sends the authorization to the server.
     * A progress dialog is shown while the server binds; the outcome is shown as a toast and then
     * passed to {@code listener} (which may be null).
     */
    public void bindThirdSNS(final String source, final BindSnsListener listener) {
        if (mAuthHandler == null) {
            mAuthHandler = new AuthHandler();
        }
        mAuthHandler.auth(this, source, new OnAuthListener() {
            @Override
            public void authSuccess(AuthUserInfo authUserInfo) {
                if (isFinishing()) {
                    return;
                }
                MProgressDialog.dismiss(mBindDialog);
                mBindDialog = MProgressDialog.dialog(BaseActivity.this, getString(R.string.s_pay_binding));
                AccountAction.getInstance().didBindSNS(source, authUserInfo, new BindSnsListener() {
                    @Override
                    public void onBindSuccess(String bindType, BindSnsContent result) {
                        MProgressDialog.dismiss(mBindDialog);
                        mBindDialog = null;
                        CommonUtil.showToast(getString(R.string.s_bind_pay_success));
                        if (listener != null) {
                            listener.onBindSuccess(bindType, result);
                        }
                    }

                    @Override
                    public void onBindFail(String bindType, String msg) {
                        MProgressDialog.dismiss(mBindDialog);
                        mBindDialog = null;
                        if (StringUtil.isNotNull(msg)) {
                            CommonUtil.showToast(msg);
                        } else {
                            CommonUtil.showToast(getString("04".equals(source)
                                    ? R.string.s_bind_ali_pay_fail : R.string.s_bind_wechat_pay_fail));
                        }
                        if (listener != null) {
                            listener.onBindFail(bindType, msg);
                        }
                    }
                });
            }

            @Override
            public void authFail(int errorCode) {
                CommonUtil.showToast(getString(R.string.s_authorize_fail));
                if (listener != null) {
                    listener.onBindFail(source, "");
                }
            }
        });
    }

    /**
     * Called after {@link #bindThirdSNS(String)} bound the account; screens that ask for a
     * binding override it to go on.
     */
    public void bindSuccess(String source) {
    }

    /**
     * The QQ and Weibo SDKs report logins and shares through the host activity's result, so it is
     * passed on to them here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (mShareTarget == Constants.SHARE_TYPE_QQ || mShareTarget == Constants.SHARE_TYPE_QZONE) {
                TencentAgent.getInstance().onActivityResult(requestCode, resultCode, data);
            }
            TencentAuth.getInstance().onActivityResult(requestCode, resultCode, data);
            SinaAuth.getInstance().onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
