// Stand-in for PatternLocker (com.github.ihsg.patternlocker.PatternLockerView, not served here): a
// 3x3 grid of cells (indices 0..8, row by row). A touch on a cell starts a pattern (onStart); every
// newly touched cell is added (onChange); lifting the finger reports the cells (onComplete) and
// the pattern is cleared one second later (onClear). setError switches the drawing colour. It
// measures square, within the space given.
package com.github.ihsg.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Circle colours, sizes and the one-second clear are fixed here, and the attrs passed to the
 * constructors go only to View; PatternLocker reads these settings from its own plv_ XML
 * attributes, which this stub never looks at.
 */
public class PatternLockerView extends View {
    private static final long CLEAR_DELAY_MS = 1000;
    private static final int NORMAL_COLOR = 0xFFCCCCCC;
    private static final int HIT_COLOR = 0xFF3F7FFF;
    private static final int ERROR_COLOR = Color.RED;

    private final List<Integer> mHitIndexList = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PatternChangedListener mListener;
    private boolean mError;

    private final Runnable mClearRunnable = new Runnable() {
        @Override
        public void run() {
            clearHitState();
        }
    };

    public PatternLockerView(Context context) {
        super(context);
    }

    public PatternLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PatternLockerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPatternChangedListener(PatternChangedListener listener) {
        mListener = listener;
    }

    public void setError(boolean error) {
        mError = error;
        invalidate();
    }

    /** Square, as a pattern lock is: the smaller side of the space given (the one given when the other is open). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(heightMeasureSpec);
        int side = Math.min(width, height) == Integer.MAX_VALUE ? getSuggestedMinimumWidth() : Math.min(width, height);
        setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(mClearRunnable);
                mHitIndexList.clear();
                mError = false;
                if (mListener != null) {
                    mListener.onStart(this);
                }
                hitCell(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                hitCell(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                hitCell(event.getX(), event.getY());
                if (mListener != null) {
                    mListener.onComplete(this, new ArrayList<>(mHitIndexList));
                }
                postDelayed(mClearRunnable, CLEAR_DELAY_MS);
                break;
            case MotionEvent.ACTION_CANCEL:
                clearHitState();
                break;
            default:
                return super.onTouchEvent(event);
        }
        invalidate();
        return true;
    }

    private void hitCell(float x, float y) {
        int index = cellAt(x, y);
        if (index >= 0 && !mHitIndexList.contains(index)) {
            mHitIndexList.add(index);
            if (mListener != null) {
                mListener.onChange(this, new ArrayList<>(mHitIndexList));
            }
        }
    }

    /** Index of the cell whose circle contains (x, y), or -1. */
    private int cellAt(float x, float y) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        if (cellWidth <= 0 || cellHeight <= 0) {
            return -1;
        }
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        if (column < 0 || column > 2 || row < 0 || row > 2) {
            return -1;
        }
        float dx = x - (column + 0.5f) * cellWidth;
        float dy = y - (row + 0.5f) * cellHeight;
        float radius = Math.min(cellWidth, cellHeight) / 3f;
        return dx * dx + dy * dy <= radius * radius ? row * 3 + column : -1;
    }

    private void clearHitState() {
        removeCallbacks(mClearRunnable);
        mHitIndexList.clear();
        mError = false;
        invalidate();
        if (mListener != null) {
            mListener.onClear(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mClearRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        float radius = Math.min(cellWidth, cellHeight) / 3f;
        int hitColor = mError ? ERROR_COLOR : HIT_COLOR;
        mPaint.setStrokeWidth(radius / 6f);
        for (int i = 0; i < 9; i++) {
            boolean hit = mHitIndexList.contains(i);
            mPaint.setColor(hit ? hitColor : NORMAL_COLOR);
            mPaint.setStyle(hit ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle((i % 3 + 0.5f) * cellWidth, (i / 3 + 0.5f) * cellHeight, radius, mPaint);
        }
        mPaint.setColor(hitColor);
        for (int i = 1; i < mHitIndexList.size(); i++) {
            int from = mHitIndexList.get(i - 1);
            int to = mHitIndexList.get(i);
            canvas.drawLine((from % 3 + 0.5f) * cellWidth, (from / 3 + 0.5f) * cellHeight,
                    (to % 3 + 0.5f) * cellWidth, (to / 3 + 0.5f) * cellHeight, mPaint);
        }
    }
}
