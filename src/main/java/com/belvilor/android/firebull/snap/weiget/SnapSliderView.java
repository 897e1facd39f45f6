/*
 * Draws a video trim bar in which two slider bitmaps bound a selected range and dimmed covers
 * shade the parts outside it, on a track running from mSliderPadding to the view width minus
 * mSliderPadding. setVideoDuration sets the maximum selection width in pixels and places both
 * sliders at the start. Touch moves then drag the left slider, the right slider or, from between
 * them, both together. The move handlers keep the span between a 3000 ms minimum and the maximum
 * width, clamp at the track edges and report pixel positions to OnSnapSliderMoveListener.
 * getStartTime, getDuration and getEndTime convert slider positions into milliseconds using a
 * track width taken from the screen width.
 */
package com.belvilor.android.firebull.snap.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belvilor.android.firebull.R;
import com.belvilor.android.framework.utils.ScreenUtil;

public class SnapSliderView extends View {

    /*
     * 滑动相关数据
     */
    public Paint mSliderPaint;
    public Bitmap mLeftBitmap;
    public Bitmap mRightBitmap;
    /**
     * Maximum distance in pixels between mLeftSliderX and mRightSliderX, set by setVideoDuration.
     */
    public float mSliderWidth;
    /**
     * The left bitmap's right edge (mLeftSliderX plus its width) marks the selection start and
     * equals mLeftCoverRectF.right. mRightSliderX is both the right bitmap's left edge and
     * mRightCoverRectF.left.
     */
    public float mLeftSliderX;
    public float mRightSliderX;
    public float mLastX;
    /**
     * The slider the current gesture grabbed; it is fixed on ACTION_DOWN for every following move.
     */
    private int mTouchType;
    public int mSliderPadding;
    /**
     * Video length in milliseconds; 0 until setVideoDuration is called.
     */
    public long mTotalDuration;

    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = 2;
    public static final int TOUCH_LEFT_SLIDER = 1;
    public static final int TOUCH_MIDDLE_SLIDER = 2;
    public static final int TOUCH_RIGHT_SLIDER = 3;

    /*
     * 遮罩层相关数据
     */
    public Paint mCoverPaint;
    public RectF mLeftCoverRectF;
    public RectF mRightCoverRectF;
    /**
     * ARGB cover color used when the layout gives no coverColor.
     */
    public static final int DEFAULT_COVER_PAINT_COLOR = Color.parseColor("#90000000");


    public OnSnapSliderMoveListener mMoveListener;

    /**
     * Every value passed is the pixel x position of a selection edge, not a time.
     */
    public interface OnSnapSliderMoveListener {
        void onLeftSliderMove(float value);

        void onRightSliderMove(float value);

        void onMiddleSliderMove(int direction, float value);
    }

