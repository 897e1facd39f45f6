/*
 * Builds a full-screen black video ad view with an optional bottom info panel and whole-view
 * clicks. initVideoData moves the given video into a reused container and, unless isDrawNoView,
 * adds a title, source row and detail button along the bottom. Every click on the view goes to
 * onClickImp. Exposure is tracked separately: render registers this view with an ExposureCheck and
 * checks at once, and each view change checks again. The first passing check unregisters the
 * listener and calls onExposureImp; detaching also unregisters, and only render registers again
 * here.
 */
package cn.ixdania.admobgensdk.biz.widget.drawvod;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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
import cn.ixdania.admobgensdk.ad.listener.SingleClickListener;
import cn.ixdania.admobgensdk.biz.render.PlatformLogos;
import cn.ixdania.admobgensdk.biz.widget.information.InformationLayout;

/**
 * 开屏视频默认渲染View
 */
public abstract class ADMobGenDrawVodCustomBase extends RelativeLayout {

    /**
     * Left and right padding of the info panel, 16dp in pixels; the cast truncates, so at density
     * 1.5 it is 24px.
     */
    public final int padding;
    /**
     * Top and bottom padding of the info panel, 48dp; at density 2 it is 96px.
     */
    public final int paddingBottomVideo;
    /**
     * Created on the first non-null video and reused by every later initVideoData call.
     */
    public InformationLayout videoParent;//视频容器
    /**
     * Stays null unless addInfoView has run, which needs isDrawNoView false.
     */
    public TextView clickView;//详情按钮

    public ExposureCheck exposureCheck;

    public ADMobGenDrawVodCustomBase(Context context) {
        super(context);
        // Minimum visible size handed to ExposureCheck, 30dp both ways; at density 3 that is 90px.
        int exposureSize = (int) (30 * getResources().getDisplayMetrics().density);
        padding = (int) (16 * getResources().getDisplayMetrics().density);
        paddingBottomVideo = (int) (48 * getResources().getDisplayMetrics().density);

        // Every view-change notification from ExposureCheck ends up in checkExposure.
        exposureCheck = new ExposureCheck(exposureSize, exposureSize, new ExposureCheck.ExposureCheckListener() {
            @Override
            public void onExposureCheck() {
                checkExposure();
            }
        });
        setBackgroundColor(Color.BLACK);
    }

    //检测广告曝光
    private void checkExposure() {
        if (exposureCheck == null) {
            return;
        }
        // The listener is removed before onExposureImp, so later change events do not report
        // again.
        if (exposureCheck.checkExposure(this)) {
            exposureCheck.removeViewChangedListener(this);
            onExposureImp();
        }
    }

    //释放曝光工具类
    private void removeExposureListener() {
        if (exposureCheck != null) {
            exposureCheck.removeViewChangedListener(this);
        }
    }

    /**
     * Returns null when the info panel was skipped or initVideoData has not run.
     */
    public TextView getClickView() {
        return clickView;
    }

    public InformationLayout getVideoParent() {
        return videoParent;
    }

