/*
 * An ImageView whose picture is clipped to a rounded rectangle inside the padding, with corners of
 * 5dp, by clipping the canvas before the normal image drawing.
 */
package com.belvilor.android.firebull.ui.widget.roundimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An ImageView drawn with rounded corners (cover pictures of cards); the corner radius is 5dp.
 */
public class RoundedImageView extends ImageView {

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private float mCornerRadius;

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mCornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no size there is nothing to clip, so the image is drawn as usual.
        if (getWidth() <= 0 || getHeight() <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The rectangle follows the padding, so the corners round the drawn picture and not the
        // padded edge.
        mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        // The clip is saved and restored around super.onDraw, so only the image is clipped and the
        // canvas is left as it came in.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
