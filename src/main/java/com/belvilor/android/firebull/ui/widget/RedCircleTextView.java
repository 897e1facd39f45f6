/*
 * A text view that can overlay a filled circle near its top. drawRedCircle and cancleRedCircle
 * toggle the circle, and each requests a redraw.
 */
package com.belvilor.android.firebull.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class RedCircleTextView extends AppCompatTextView {

	public boolean isDrawRedCircle = false;
	public Paint mRedPaint;

	public RedCircleTextView(Context context) {
		super(context);
	}

	public RedCircleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void cancleRedCircle() {
		isDrawRedCircle = false;
		invalidate();
	}

	public void drawRedCircle() {
		isDrawRedCircle = true;
		invalidate();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isDrawRedCircle) {
			if(mRedPaint == null){
				mRedPaint = new Paint();
			}
			mRedPaint.setColor(Color.parseColor("#E02020"));
			// Uses integer math on the view size. For width 100 and height 50, the center is (60,
			// 7) and the radius is 5. It is drawn after the text, so it sits on top.
			canvas.drawCircle(getWidth() / 2 + getHeight() / 5, getHeight() / 7, getHeight() / 10, mRedPaint);
		}
	}

}
