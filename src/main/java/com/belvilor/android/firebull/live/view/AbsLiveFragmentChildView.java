/*
 * Base for live-room gift views that attach themselves to the hosting AvLiveActivity while a gift
 * plays. showGift adds the view through the activity and schedules mStopRunnable after the gift's
 * lastDuration. stop runs either from that runnable or directly; it clears isShowing, cancels the
 * pending runnable and removes the view. Both methods do nothing once the activity is finishing.
 */
package com.belvilor.android.firebull.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.belvilor.android.firebull.im.model.ImExtUserInfo;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.live.txy.view.AbstractGiftView;

/**
 * 直播间礼物父控件基类
 *
 */
public abstract class AbsLiveFragmentChildView extends AbstractGiftView {

    public Runnable mStopRunnable = () -> {
        stop();
    };

    /**
     * Cast at field initialisation, so constructing this view with a context that is not an
     * AvLiveActivity throws ClassCastException.
     */
    public AvLiveActivity mAvLiveActivity = (AvLiveActivity) getContext();

    public AbsLiveFragmentChildView(Context context) {
        super(context);
    }

    public AbsLiveFragmentChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AbsLiveFragmentChildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public void showGift(ImExtUserInfo info) {
        if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
            isShowing = true;
            mAvLiveActivity.addFragmentChildView(this);
            postDelayed(mStopRunnable, info.lastDuration);
        }
    }

    @Override
    public void stop() {
        if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
            isShowing = false;
            removeCallbacks(mStopRunnable);
            mAvLiveActivity.removeFragmentChildView(this);
        }
    }
}
