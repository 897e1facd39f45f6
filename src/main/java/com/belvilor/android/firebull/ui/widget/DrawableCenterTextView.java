/*
 * Text view that centers a left compound drawable together with its text. Before normal drawing,
 * it shifts the canvas by half the space that the text, drawable and padding leave unused.
 */
package com.belvilor.android.firebull.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableCenterTextView extends TextView {
    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawables[] = getCompoundDrawables();
        // Only the left drawable, at index 0, is considered. Without one, drawing proceeds
        // unshifted.
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            if (drawableLeft != null) {
                //计算TextView内容的宽度
                float textWidth = getPaint().measureText(getText().toString());
                //获取drawableLeft距离文字的padding
                int drawablePadding = getCompoundDrawablePadding();
                //获取drawableLeft的宽度
                int drawableWidth = drawableLeft.getIntrinsicWidth();
                //文字和图片混合后的宽度
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                // Example: a width of 300, text width 100, drawable 40 and padding 10 give a body
                // of 150, so the canvas shifts right by (300 − 150) / 2 = 75.
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
                //平移画布二分之一的（textView宽 - 内容宽）
            }
        }
        super.onDraw(canvas);
    }
}
