/*
 * A RelativeLayout that hosts a native ad view plus at most one close button pinned to its right
 * edge. addCloseButton picks the icon, size and padding from the ad type and passes them to
 * layoutCloseButton. layoutCloseButton replaces any earlier button, works out its margins from the
 * style config and adds it hidden. showCloseButton later makes it visible. Sizes are given in dp
 * and scaled by screen density.
 */
package cn.ixdania.admobgensdk.biz.information;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.R;
import cn.ixdania.admobgensdk.entity.InformationAdStyle;

public class InformationCloseLayout extends RelativeLayout {

    public ImageView closeButton;

    public InformationCloseLayout(Context context) {
        super(context);
    }

    public void addCloseButton(int adType, View adView, InformationAdStyle configStyle, View.OnClickListener listener) {
        //获得屏幕密度
        float density = this.getResources().getDisplayMetrics().density;
        // Example at density 2: types 4, 5 and 6 get a 40 px button with no padding and no bottom
        // alignment. Type 12 gets a 32 px button with 4 px padding, also unaligned. Every other
        // type gets the same 32 px button, aligned to the ad view's bottom.
        switch (adType) {
            case 4:
            case 5:
            case 6:
                int size = (int) (20f * density);
                layoutCloseButton(null, configStyle, size, 0, R.drawable.admobgensdk_admob_close, listener);
                break;
            case 12:
                int size2 = (int) (16.0F * density);
                int padding2 = (int) (2.0F * density);
                layoutCloseButton(null, configStyle, size2, padding2, R.drawable.admobgensdk_admob_close2, listener);
                break;
            default:
                int size3 = (int) (16.0F * density);
                int padding3 = (int) (2.0F * density);
                layoutCloseButton(adView, configStyle, size3, padding3, R.drawable.admobgensdk_admob_close2, listener);
                break;
        }
    }

    private void layoutCloseButton(View adView, InformationAdStyle configStyle, int size, int padding, int imageResId, View.OnClickListener listener) {
        try {
            // Removing the old button first keeps repeated binds from stacking several buttons.
            if(closeButton != null){
                removeView(closeButton);
            }
            closeButton = new ImageView(getContext());
            // The button starts hidden and is only shown by showCloseButton.
            closeButton.setVisibility(View.GONE);
            closeButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
            closeButton.setImageResource(imageResId);
            closeButton.setPadding(padding, padding, padding, padding);
            closeButton.setOnClickListener(listener);
            float density = this.getResources().getDisplayMetrics().density;
            LayoutParams params = new LayoutParams(size, size);
            int pt = 0;
            if (configStyle != null) {
                pt = configStyle.getPaddingTop();
            }
            params.topMargin = computeMargin(pt, density);
            int pr = 0;
            if (configStyle != null) {
                pr = configStyle.getPaddingRight();
            }
            params.rightMargin = computeMargin(pr, density);
            // With no vertical rule the button sits at the top, offset by topMargin; the
            // ALIGN_BOTTOM rule below moves it to the ad view's bottom edge instead.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The null and -1 checks mean types 4, 5, 6 and 12, which pass a null view, never get
            // bottom alignment.
            if (adView != null && adView.getId() != -1) {
                params.addRule(RelativeLayout.ALIGN_BOTTOM, adView.getId());
                int tm = 0;
                if (configStyle != null) {
                    tm = configStyle.getTitleMarginBottom();
                }
                params.bottomMargin = computeMargin(tm, density);
            }
            addView(closeButton, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int computeMargin(int value, float density) {
        // Converts a dp value to px but never returns less than 10 dp. At density 3, a config
        // value of 2 gives max(30, 6) = 30 px, and a value of 15 gives 45 px.
        return (int) Math.max((int) (10f * density), value * density);
    }

    public void showCloseButton() {
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }
}
