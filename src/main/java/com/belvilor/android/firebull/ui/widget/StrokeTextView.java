/*
 * Draws text with an outline by pairing this view with an inner TextView that is never added to
 * the view hierarchy and whose paint strokes the glyphs. onDraw paints the inner view first and
 * then the normal fill on top. The matching overrides copy text, measure specs, layout bounds,
 * layout params and visibility to the inner view, so both render the same string in the same box.
 */
package com.belvilor.android.firebull.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.firebull.R;

public class StrokeTextView extends TextView {
    public TextView innerTextView;

    public StrokeTextView(Context context) {
        super(context);
        innerTextView = new TextView(context);

        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innerTextView = new TextView(context, attrs);

        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        innerTextView = new TextView(context, attrs, defStyle);

        init();
    }

    public void init() {
    	TextPaint tp1 = innerTextView.getPaint();
        // A 4-pixel stroke in the blue_normal color. Gravity is copied only here, so later
        // setGravity calls on this view are not mirrored.
        tp1.setStrokeWidth(4);
        tp1.setStyle(Paint.Style.STROKE);
        innerTextView.setTextColor(getResources().getColor(R.color.blue_normal));
        innerTextView.setGravity(getGravity());
    }

    @Override
    public void onDraw(Canvas canvas) {
        innerTextView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        innerTextView.layout(left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence textCharSequence = innerTextView.getText();
        // If the inner text has drifted, it is synced and a redraw is scheduled. Both views are
        // then measured with the same specs.
        if(textCharSequence == null || !textCharSequence.equals(getText())) {
            innerTextView.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        innerTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setBorderTextColor(int color) {
        innerTextView.setTextColor(color);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        innerTextView.setLayoutParams(params);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The requested buffer type is replaced with NORMAL.
        super.setText(text,BufferType.NORMAL);
        // TextView's own constructor calls setText before innerTextView is assigned, so the field
        // can still be null here.
        if(innerTextView == null) {
            return;
        }
        innerTextView.setText(text);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        innerTextView.setVisibility(visibility);
    }
}
