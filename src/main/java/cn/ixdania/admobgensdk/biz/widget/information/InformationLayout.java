/*
 * RelativeLayout that, when its ratio is positive, forces an exact height of width divided by
 * ratio and ignores the height spec it was given; a ratio of zero or less keeps normal measuring.
 */
package cn.ixdania.admobgensdk.biz.widget.information;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 按宽高比决定高度的容器，比例不大于0时按父布局测量
 */
public class InformationLayout extends RelativeLayout {
    /**
     * 宽 / 高
     */
    public final float ratio;

    public InformationLayout(Context context) {
        // Defaults to a 16:9 ratio.
        this(context, 16f / 9f);
    }

    public InformationLayout(Context context, float ratio) {
        super(context);
        this.ratio = ratio;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Width 900 at ratio 1.5 gives height 600; the int cast drops any fraction.
            int height = (int) (width / ratio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
