package cn.ixdania.admobgensdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixdania.admobgensdk.biz.render.PlatformLogos;

/**
 * 广告上的默认跳过按钮、“广告”文字标记和平台标识
 */
public class AdLogoUtil {

    /**
     * 右上角的跳过按钮
     */
    public static TextView getDefaultJumpView(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView jumpView = new TextView(context);
        jumpView.setText("跳过");
        jumpView.setTextColor(Color.WHITE);
        jumpView.setTextSize(13);
        jumpView.setGravity(Gravity.CENTER);
        jumpView.setPadding((int) (12 * density), (int) (4 * density), (int) (12 * density), (int) (4 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x80000000);
        background.setCornerRadius(14 * density);
        jumpView.setBackground(background);
        return jumpView;
    }

    /**
     * 跳过按钮在容器右上角；沉浸式时再让出状态栏的高度
     */
    public static ViewGroup.LayoutParams getDefaultJumpViewLayoutParams(Context context, boolean immersive) {
        float density = context.getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.rightMargin = (int) (16 * density);
        params.topMargin = (int) (16 * density) + (immersive ? getStatusBarHeight(context) : 0);
        return params;
    }

    /**
     * “广告”文字标记
     */
    public static TextView getDefaultTextLogo(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView logoView = new TextView(context);
        logoView.setText("广告");
        logoView.setTextColor(Color.WHITE);
        logoView.setTextSize(10);
        logoView.setGravity(Gravity.CENTER);
        logoView.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        return logoView;
    }

    /**
     * 在容器角上叠加平台标识图片
     *
     * @param bottom 为true时放在右下角，否则放在左上角
     * @param height 标识高度，单位dp
     */
    public static void addDefaultImageLogo(ViewGroup parent, String platform, boolean bottom, int height) {
        if (parent == null) {
            return;
        }
        Context context = parent.getContext();
        int size = (int) (height * context.getResources().getDisplayMetrics().density);
        ImageView logo = new ImageView(context);
        logo.setScaleType(ImageView.ScaleType.FIT_END);
        logo.setAdjustViewBounds(true);
        logo.setImageResource(PlatformLogos.getLogoResId(platform));
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size);
            params.addRule(bottom ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(bottom ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
            parent.addView(logo, params);
        } else if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size,
                    bottom ? Gravity.BOTTOM | Gravity.RIGHT : Gravity.TOP | Gravity.LEFT);
            parent.addView(logo, params);
        } else {
            parent.addView(logo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size));
        }
    }

    private static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