    /**
     * @param title        视频标题
     * @param desc         视频描述
     * @param from         广告来源
     * @param isSplashVod  是否是开屏逻辑
     * @param isDrawNoView 是否不显示底部View
     */
    public void initVideoData(View videoView, String title, String desc, String from, boolean isSplashVod, boolean isDrawNoView) {
        //1.视频
        //获取视频widget并添加到当前根布局
        addVideoView(videoView, from, isSplashVod);

        //2.详情按钮和标题，描述
        if (!isDrawNoView) {
            //创建底部区域
            addInfoView(title, desc, from);
        }


        //3.整个View点击事件
        setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The whole view stays clickable even when videoView is null or the info panel is
                // skipped.
                onClickImp();
            }
        });
    }

    //点击回调
    public abstract void onClickImp();

    //曝光回调
    public abstract void onExposureImp();

    @Override
    public void onDetachedFromWindow() {
        // Unregistering before super stops ExposureCheck from calling back into a view that is
        // leaving the window.
        removeExposureListener();
        super.onDetachedFromWindow();
    }

    /**
     * This listens for layout or scroll changes, then checks once right away in case the view is
     * already visible.
     */
    public void render() {
        if (exposureCheck != null) {
            exposureCheck.addViewChangedListener(this);
        }
        checkExposure();
    }

    /**
     * 添加视频布局
     */
    private void addVideoView(View videoView, String from, boolean isSplashVod) {
        if (videoView != null) {
            // A View can have only one parent, and addView throws if it already has one, so the
            // video leaves any earlier parent first.
            ViewGroup parentView = (ViewGroup) videoView.getParent();
            if (parentView != null) {
                parentView.removeView(videoView);
            }

            // On later calls the existing container is detached from its old parent and emptied,
            // so only the new video remains in it.
            if (videoParent == null) {
                // Splash videos pass -1f as the InformationLayout argument; every other video
                // passes 16/9, about 1.78.
                videoParent = new InformationLayout(getContext(), isSplashVod ? -1f : (16f / 9f));
                // The fixed id lets the mask below use ALIGN_BOTTOM against the container.
                videoParent.setId(R.id.admobgensdk_video_id);
            } else if (videoParent.getParent() != null) {
                ((ViewGroup) videoParent.getParent()).removeView(videoParent);
            }

            videoParent.removeAllViews();
            videoParent.addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            LayoutParams videoLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            videoLayout.addRule(CENTER_IN_PARENT);
            // The video goes in before the mask and the info panel, so both are drawn on top of
            // it.
            addView(videoParent, videoLayout);

            // Only for the source "toutiao": a black strip 3dp tall covers the bottom edge of the
            // video container. At density 1.5 its height truncates from 4.5 to 4px.
            if ("toutiao".equals(from)) {
                View bottomMask = new View(getContext());
                bottomMask.setBackgroundColor(Color.BLACK);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (3.0f * getResources().getDisplayMetrics().density));
                params.addRule(ALIGN_BOTTOM, videoParent.getId());
                addView(bottomMask, params);
            }
        }
    }


    private void addInfoView(String title, String desc, String from) {
        LinearLayout parent = new LinearLayout(getContext());
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setPadding(padding, paddingBottomVideo, padding, paddingBottomVideo);
        parent.setBackgroundResource(R.drawable.admobgensdk_shape_00000000_50000000);
        parent.addView(createTitleView(title), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams sourceParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        sourceParams.topMargin = (int) (10 * getResources().getDisplayMetrics().density);
        parent.addView(createSourceView(desc, from), sourceParams);
        clickView = createDetailButton();
        // The button is fixed at 182dp by 36dp with 24dp above it; at density 2 that is 364 by
        // 72px with a 48px margin.
        LinearLayout.LayoutParams detailBtnParams = new LinearLayout.LayoutParams((int) (182f * getResources().getDisplayMetrics().density), (int) (36 * getResources().getDisplayMetrics().density));
        detailBtnParams.topMargin = (int) (24 * getResources().getDisplayMetrics().density);
        parent.addView(clickView, detailBtnParams);
        LayoutParams parentParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The panel is pinned to the bottom and wraps its content, so it overlaps the video
        // instead of pushing it up.
        parentParam.addRule(ALIGN_PARENT_BOTTOM);
        addView(parent, parentParam);
    }

    private TextView createDetailButton() {
        TextView pushButton = new TextView(getContext());
        pushButton.setTextColor(Color.WHITE);
        pushButton.setTextSize(14);
        pushButton.setGravity(Gravity.CENTER);
        pushButton.setBackgroundColor(0xFFD33F57);
        pushButton.setText("查看详情");
        return pushButton;
    }

    private View createTitleView(String s) {
        TextView title = new TextView(getContext());
        title.setTextColor(Color.WHITE);
        title.setTextSize(14);
        // Titles longer than two lines end with an ellipsis.
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setText(s);
        return title;
    }

    /**
     * The row holds the platform icon, the ad text label and the description, in that order. The
     * description takes the leftover width through weight 1.
     */
    private View createSourceView(String source, String from) {
        LinearLayout parent = new LinearLayout(getContext());
        parent.setOrientation(LinearLayout.HORIZONTAL);
        parent.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The icon depends only on the from string, resolved through PlatformLogos.
        icon.setImageResource(PlatformLogos.getIconOnlyResId(from));
        int imageSize = (int) (18 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageSize, imageSize);
        TextView logoView = AdLogoUtil.getDefaultTextLogo(getContext());
        logoView.setBackgroundColor(0x75CCCCCC);
        LinearLayout.LayoutParams logoViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 8dp goes on each side of the label, and the same value is reused as the description's
        // right margin.
        logoViewParams.leftMargin = (int) (8 * getResources().getDisplayMetrics().density);
        logoViewParams.rightMargin = logoViewParams.leftMargin;
        TextView sourceText = new TextView(getContext());
        sourceText.setTextColor(Color.WHITE);
        sourceText.setTextSize(12);
        sourceText.setMaxLines(1);
        sourceText.setEllipsize(TextUtils.TruncateAt.END);
        sourceText.setText(source);
        LinearLayout.LayoutParams sourceParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        sourceParams.weight = 1f;
        sourceParams.rightMargin = logoViewParams.leftMargin;
        parent.addView(icon, imageParams);
        parent.addView(logoView, logoViewParams);
        parent.addView(sourceText, sourceParams);
        return parent;
    }

}