    public SnapSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.SnapSliderView, 0, 0);
        int paintColor = array.getColor(R.styleable.SnapSliderView_coverColor, DEFAULT_COVER_PAINT_COLOR);
        mSliderPadding = array.getDimensionPixelSize(R.styleable.SnapSliderView_sliderPadding,
                getResources().getDimensionPixelSize(R.dimen.global_padding_15));
        int leftSliderId = array.getResourceId(R.styleable.SnapSliderView_leftSliderDrawable, R.mipmap.ic_snap_left_drag);
        int rightSliderId = array.getResourceId(R.styleable.SnapSliderView_rightSliderDrawable, R.mipmap.ic_snap_right_drag);
        array.recycle();

        // Custom views skip onDraw by default; clearing this flag lets the covers and sliders
        // draw.
        setWillNotDraw(false);
        mLeftBitmap = BitmapFactory.decodeResource(getResources(), leftSliderId);
        mRightBitmap = BitmapFactory.decodeResource(getResources(), rightSliderId);
        mSliderPaint = new Paint();
        mSliderPaint.setAntiAlias(true);

        mCoverPaint = new Paint();
        mCoverPaint.setAntiAlias(true);
        mCoverPaint.setColor(paintColor);

        // The cover rects start empty; setVideoDuration fills their horizontal edges and onMeasure
        // fills their bottoms.
        mLeftCoverRectF = new RectF(0, 0, 0, 0);
        mRightCoverRectF = new RectF(0, 0, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mTouchType = getTouchType(event);
                break;
            case MotionEvent.ACTION_MOVE:
                actionMove(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mLastX = event.getX();
                break;
        }
        // Consumes every event so that ACTION_MOVE and ACTION_UP keep arriving after ACTION_DOWN.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(mLeftCoverRectF, mCoverPaint);
        // The covers are drawn first so the slider bitmaps sit on top; both bitmaps are drawn at y
        // 0.
        drawRightCover(canvas);
        canvas.drawBitmap(mLeftBitmap, mLeftSliderX, 0, mSliderPaint);
        canvas.drawBitmap(mRightBitmap, mRightSliderX, 0, mSliderPaint);
    }

    private void drawRightCover(Canvas canvas) {
        // The right cover's right edge is recomputed from the current width on each draw, so it
        // follows size changes.
        mRightCoverRectF.right = (getWidth() - mSliderPadding);
        canvas.drawRect(mRightCoverRectF, mCoverPaint);
    }

    private void actionMove(MotionEvent event) {
        // The offset is measured from the previous event, not from ACTION_DOWN, so each move
        // applies only its own increment.
        float offsetX = event.getX() - mLastX;
        switch (mTouchType) {
            case TOUCH_LEFT_SLIDER:
                doLeftSliderMove(offsetX);
                break;
            case TOUCH_MIDDLE_SLIDER:
                doMiddleSliderMove(offsetX);
                break;
            case TOUCH_RIGHT_SLIDER:
                doRightSliderMove(offsetX);
                break;
        }
        mLastX = event.getX();
        invalidate();
    }

    /**
     * 根据点击的位置
     * 返回哪一个滑块被触摸了
     *
     * @param event MotionEvent
     * @return 被触摸的滑块
     */
    private int getTouchType(MotionEvent event) {
        // The right slider is checked first. A touch between the left bitmap's right edge and
        // mRightSliderX moves both sliders.
        if (event.getX() > mRightSliderX) {
            return TOUCH_RIGHT_SLIDER;
        } else if (event.getX() < mLeftSliderX + mLeftBitmap.getWidth()) {
            return TOUCH_LEFT_SLIDER;
        } else {
            return TOUCH_MIDDLE_SLIDER;
        }
    }

    /**
     * TOUCH_MIDDLE_SLIDER 事件
     *
     * @param offsetX 触摸移动的距离
     */
    private void doMiddleSliderMove(float offsetX) {
        // Both sliders shift by the same offset, keeping the span. At an edge, isOutRightEdge or
        // isOutLeftEdge clamps the leading slider and moves the other by the same amount instead.
        // Either way, the listener gets the position of the edge in the direction of travel. A
        // zero offset does nothing.
        float leftMoveX = mLeftSliderX + offsetX;
        float rightMoveX = mRightSliderX + offsetX;
        if (offsetX > 0) {
            if (!isOutRightEdge(rightMoveX)) {
                mLeftSliderX = leftMoveX;
                mRightSliderX = rightMoveX;
                mLeftCoverRectF.right = mLeftSliderX + mLeftBitmap.getWidth();
                mRightCoverRectF.left = mRightSliderX;
            }
            if (mMoveListener != null) {
                mMoveListener.onMiddleSliderMove(DIRECTION_RIGHT, mRightCoverRectF.left);
            }
        } else if (offsetX < 0) {
            if (!isOutLeftEdge(leftMoveX)) {
                mLeftSliderX = leftMoveX;
                mRightSliderX = rightMoveX;
                mLeftCoverRectF.right = mLeftSliderX + mLeftBitmap.getWidth();
                mRightCoverRectF.left = mRightSliderX;
            }
            if (mMoveListener != null) {
                mMoveListener.onMiddleSliderMove(DIRECTION_LEFT, mLeftCoverRectF.right);
            }
        }
    }

    /**
     * TOUCH_LEFT_SLIDER 事件
     *
     * @param offsetX 触摸移动的距离
     */
    private void doLeftSliderMove(float offsetX) {
        float leftMoveX = mLeftSliderX + offsetX;
        // There are three cases. Moving closer than the 3000 ms minimum pins the slider at that
        // minimum distance. Moving past the left track edge clamps it. Moving wider than
        // mSliderWidth places the left slider at the maximum distance and drags the whole window
        // by the offset.
        if ((leftMoveX + getMinSliderWidth()) > mRightSliderX) {
            mLeftSliderX = mRightSliderX - getMinSliderWidth();
            mLeftCoverRectF.right = mLeftSliderX + mLeftBitmap.getWidth();
        } else {
            // isOutLeftEdge has already moved both sliders when it returns true, so only the
            // listener call is left.
            if (isOutLeftEdge(leftMoveX)) {
                if (mMoveListener != null) {
                    mMoveListener.onLeftSliderMove(mLeftCoverRectF.right);
                }
                return;
            }
            // Example: with mSliderWidth 247.5 and mRightSliderX 300, a move to leftMoveX 40 gives
            // a span of 260. mLeftSliderX becomes 52.5, and doMiddleSliderMove then shifts both
            // sliders left by the offset.
            if (mRightSliderX - leftMoveX > mSliderWidth) {
                mLeftCoverRectF.right = mRightCoverRectF.left - mSliderWidth + mLeftBitmap.getWidth();
                mLeftSliderX = mLeftCoverRectF.right - mLeftBitmap.getWidth();
                doMiddleSliderMove(offsetX);
                return;
            }
            mLeftSliderX = leftMoveX;
            mLeftCoverRectF.right = mLeftSliderX + mLeftBitmap.getWidth();
            if (mMoveListener != null) {
                mMoveListener.onLeftSliderMove(mLeftCoverRectF.right);
            }
        }
    }

    /**
     * TOUCH_RIGHT_SLIDER 事件
     *
     * @param offsetX 触摸移动的距离
     */
    private void doRightSliderMove(float offsetX) {
        float rightMoveX = mRightSliderX + offsetX;
        // Mirrors doLeftSliderMove. The slider is pinned at the 3000 ms minimum, clamped at the
        // right track edge, or, past mSliderWidth, set to the maximum distance with the window
        // dragged right by the offset.
        if ((rightMoveX - getMinSliderWidth()) < mLeftSliderX) {
            mRightSliderX = mLeftSliderX + getMinSliderWidth();
            mRightCoverRectF.left = mRightSliderX;
        } else {
            if (isOutRightEdge(rightMoveX)) {
                if (mMoveListener != null) {
                    mMoveListener.onRightSliderMove(mRightCoverRectF.left);
                }
                return;
            }

            // mLeftCoverRectF.right minus the bitmap width is mLeftSliderX, so this tests
            // rightMoveX - mLeftSliderX > mSliderWidth.
            if (rightMoveX - mLeftCoverRectF.right + mLeftBitmap.getWidth() > mSliderWidth) {
                mRightSliderX = mLeftSliderX + mSliderWidth;
                mRightCoverRectF.left = mRightSliderX;
                doMiddleSliderMove(offsetX);
                return;
            }
            mRightSliderX = rightMoveX;
            mRightCoverRectF.left = mRightSliderX;
            if (mMoveListener != null) {
                mMoveListener.onRightSliderMove(mRightCoverRectF.left);
            }
        }
    }

    /**
     * 判断滑块是否超出左边的边缘
     *
     * @param moveX 移动后的位置
     * @return 是否超出
     */
    private boolean isOutLeftEdge(float moveX) {

        // Has side effects. When moveX lies left of the lowest position, where the left bitmap's
        // right edge meets mSliderPadding, it snaps the left slider there and shifts the right
        // slider by the same delta so the span is kept.
        float offsetX = mLeftSliderX;
        if (moveX < (mSliderPadding - mLeftBitmap.getWidth())) {
            mLeftSliderX = mSliderPadding - mLeftBitmap.getWidth();
            mLeftCoverRectF.right = mSliderPadding;
            mRightSliderX += mLeftSliderX - offsetX;
            mRightCoverRectF.left = mRightSliderX;
            return true;
        } else {
            return false;
        }

    }

    /**
     * 判断滑块是否超出右边的边缘
     *
     * @param moveX 移动后的位置
     * @return 是否超出
     */
    private boolean isOutRightEdge(float moveX) {
        float offsetX;
        offsetX = mRightSliderX;
        // When moveX passes the track's right edge, it snaps the right slider there and shifts the
        // left slider by the same delta, keeping the span.
        if (moveX > getWidth() - mSliderPadding) {
            mRightSliderX = getWidth() - mSliderPadding;
            mRightCoverRectF.left = mRightSliderX;
            mLeftSliderX += mRightCoverRectF.left - offsetX;
            mLeftCoverRectF.right = mLeftSliderX + mLeftBitmap.getWidth();
            return true;
        } else {
            return false;
        }

    }

    /**
     * 初始化时用来设置遮罩层和滑块
     */
    private void initCoverRectF() {
        // The left cover collapses to zero width at mSliderPadding, with the left bitmap's right
        // edge sitting on it; the right slider starts mSliderWidth further on.
        mLeftCoverRectF.left = mSliderPadding;
        mLeftCoverRectF.right = mSliderPadding;
        mLeftSliderX = mSliderPadding - mLeftBitmap.getWidth();
        mRightSliderX = mLeftSliderX + mSliderWidth;
        mRightCoverRectF.left = mRightSliderX;
    }

    /**
     * 返回视频的有效长度
     *
     * @return 有效长度
     */
    public long getDuration() {
        //矫正超出的视频长度
        if ((mRightSliderX - mLeftSliderX - mSliderWidth) > 0 &&
                (mRightSliderX - mLeftSliderX - mSliderWidth) < 0.0001) {
            // A span that exceeds mSliderWidth by under 0.0001 px comes from float rounding in the
            // move handlers and is reported as exactly mSliderWidth.
            return (long) (mSliderWidth * mTotalDuration / getViewWith());
        }
        // Pixels map to time linearly: with a track width of 990, mTotalDuration 60000 and a span
        // of 247.5 px, the result is 15000 ms.
        return (long) ((mRightSliderX - mLeftSliderX) * mTotalDuration / getViewWith());
    }

    /**
     * 返回视频的开始时间
     *
     * @return 开始时间
     */
    public long getStartTime() {
        // At the initial position mLeftSliderX is mSliderPadding minus the bitmap width, which is
        // below mSliderPadding, so the start is 0.
        if (mLeftSliderX < mSliderPadding) {
            return 0L;
        }
        // Measured from mLeftSliderX, the left bitmap's left edge, minus the padding, on the same
        // scale as getDuration.
        long time = (long) ((mLeftSliderX - mSliderPadding) * mTotalDuration / getViewWith());
        return time;
    }

    /**
     * 返回视频的结束时间
     *
     * @return 结束时间
     */
    public long getEndTime() {
        return (getStartTime() + getDuration());
    }

    /**
     * 返回当前控件的有效距离
     *
     * @return int
     */
    private int getViewWith() {
        // Track width in pixels for time conversion, taken from the screen width rather than
        // getWidth(); a screen of 1080 with padding 45 gives 990.
        return ScreenUtil.getScreenWidth(getContext()) - mSliderPadding * 2;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height_max = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        // Cover bottoms change only for an exact height; otherwise they keep their current value,
        // which is 0 at first.
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            mLeftCoverRectF.bottom = height_max;
            mRightCoverRectF.bottom = height_max;
        }
    }

    // 最短可选 3000 毫秒对应的宽度
    private float getMinSliderWidth() {
        // Example: a 990 px track and an mTotalDuration of 60000 give 49.5 px.
        return getViewWith() * 3000f / mTotalDuration;
    }

    /**
     * 重设Cover值
     *
     * @param maxDuration   最大可选长度
     * @param totalDuration 视频总长度
     */
    public void setVideoDuration(long maxDuration, long totalDuration) {
        mTotalDuration = totalDuration;
        // maxDuration is capped at totalDuration, so the window never exceeds the track. With max
        // 15000, total 60000 and a 990 px track, it is 247.5 px; a 10000 ms video with max 15000
        // gets the full 990.
        mSliderWidth = ((float) (maxDuration > totalDuration ? totalDuration : maxDuration) * getViewWith() / totalDuration);
        // Resets both sliders to the start, discarding any earlier selection.
        initCoverRectF();
        invalidate();
    }

    public void setOnSnapSliderMoveListener(OnSnapSliderMoveListener moveListener) {
        mMoveListener = moveListener;
    }

    public void release() {
        // The isRecycled checks make a second call skip bitmaps that are already recycled.
        if (null != mLeftBitmap && !mLeftBitmap.isRecycled()) {
            mLeftBitmap.recycle();
        }
        if (null != mRightBitmap && !mRightBitmap.isRecycled()) {
            mRightBitmap.recycle();
        }
    }
}
