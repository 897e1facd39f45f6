/*
 * Base for reward ad views: render builds the content once and inserts it as the first child. That
 * content is either a subclass's own view or media scaled by HScale, and in SCALE_NORMAL it is
 * wrapped in a card with a description, an ad mark and a title. An ExposureCheck attached to this
 * view calls exposureImp when its check passes. startCountDown drives a CountDownTimer whose
 * callbacks go to the listener set by setCountDownListener, and release drops that listener and
 * cancels the timer.
 */
package cn.ixdania.admobgensdk.biz.widget.reward;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixdania.admobgensdk.R;
import cn.ixdania.admobgensdk.ad.AdLogoUtil;
import cn.ixdania.admobgensdk.ad.exposure.ExposureCheck;
import cn.ixdania.admobgensdk.biz.widget.information.InformationLayout;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.entity.IAggregateRewardView;
import cn.ixdania.admobgensdk.entity.IImageLoader;

public abstract class ADMobGenAggregateRewardBaseView extends RelativeLayout {
    public final HScale scale;
    public final String platform;
    public boolean rendered;

    public CountDownTimer countDownTimer;
    public IAggregateRewardView.AggregateRewardCountDownListener countDownListener;

    /**
     * The field is assigned only after the ExposureCheck constructor returns, so the null check
     * covers a callback arriving before then.
     */
    public ExposureCheck exposureCheck = new ExposureCheck(new ExposureCheck.ExposureCheckListener() {
        @Override
        public void onExposureCheck() {
            if (exposureCheck != null && exposureCheck.checkExposure(ADMobGenAggregateRewardBaseView.this)) {
                exposureImp();
            }
        }
    });

    public ADMobGenAggregateRewardBaseView(Context context, HScale scale, String platform) {
        super(context);
        this.scale = scale;
        this.platform = platform;
        // Field initializers run before this body; this sets zero delay, turns off the focus check
        // and registers this view for change events.
        if (this.exposureCheck != null) {
            this.exposureCheck.setDelayTime(0L);
            this.exposureCheck.setCheckFouces(false);
            this.exposureCheck.addViewChangedListener(this);
        }
    }

    /**
     * The listener is cleared before cancelling, so no tick or finish can reach the old listener
     * after release.
     */
    public void release() {
        countDownListener = null;
        cancelCountDown();
    }

    public void render() {
        // The rendered flag makes render one-shot; later calls do nothing even if the content
        // getters would now return different data.
        if (!rendered) {
            rendered = true;
            View child = getCustomView();
            // A full custom view from the subclass wins; otherwise a custom media view is used,
            // else a ScaleImageView loaded from getImage().
            if (child == null) {
                View customView = getCustomImageVideoView();
                // Splash uses the media alone; with ratio 0 the image is as tall as it is offered,
                // but at least 1.5 times its width.
                if (HScale.SCALE_SPLASH == scale) { // 闪屏
                    child = customView != null ? customView : new ScaleImageView(getContext(), scale.getHScale(), getImage());
                } else if (HScale.SCALE_NORMAL == scale) { // 普通16:9
                    // 广告图片
                    View image = customView != null ? customView : new ScaleImageView(getContext(), scale.getHScale(), getImage());
                    // 16:9 比例
                    InformationLayout informationLayout = new InformationLayout(getContext());
                    informationLayout.addView(image);
                    // 添加广告来源显示
                    AdLogoUtil.addDefaultImageLogo(informationLayout, platform, false, 15);
                    // 整体布局
                    LinearLayout layout = new LinearLayout(getContext());
                    // For SCALE_NORMAL the vertical card is what gets added, with the media and
                    // platform logo inside the InformationLayout.
                    child = layout;
                    // 基础布局
                    float density = getResources().getDisplayMetrics().density;
                    layout.setBackgroundColor(0x18ffffff);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.addView(informationLayout);
                    layout.addView(createDescView(density));
                    layout.addView(createBottomBar(density));
                }
            }
            // Index 0 places the content beneath any children already present.
            addView(child, 0);
        }
    }

