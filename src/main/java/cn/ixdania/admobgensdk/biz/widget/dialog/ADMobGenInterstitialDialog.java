/*
 * Builds a full-window, transparent, title-less dialog that centers an ad view in an aspect-ratio
 * box and places a close button above the box's right edge. The box width is a fraction of the
 * screen width, and its height follows from InformationLayout's ratio. The platform logo is added
 * inside the box. Tapping the close button dismisses the dialog, while touches outside it do not.
 */
package cn.ixdania.admobgensdk.biz.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.R;
import cn.ixdania.admobgensdk.ad.AdLogoUtil;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenInterstitialAdListener;
import cn.ixdania.admobgensdk.ad.listener.SingleClickListener;
import cn.ixdania.admobgensdk.biz.widget.information.InformationLayout;

/**
 * 插屏弹窗：广告内容按比例居中（竖屏3:2，横屏16:9），右上角关闭按钮，右下角平台标识
 */
public class ADMobGenInterstitialDialog extends Dialog {
    public ADMobGenInterstitialAdListener listener;

    public ADMobGenInterstitialDialog(Activity activity, boolean landscape, String platform, View content, ADMobGenInterstitialAdListener listener) {
        super(activity);
        this.listener = listener;
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = activity.getResources().getDisplayMetrics().density;
        RelativeLayout root = new RelativeLayout(activity);
        // The ratio is width over height, 16/9 in landscape and 3/2 otherwise, so a 600px-wide box
        // is 337px or 400px tall.
        InformationLayout contentLayout = new InformationLayout(activity, landscape ? 16f / 9f : 3f / 2f);
        // An id is needed so the close button can be positioned relative to this box.
        contentLayout.setId(View.generateViewId());
        contentLayout.addView(content, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the content, so the logo is drawn on top of it.
        AdLogoUtil.addDefaultImageLogo(contentLayout, platform, true, 15);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The box is 60% of the screen width in landscape and 80% in portrait; on a 1080px
        // portrait screen that is 864px wide and 576px tall at 3:2, since InformationLayout
        // replaces the WRAP_CONTENT height.
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams((int) (screenWidth * (landscape ? 0.6f : 0.8f)), ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentParams.topMargin = (int) (30 * density);
        root.addView(contentLayout, contentParams);
        ImageView close = new ImageView(activity);
        close.setImageResource(R.drawable.admobgensdk_admob_close_circle);
        close.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
        // The button is a 24dp square, placed 6dp above the box and flush with its right edge.
        int closeSize = (int) (24 * density);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(closeSize, closeSize);
        closeParams.addRule(RelativeLayout.ABOVE, contentLayout.getId());
        closeParams.addRule(RelativeLayout.ALIGN_RIGHT, contentLayout.getId());
        closeParams.bottomMargin = (int) (6 * density);
        root.addView(close, closeParams);
        setContentView(root);
        // Outside taps do not cancel, but the back key still does because cancelable keeps its
        // default.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background and a MATCH_PARENT layout let the root fill the
            // screen while the activity stays visible behind it.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
