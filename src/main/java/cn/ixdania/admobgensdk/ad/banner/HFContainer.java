/*
 * A relative layout that keeps the full width it is given but takes its height at a 640:100 ratio
 * from the smallest width seen so far, capped by maxWidth.
 */
package cn.ixdania.admobgensdk.ad.banner;

import android.content.Context;
import android.widget.RelativeLayout;

public class HFContainer extends RelativeLayout {

    public int maxWidth = 0;

    public HFContainer(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth();
        int widthExact = width;
        width = maxWidth != 0 ? Math.min(width, maxWidth) : width;
        // 宽高比 640:100
        int height = width * 100 / 640;
        int widthSpec = MeasureSpec.makeMeasureSpec(widthExact, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // Once set, maxWidth only shrinks. For example, a first 1080 px pass gives height 168 and
        // maxWidth 1080; a later 1200 px pass stays 1200 wide and 168 high.
        maxWidth = maxWidth != 0 ? Math.min(widthExact, maxWidth) : widthExact;
        super.onMeasure(widthSpec, heightSpec);
    }
}
