/*
 * Shows a rewarded video ad full screen in a dialog the back key cannot close, and turns playback
 * events into reward, skip and close callbacks and report lists. startRewardVod builds the dialog
 * around a fresh video view. That view's playback events come back through the inherited tracker
 * to the onPlayComplete and onPlayError overrides here, which mark completion, grant the reward
 * once and reveal the close button. The dialog field also guards against a second showing: it is
 * set when the dialog is built and cleared on dismissal or destroy. The main-looper handler
 * schedules the skip button and is emptied on dismiss and destroy.
 */
package zalverio.library.loader.nativead;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import zalverio.library.ad.listener.IAdmobileRewardListener;
import zalverio.library.ad.model.IAdmNativeRewardAd;
import zalverio.library.listener.ClickListener;
import zalverio.library.view.VideoAdView;

import java.util.List;

/**
 * 激励（全屏）视频：全屏播放，播放完成发放奖励后可关闭；可跳过的视频在 skipTime 秒后可跳过
 */
public class NativeRewardAd extends NativeVideoAd implements IAdmNativeRewardAd {
    public List<String> videoEndHtml;
    public List<String> skipReports;
    public List<String> closeReports;
    public List<String> muteReports;
    public List<String> unmuteReports;
    public List<String> rewardReports;
    /**
     * Only when true does onShow schedule the skip button; otherwise the close view appears only
     * once playback completes or fails.
     */
    public boolean canDismiss;
    /**
     * Delay in seconds before the skip button shows. A negative value disables it, and 0 posts
     * with no delay; e.g. 5 becomes a 5000 ms delay.
     */
    public int skipTime;
    public IAdmobileRewardListener rewardListener;
    /**
     * Non-null from the moment startRewardVod builds the dialog until onDismiss or destroy clears
     * it, so a second startRewardVod call in that time does nothing.
     */
    public Dialog dialog;
    /**
     * Hidden until the skip delay passes or playback ends or fails; its label is then "跳过" for
     * skip or "关闭" for close.
     */
    public TextView closeView;
    /**
     * Set on the first completion and never reset, so reward reports and onAdReward fire at most
     * once per ad object, even if the video completes again.
     */
    public boolean completed;
    /**
     * Main-looper handler for the delayed skip; destroy nulls it, after which onShow schedules
     * nothing and onDismiss skips clearing it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public NativeRewardAd(String url, String imageUrl, List<String> clickReports, List<String> displayReports, String title,
                          String content, List<String> installReports, List<String> startDownloadReports,
                          List<String> downloadedReports, List<String> openReports, String scheme, List<String> schemeReports,
                          List<String> imageList, boolean isJson, String iconUrl, String pkg) {
        super(url, imageUrl, clickReports, displayReports, title, content, installReports, startDownloadReports,
                downloadedReports, openReports, scheme, schemeReports, imageList, isJson, iconUrl, pkg);
    }

    public void setRewardData(List<String> videoEndHtml, List<String> skipReports, List<String> closeReports,
                              List<String> muteReports, List<String> unmuteReports, List<String> rewardReports) {
        this.videoEndHtml = videoEndHtml;
        this.skipReports = skipReports;
        this.closeReports = closeReports;
        this.muteReports = muteReports;
        this.unmuteReports = unmuteReports;
        this.rewardReports = rewardReports;
    }

    public void setCanDismiss(boolean canDismiss) {
        this.canDismiss = canDismiss;
    }

    public void setSkipTime(int skipTime) {
        this.skipTime = skipTime;
    }

    @Override
    public void registerRewardListener(IAdmobileRewardListener listener) {
        this.rewardListener = listener;
    }

    @Override
    public void startRewardVod(Activity activity) {
        // Returns early for a missing or finishing activity, a destroyed ad, or a dialog already
        // built, so repeated calls do not stack dialogs.
        if (activity == null || activity.isFinishing() || destroyed || dialog != null) {
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        // A new view each call, built on this ad's shared tracker, so its progress and completion
        // reach this object's overrides; onDismiss releases it.
        final VideoAdView videoView = createVideoView(activity);
        videoView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                adClick(view);
                if (rewardListener != null) {
                    rewardListener.onAdClick();
                }
            }
        });
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        closeView = new TextView(activity);
        closeView.setTextColor(Color.WHITE);
        // Half-transparent black behind white text; padding is 12 by 4 dp scaled by density, e.g.
        // 24 by 8 px at density 2.
        closeView.setBackgroundColor(0x80000000);
        closeView.setPadding((int) (12 * density), (int) (4 * density), (int) (12 * density), (int) (4 * density));
        closeView.setVisibility(View.GONE);
        closeView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // Closing before completion counts as a skip; after completion it is a plain
                // close. onDismiss sends the close reports in both cases.
                if (!completed) {
                    report(skipReports);
                    if (rewardListener != null) {
                        rewardListener.onVideoSkip();
                    }
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        closeParams.topMargin = (int) (24 * density);
        closeParams.rightMargin = (int) (16 * density);
        root.addView(closeView, closeParams);

        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        // The back key does not dismiss the dialog; the close view is the user's only way out.
        dialog.setCancelable(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // Exposure is counted when the dialog is actually shown, not when it is built.
                adDirectExposure();
                if (rewardListener != null) {
                    rewardListener.onAdExposure();
                }
                // No skip button when skipping is not allowed, when skipTime is negative, or after
                // destroy has nulled the handler.
                if (canDismiss && skipTime >= 0 && handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showCloseView("跳过");
                        }
                    }, skipTime * 1000L);
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Dismissal releases the player and drops any pending skip post before reporting
                // the close. Clearing dialog last lets startRewardVod build a new one.
                videoView.release();
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                report(closeReports);
                if (rewardListener != null) {
                    rewardListener.onAdClose();
                }
                dialog = null;
            }
        });
        dialog.show();
    }

    private void showCloseView(String text) {
        if (closeView != null) {
            closeView.setText(text);
            closeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlayComplete() {
        super.onPlayComplete();
        // The guard keeps reward reports and callbacks to the first completion only.
        if (!completed) {
            completed = true;
            report(rewardReports);
            if (rewardListener != null) {
                rewardListener.onAdReward();
                rewardListener.onVideoCompleted();
            }
        }
        // This sits outside the guard, so every completion shows the close button, now labelled as
        // a close rather than a skip.
        showCloseView("关闭");
    }

    @Override
    public void onPlayError() {
        super.onPlayError();
        if (rewardListener != null) {
            rewardListener.onVideoError();
        }
        // After an error the close button shows at once, so the user can leave without waiting for
        // a completion.
        showCloseView("关闭");
    }

    @Override
    public void destroy() {
        if (dialog != null) {
            // The dismiss listener is removed first, so destroy dismisses the dialog without close
            // reports, onAdClose or a player release.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        rewardListener = null;
        super.destroy();
    }
}
