/*
 * Lays out a vertical feed-ad card in code from a platform ad view and an InformationAdStyle.
 * initNativeView clears old children and applies background and padding. It then adds an optional
 * description and a 16:9 media box holding the ad view; for text styles it also adds a bottom row
 * with icon, ad label and title. Style sizes are converted with the display density, and colors
 * fall back to defaults when parsing fails. release empties the media box and the card, which
 * detaches the platform view.
 */
package cn.ixdania.admobgensdk.biz.widget.information;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixdania.admobgensdk.ad.AdLogoUtil;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.entity.IImageLoader;
import cn.ixdania.admobgensdk.entity.InformationAdStyle;

/**
 * 原生（视频）信息流的渲染视图：描述、16:9的广告视图、底部的图标、广告标记和标题
 */
public class ADMobGenNativeInformationView extends LinearLayout {
    /**
     * Recreated on each initNativeView call and set to null by release.
     */
    public InformationLayout mediaLayout;

    public ADMobGenNativeInformationView(Context context) {
        super(context);
        setId(View.generateViewId());
        setOrientation(VERTICAL);
    }

    /**
     * @param adType   信息流样式类型，5、6为纯图片样式，不显示文字
     * @param adView   平台返回的广告视图
     * @param imageUrl 底部图标
     */
    public void initNativeView(int adType, View adView, String imageUrl, String platform, String title, String desc, InformationAdStyle style) {
        // Clearing first lets the method be called again for a new ad without stacking children.
        removeAllViews();
        if (style == null) {
            // A null style is replaced with a new InformationAdStyle, whose values then drive
            // every size and color below.
            style = new InformationAdStyle();
        }
        float density = getResources().getDisplayMetrics().density;
        setBackgroundColor(parseColor(style.getBackground(), Color.WHITE));
        setPadding(dp(style.getPaddingLeft(), density), dp(style.getPaddingTop(), density),
                dp(style.getPaddingRight(), density), dp(style.getPaddingBottom(), density));
        // Types 5 and 6 skip the description and the bottom row, and put the platform logo on the
        // media box instead.
        boolean onlyImage = adType == 5 || adType == 6;
        // A null or empty description adds no view, so the media box becomes the first child.
        if (!onlyImage && !TextUtils.isEmpty(desc)) {
            TextView descView = new TextView(getContext());
            descView.setText(desc);
            descView.setTextColor(parseColor(style.getDesColor(), Color.DKGRAY));
            // Font sizes are applied in sp, while margins and padding go through dp().
            descView.setTextSize(style.getDesFontSize());
            // Max lines is clamped to at least 1, so a style value of 0 or less still shows one
            // line.
            descView.setMaxLines(Math.max(1, style.getDesMaxLine()));
            descView.setEllipsize(TextUtils.TruncateAt.END);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = dp(style.getDesMarginBottom(), density);
            addView(descView, params);
        }
        // The default 16:9 ratio sizes the media box from the card's width.
        mediaLayout = new InformationLayout(getContext());
        if (adView != null) {
            // A view can have only one parent, so the ad view is detached first; addView would
            // otherwise throw IllegalStateException.
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }
            mediaLayout.addView(adView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // InformationLayout overrides the WRAP_CONTENT height with an exact one, so a 720px-wide
        // box gets 405px.
        addView(mediaLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (onlyImage) {
            AdLogoUtil.addDefaultImageLogo(mediaLayout, platform, true, 15);
            // Image-only styles stop here, with no bottom row.
            return;
        }
        LinearLayout bottom = new LinearLayout(getContext());
        bottom.setOrientation(HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageView icon = new ImageView(getContext());
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Without an image loader the icon stays blank but still takes its slot.
            IImageLoader loader = ADMobGenSDK.instance().getImageLoader();
            if (loader != null) {
                loader.loadImage(getContext(), imageUrl, icon);
            }
            // An 18dp square icon with a 5dp gap, which is 54px and 15px at density 3.
            LayoutParams iconParams = new LayoutParams(dp(18, density), dp(18, density));
            iconParams.rightMargin = dp(5, density);
            bottom.addView(icon, iconParams);
        }
        TextView adText = AdLogoUtil.getDefaultTextLogo(getContext());
        // Style colors override the defaults that getDefaultTextLogo sets.
        adText.setTextColor(parseColor(style.getAdTextColor(), Color.WHITE));
        adText.setBackgroundColor(parseColor(style.getAdTextBackground(), Color.LTGRAY));
        adText.setTextSize(style.getAdTextFontSize());
        bottom.addView(adText);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextColor(parseColor(style.getTitleColor(), Color.GRAY));
        titleView.setTextSize(style.getTitleFontSize());
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Zero width with weight 1 gives the title all remaining row space, so a long title ends
        // in an ellipsis instead of pushing the other views out.
        LayoutParams titleParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        titleParams.leftMargin = dp(5, density);
        bottom.addView(titleView, titleParams);
        LayoutParams bottomParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomParams.topMargin = dp(style.getTitleMarginTop(), density);
        bottomParams.rightMargin = dp(style.getTitleMarginRight(), density);
        addView(bottom, bottomParams);
    }

    public void release() {
        // Emptying the media box first detaches the platform ad view, so it can be added to
        // another parent later.
        if (mediaLayout != null) {
            mediaLayout.removeAllViews();
            mediaLayout = null;
        }
        removeAllViews();
    }

    /**
     * Truncates instead of rounding: 5dp at density 2.75 is 13.75, which gives 13px.
     */
    private static int dp(int value, float density) {
        return (int) (value * density);
    }

    private static int parseColor(String color, int defaultColor) {
        try {
            // Any exception from parsing, including for null or malformed text, yields the default
            // color.
            return Color.parseColor(color);
        } catch (Exception e) {
            return defaultColor;
        }
    }
}
