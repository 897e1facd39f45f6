/*
 * Abstract base for gift overlays in the live room, giving subclasses the hosting activity and a
 * shared recharge prompt. Subclasses report visibility, show a gift for a user and stop;
 * showRechargeDialog reuses one LiveExistDialog, logs an analytics event and offers to open the
 * wallet screen.
 */
package com.belvilor.android.firebull.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.im.model.ImExtUserInfo;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.ui.PayActivity;
import com.belvilor.android.framework.analytics.Analytics;

/**
 * @function 自定义view基类
 */
public abstract class AbstractGiftView extends RelativeLayout {
    public boolean isShowing;
    /**
     * Assigned after the RelativeLayout constructor returns, so getContext already holds the
     * context; the cast fails unless the view lives in an AvLiveActivity.
     */
    public AvLiveActivity mAvLiveActivity = (AvLiveActivity) getContext();
    public LiveExistDialog mPayDialog;


    public AbstractGiftView(Context context) {
        super(context);
    }

    public AbstractGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AbstractGiftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract boolean isShowing();

    public abstract void showGift(ImExtUserInfo userInfo);

    public abstract void stop();


    /**
     * Uses the default ticket purchase tip.
     */
    public void showRechargeDialog() {
        showRechargeDialog(R.string.s_buy_ticket_tip);
    }

    /**
     * 显示充值的文字
     * @param tip 提示文字的资源id
     */
    public void showRechargeDialog(int tip) {
        // One dialog is created lazily and kept; if it is already up it is dismissed before being
        // shown again with the new text and listener.
        if (mPayDialog == null) {
            mPayDialog = new LiveExistDialog(mAvLiveActivity);
        } else {
            if (mPayDialog.isShowing()) {
                mPayDialog.dismiss();
            }
        }
        // Logged each time the prompt is shown, tagged with the activity's source refer.
        Analytics.getInstance().event("chipps", "refer:recharge_dia_mic", "source:" + mAvLiveActivity.getSourceRefer());
        mPayDialog.showDialog(-1, mAvLiveActivity.getString(tip), getContext().getString(
                R.string.app_recharge), getContext().getString(R.string.s_not_recharge),
                new LiveExistDialog.LiveDialogListener() {
                    @Override
                    public void cancleListener() {
                        // Dismissal is skipped when the activity is null or finishing.
                        if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()) {
                            return;
                        }
                        mPayDialog.dismiss();
                    }

                    @Override
                    public void posListener() {
                        if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
                            mPayDialog.dismiss();
                        }
                        // The wallet screen opens and the click is logged even when the dismiss
                        // above was skipped.
                        PayActivity.invoke(mAvLiveActivity);
                        Analytics.getInstance().event("btncli", "refer:recharge_dia_mic", "type:" + "recharge", "source:" + mAvLiveActivity.getSourceRefer());
                    }
                });
    }
}
