/*
 * Paints a solid colour only in the four corners outside a rounded rectangle that fills the view,
 * giving a corner mask that can sit over other content. Corner radii are fixed at construction,
 * while onDraw rebuilds the shape from the current size on each draw.
 */
package cn.ixdania.admobgensdk.biz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;


public class RoundCornerView extends View {

    public final PorterDuffXfermode xfermode;
    public final float radii[];
    public final RectF rect;
    public final Path path;
    public Paint paint = new Paint();

    public RoundCornerView(Context context, int color, int leftTopRadius,
                           int rightTopRadius, int rightBottomRadius, int leftBottomRadius) {
        super(context);
        paint.setColor(color);
        paint.setAntiAlias(true);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        // Eight values, an x and y radius per corner in the order top-left, top-right,
        // bottom-right, bottom-left that Path.addRoundRect expects; every -1 placeholder is
        // overwritten below.
        float r[] = new float[] { -1, -1, -1, -1, -1, -1, -1, -1 };

        radii = r;

        rect = new RectF(0, 0, 0, 0);
        path = new Path();
        r[0] = r[1] = leftTopRadius;

        r[2] = r[3] = rightTopRadius;

        r[4] = r[5] = rightBottomRadius;

        r[6] = r[7] = leftBottomRadius;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Fill the whole view, then clear a rounded rect so only the corners stay painted
        final int sc = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawRect(0, 0, width, height, paint);
        // CLEAR is drawn inside the offscreen layer from saveLayer, so it erases only the fill
        // just drawn, not whatever lies beneath the view.
        paint.setXfermode(xfermode);
        rect.set(0, 0, width, height);
        path.reset();
        path.addRoundRect(rect, radii, Path.Direction.CCW);
        canvas.drawPath(path, paint);
        // Reset so the next onDraw's full-rect fill paints normally instead of clearing.
        paint.setXfermode(null);
        canvas.restoreToCount(sc);
    }
}