    /**
     * 倒计时监听
     */
    public void setCountDownListener(IAggregateRewardView.AggregateRewardCountDownListener countDownListener) {
        this.countDownListener = countDownListener;
    }

    /**
     * time is in milliseconds and ticks are requested every 500 ms; a running timer is cancelled
     * first so only one counts down. Example: startCountDown(3000) reports the remaining time
     * about every half second, then onFinish after about 3 s.
     */
    public void startCountDown(int time) {
        cancelCountDown();
        countDownTimer = new CountDownTimer(time, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The listener is read on every tick, so setting or clearing it mid-countdown
                // takes effect at once.
                if (countDownListener != null) {
                    countDownListener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (countDownListener != null) {
                    countDownListener.onFinish();
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Invoked from the exposure check callback whenever checkExposure passes for this view.
     */
    public abstract void exposureImp();

    /**
     * Return a non-null view to replace the whole default layout; null keeps the default.
     */
    public abstract View getCustomView();

    /**
     * Optional media view used in place of the ScaleImageView, in both scales.
     */
    public abstract View getCustomImageVideoView();

    public abstract String getImage();

    public abstract String getTitle();

    public abstract String getDesc();

    private TextView createDescView(float density) {
        TextView descView = new TextView(getContext());
        descView.setText(getDesc());
        descView.setTextSize(14f);
        descView.setTextColor(Color.WHITE);
        // Padding is given in dp and multiplied by the screen density: at density 3, 16 dp becomes
        // 48 px.
        descView.setPadding((int) (16 * density), (int) (8 * density), (int) (16 * density), 0);
        return descView;
    }

    private View createBottomBar(float density) {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        // rowSpacing is also passed as the title's left margin, so the gap after the ad mark
        // equals the bar's top padding.
        int rowSpacing = (int) (5 * density);
        int space = (int) (16 * density);
        bar.setPadding(space,
                rowSpacing,
                space,
                (int) (8 * density));
        // 广告标记
        TextView logoView = AdLogoUtil.getDefaultTextLogo(getContext());
        logoView.setPadding((int) (3 * density), (int) (1 * density), (int) (3 * density), (int) (1 * density));
        logoView.setTextSize(11f);
        logoView.setTextColor(0xffeeeeee);
        logoView.setBackgroundResource(R.drawable.admobgensdk_shape_2bffffff_stroke);
        logoView.setGravity(Gravity.CENTER);
        bar.addView(logoView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 标题
        bar.addView(createTitleView(rowSpacing));
        return bar;
    }

    private TextView createTitleView(int space) {
        TextView titleView = new TextView(getContext());
        titleView.setText(getTitle());
        titleView.setTextSize(12f);
        titleView.setTextColor(0xff999999);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = space;
        titleView.setLayoutParams(lp);
        return titleView;
    }

    /**
     * Nulling the field makes repeated calls from startCountDown and release harmless.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Image view whose height follows its own width by a fixed ratio, loading its picture through
     * the SDK image loader when one is set.
     */
    private static class ScaleImageView extends ImageView {
        public final float scaleRatio;

        public ScaleImageView(Context context, float ratio, String url) {
            super(context);
            this.scaleRatio = ratio;
            // Exceptions from the loader are caught and printed, so a failing load leaves an empty
            // image instead of breaking render.
            try {
                setScaleType(ScaleType.CENTER_CROP);
                IImageLoader loader = ADMobGenSDK.instance().getImageLoader();
                if (loader != null && url != null) {
                    loader.loadImage(getContext(), url, this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
            // Despite its name, this first holds the measured width, which becomes the exact width
            // spec.
            int height = getMeasuredWidth();
            int widthSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            // Example: width 1080 with ratio 0.5625 gives height 607; with ratio 0 and an offered
            // height of 1920 it gives max(1920, 1620) = 1920.
            height = scaleRatio == 0 ? Math.max(getMeasuredHeight(), (int) (height * 1.5f)) : (int) (height * scaleRatio);
            int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            super.onMeasure(widthSpec, heightSpec);
        }
    }
}
