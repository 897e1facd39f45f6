package cn.ixdania.admobgensdk.admob.view;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import zalverio.library.ad.model.IAdmNativeAd;
import zalverio.library.ad.model.IAdmNativeVideoAd;

import cn.ixdania.admobgensdk.ad.listener.SingleClickListener;
import cn.ixdania.admobgensdk.ad.reward.IADMobGenAggregateReward;
import cn.ixdania.admobgensdk.biz.widget.reward.ADMobGenAggregateRewardBaseView;
import cn.ixdania.admobgensdk.biz.widget.reward.HScale;
import cn.ixdania.admobgensdk.entity.IADMobGenAggregateRewardAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenAggregateRewardClient;
import cn.ixdania.admobgensdk.entity.IAggregateRewardView;

/**
 * AdMob聚合激励广告：收到广告后全屏展示，点击广告或奖励按钮即为点击，倒计时结束后可以关闭
 */
public class AggregateRewardCustom extends ADMobGenAggregateRewardBaseView implements IADMobGenAggregateReward {
    public static final int COUNT_DOWN = 5000;
    public Activity activity;
    public IAdmNativeAd nativeAd;
    public final String rewardWord;
    public final String buttonWord;
    public IADMobGenAggregateRewardClient client;
    public IADMobGenAggregateRewardAdCallBack callBack;
    public Dialog dialog;
    public boolean exposed;

    /**
     * @param isSplash 为true时图片按开屏比例铺满，否则按16:9
     */
    public AggregateRewardCustom(Activity activity, IAdmNativeAd nativeAd, String rewardWord, String buttonWord, boolean isSplash,
                                 IADMobGenAggregateRewardClient client, IADMobGenAggregateRewardAdCallBack callBack) {
        super(activity, isSplash ? HScale.SCALE_SPLASH : HScale.SCALE_NORMAL, "AdMob");
        this.activity = activity;
        this.nativeAd = nativeAd;
        this.rewardWord = rewardWord;
        this.buttonWord = buttonWord;
        this.client = client;
        this.callBack = callBack;
        setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                click(v);
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    private void show() {
        if (activity == null || activity.isFinishing() || nativeAd == null || dialog != null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        render();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.BLACK);
        final TextView closeView = new TextView(activity);
        closeView.setTextColor(Color.WHITE);
        closeView.setGravity(Gravity.RIGHT);
        closeView.setPadding(0, (int) (16 * density), (int) (16 * density), (int) (8 * density));
        root.addView(closeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(this, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        TextView hintView = new TextView(activity);
        hintView.setText(rewardWord);
        hintView.setTextColor(0xffcccccc);
        hintView.setGravity(Gravity.CENTER);
        root.addView(hintView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView button = new TextView(activity);
        button.setText(buttonWord);
        button.setTextColor(Color.WHITE);
        button.setTextSize(16);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(0xFFD33F57);
        button.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                click(v);
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((int) (240 * density), (int) (44 * density));
        buttonParams.topMargin = (int) (12 * density);
        buttonParams.bottomMargin = (int) (32 * density);
        root.addView(button, buttonParams);
        closeView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (closeView.isEnabled() && dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        closeView.setEnabled(false);
        setCountDownListener(new IAggregateRewardView.AggregateRewardCountDownListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                closeView.setText(Math.round(millisUntilFinished / 1000f) + "s");
            }

            @Override
            public void onFinish() {
                closeView.setText("关闭");
                closeView.setEnabled(true);
            }
        });
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialog = null;
                if (callBack != null) {
                    callBack.onADClose(AggregateRewardCustom.this);
                }
            }
        });
        dialog.show();
        startCountDown(COUNT_DOWN);
    }

    private void click(View view) {
        if (nativeAd != null) {
            nativeAd.adClick(view);
            if (callBack != null) {
                callBack.onADClick(this);
            }
        }
    }

    @Override
    public void exposureImp() {
        if (!exposed && nativeAd != null) {
            exposed = true;
            nativeAd.adExposure(this);
            if (callBack != null) {
                callBack.onADExposure(this);
            }
        }
    }

    @Override
    public View getCustomView() {
        return null;
    }

    @Override
    public View getCustomImageVideoView() {
        if (nativeAd instanceof IAdmNativeVideoAd && activity != null) {
            return ((IAdmNativeVideoAd) nativeAd).getAdView(activity);
        }
        return null;
    }

    @Override
    public String getImage() {
        return nativeAd == null ? null : nativeAd.getImageUrl();
    }

    @Override
    public String getTitle() {
        return nativeAd == null ? "" : nativeAd.getTitle();
    }

    @Override
    public String getDesc() {
        return nativeAd == null ? "" : nativeAd.getContent();
    }

    @Override
    public void release() {
        super.release();
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        callBack = null;
        client = null;
        activity = null;
    }
}
