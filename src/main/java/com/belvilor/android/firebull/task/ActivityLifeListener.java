/*
 * Tracks whether the app has been in the background for at least five seconds, and reports its
 * return to MainActivity's handler. A pause schedules a delayed ACTIVITY_HOME_TYPE message, and
 * any resume cancels it. If that message fires first, isPlay becomes true, and the next resume
 * posts ACTIVITY_BACK_TYPE. MHandler applies both messages on its own thread, so isPlay and the
 * two activity fields are shared between the lifecycle callbacks and the handler.
 */
package com.belvilor.android.firebull.task;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belvilor.android.firebull.components.WeakHandler;
import com.belvilor.android.firebull.ui.MainActivity;

/**
 * 记录activity的状态改变
 */

public class ActivityLifeListener implements Application.ActivityLifecycleCallbacks {
    /**
     * Most recently paused activity. It is overwritten on every pause and finished by destroy.
     */
    public Activity mPauseActivity;
    public Activity mResumeActivity;
    /**
     * Becomes true once the app has stayed paused for 5000 ms, and is cleared when the following
     * resume is handled.
     */
    public boolean isPlay;
    public static final int ACTIVITY_HOME_TYPE = 1000;
    public static final int ACTIVITY_BACK_TYPE = 1001;

    /**
     * Created with the listener itself as owner. MHandler reads that owner back through getOwner
     * and drops messages when it is null.
     */
    public MHandler mHandler = new MHandler(this);

    /**
     * 移除所有的回调和消息
     */
    public void destroy() {
        // Finishes both remembered activities before dropping the references, so they cannot be
        // reached afterwards.
        if (mPauseActivity != null) {
            mPauseActivity.finish();
        }
        if (mResumeActivity != null) {
            mResumeActivity.finish();
        }
        mPauseActivity = null;
        mResumeActivity = null;
        if (mHandler != null) {
            // A null token removes every pending message and callback, including a scheduled
            // ACTIVITY_HOME_TYPE.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 全局的activity 退后台
     */
    @Override
    public void onActivityPaused(Activity activity) {
        if (mHandler != null) {
            mPauseActivity = activity;
            mHandler.removeMessages(ACTIVITY_HOME_TYPE);
            // Removing first keeps only one pending timer, so rapid pauses restart the 5000 ms
            // window rather than stacking messages.
            mHandler.sendEmptyMessageDelayed(ACTIVITY_HOME_TYPE, 5000L);
        }
    }

    /**
     * 全局的activity 回到前台
     * 会走很多次
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if (mHandler != null) {
            mResumeActivity = activity;
            // Example: pause at 0 s, resume at 3 s removes the timer and nothing is sent; resume
            // at 7 s finds isPlay already set at 5 s, so ACTIVITY_BACK_TYPE is posted.
            mHandler.removeMessages(ACTIVITY_HOME_TYPE);
            if (isPlay) {
                mHandler.sendEmptyMessage(ACTIVITY_BACK_TYPE);
            }
        }
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private static class MHandler extends WeakHandler<ActivityLifeListener> {

        private MHandler(ActivityLifeListener owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null owner means the listener is no longer reachable, so the message is ignored.
            ActivityLifeListener from = getOwner();
            if (from == null) {
                return;
            }
            // Entering the background also cancels any queued message 10000 on MainActivity's
            // handler.
            if (msg.what == ACTIVITY_HOME_TYPE) {
                from.isPlay = true;
                if (MainActivity.getMainHandler() != null) {
                    MainActivity.getMainHandler().removeMessages(10000);
                }
            } else if (msg.what == ACTIVITY_BACK_TYPE) {
                from.isPlay = false;
                // mResumeActivity is normally set just before this message is sent, but destroy
                // may have cleared it in between, and then nothing is sent to MainActivity.
                if (from.mResumeActivity == null) {
                    return;
                }
                if (MainActivity.getMainHandler() != null) {
                    MainActivity.getMainHandler().sendEmptyMessage(10000);
                }
            }
        }
    }
}
