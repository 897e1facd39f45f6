/*
 * A draggable time-range selector drawn over a video strip: two slider bitmaps mark the range, and
 * translucent covers shade the area outside it. setVideoDuration must run first, because it sets
 * the total duration (a divisor in every pixel↔time conversion) and places both sliders. Each drag
 * follows one path: ACTION_DOWN records X and fixes which region is held, then every ACTION_MOVE
 * passes the incremental offset to a left, right or middle handler. Those handlers clamp the
 * offset against the edges, a three-second minimum width and the mSliderWidth maximum, then notify
 * the listener and redraw. getStartTime and getDuration convert the slider pixels back to time.
 */
package com.tencent.liteav.demo.videoediter;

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

import com.belvilor.android.framework.utils.ScreenUtil;

/**
 * <p>Description:手指拖动滑动条(两个) 视图 </p>
 *
 */
public class SnapSliderView extends View {


    /**
     * Passed as the direction argument of onMiddleSliderMove.
     */
    public static final int DIRECTION_RIGHT = 2;  // 向右
    public static final int DIRECTION_LEFT = 1;   // 向左
    // 蒙版默认填充颜色
    public static final int DEFAULT_COVER_PAINT_COLOR = Color.parseColor("#90000000");

    /**
     * Returned by getTouchType and stored in mTouchType for the whole gesture.
     */
    public static final int TOUCH_LEFT_SLIDER = 1;  // 触碰左边滑块
    public static final int TOUCH_MIDDLE_SLIDER = 2; // 触碰中间区域
    public static final int TOUCH_RIGHT_SLIDER = 3;  // 触碰右边滑块

    /**
     * Divisor for every pixel/time conversion; getMinSliderWidth treats 3000 of these units as
     * three seconds.
     */
    public long mTotalDuration;                // 视频总时长
    public RectF mLeftCoverRectF;              // 左边蒙版
    public RectF mRightCoverRectF;             // 右边蒙版

    /**
     * Pixel width of the requested clip length; also the widest the selection may grow before a
     * drag pans the whole range.
     */
    public float mSliderWidth;                 // 选区最大宽度
    /**
     * Left edge of the left bitmap, so the selection actually begins at mLeftSliderX plus the
     * bitmap width, which is kept in mLeftCoverRectF.right.
     */
    public float mLeftSliderX;                 // 左边滑轨位置
    /**
     * Left edge of the right bitmap; it always equals mRightCoverRectF.left.
     */
    public float mRightSliderX;                // 右边滑轨位置
    public float mLastX;                       // 上一次触摸位置
    private int mTouchType;                    // 按下时确定的触摸区域

    public Paint mCoverPaint;
    public Paint mSliderPaint;
    public Bitmap mLeftBitmap;
    public Bitmap mRightBitmap;

    public int mSliderPadding;                 // 滑轨距离边界内间距
    public OnSnapSliderMoveListener mMoveListener;

    public SnapSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * 初始化数值
     */
    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.SnapSliderView, 0, 0);
        int coverColor = typedArray.getColor(R.styleable.SnapSliderView_coverColor, DEFAULT_COVER_PAINT_COLOR);
        // The fallback is 15 raw pixels, not density-scaled.
        mSliderPadding = typedArray.getDimensionPixelSize(R.styleable.SnapSliderView_sliderPadding, 15); // 默认15px
        int leftSliderRes = typedArray.getResourceId(R.styleable.SnapSliderView_leftSlider, R.mipmap.ic_snap_left_drag);
        int rightSliderRes = typedArray.getResourceId(R.styleable.SnapSliderView_rightSlider, R.mipmap.ic_snap_right_drag);
        typedArray.recycle();

        // Clears the will-not-draw flag so onDraw is invoked for this view.
        setWillNotDraw(false);
        mLeftBitmap = BitmapFactory.decodeResource(getResources(), leftSliderRes);
        mRightBitmap = BitmapFactory.decodeResource(getResources(), rightSliderRes);

        mSliderPaint = new Paint();
        mSliderPaint.setAntiAlias(true);

        mCoverPaint = new Paint();
        mCoverPaint.setAntiAlias(true);
        mCoverPaint.setColor(coverColor);

        // Top stays 0 and bottom stays 0 until onMeasure receives an exact height, so the covers
        // are invisible otherwise.
        mLeftCoverRectF = new RectF(0, 0, 0, 0);
        mRightCoverRectF = new RectF(0, 0, 0, 0);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            // Only an EXACTLY height is applied; with wrap_content the covers keep zero height.
            mLeftCoverRectF.bottom = mRightCoverRectF.bottom = height;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Covers are drawn first so the slider bitmaps, anchored at y=0, sit on top of them.
        canvas.drawRect(mLeftCoverRectF, mCoverPaint);
        drawRightCover(canvas);
        canvas.drawBitmap(mLeftBitmap, mLeftSliderX, 0, mSliderPaint);
        canvas.drawBitmap(mRightBitmap, mRightSliderX, 0, mSliderPaint);
    }

    /**
     * 绘制右边蒙版
     */
    private void drawRightCover(Canvas canvas) {
        int viewWidth = getWidth();             // 宽
        // The right cover's right edge is recomputed from the current width on every draw; the
        // move handlers only set its left edge.
        mRightCoverRectF.right = viewWidth - mSliderPadding;
        canvas.drawRect(mRightCoverRectF, mCoverPaint);
    }

    /**
     * 计算两个滑轨的位置
     */
    private void initCoverRectF() {
        // The left cover collapses to zero width at the padding, and the left bitmap's right edge
        // touches it. With padding 15, bitmap width 40 and mSliderWidth 300, mLeftSliderX = -25
        // and mRightSliderX = 275.
        mLeftCoverRectF.left = mLeftCoverRectF.right = mSliderPadding;
        mLeftSliderX = mSliderPadding - mLeftBitmap.getWidth();
        mRightSliderX = mLeftSliderX + mSliderWidth;

        mRightCoverRectF.left = mRightSliderX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        // Every event is consumed by returning true, which keeps the gesture's later events
        // coming; actions other than these four fall through unhandled.
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                actionMove(event);
                return true;
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mTouchType = getTouchType(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastX = event.getX();
                break;
        }

        return true;
    }

    private void actionMove(MotionEvent event) {
        // The offset is measured from the previous event, not from the down point, because mLastX
        // is refreshed after each move.
        float offset = event.getX() - mLastX;
        // The touch type is decided at ACTION_DOWN and kept for the whole gesture.
        int touchType = mTouchType;
        switch (touchType) {
            case TOUCH_LEFT_SLIDER: // 左边, 移动的滑轨1位置
                doLeftSliderMove(offset);
                break;
            case TOUCH_MIDDLE_SLIDER: // 中间,区域改变
                doMiddleSliderMove(offset);
                break;
            case TOUCH_RIGHT_SLIDER: // 右边,
                doRightSliderMove(offset);
                break;
        }
        mLastX = event.getX();
        invalidate();
    }

    /**
     * 移动左边滑块处理
     */
    private void doLeftSliderMove(float offset) {
        float leftSliderEndX = mLeftSliderX + offset;
        float moveMinSliderWidth = getMinSliderWidth();

        // The first case pins the left slider at the minimum distance from the right slider, and
        // no listener call is made.
        if (leftSliderEndX + moveMinSliderWidth > mRightSliderX) {
            // 当移动到右边滑块范围内，左边滑块位置被重置为右边滑块的左边,
            // 达到了左边滑轨最大滑动距离极限
            mLeftSliderX = mRightSliderX - moveMinSliderWidth;
            mLeftCoverRectF.right = mLeftSliderX + mLeftBitmap.getWidth();
        } else if (!isOutLeftEdge(leftSliderEndX)) {
            // 左边滑块未到达边界时, 若选区宽度超过最大宽度,
            // 则将左边滑块限制在最大宽度处, 并整体移动选区
            if (mRightCoverRectF.left - leftSliderEndX > mSliderWidth) {
                mLeftCoverRectF.right = mRightCoverRectF.left - mSliderWidth + mLeftBitmap.getWidth();
                mLeftSliderX = mLeftCoverRectF.right - mLeftBitmap.getWidth();
                doMiddleSliderMove(offset);
            } else {
                mLeftSliderX = leftSliderEndX;
                mLeftCoverRectF.right = mLeftSliderX + mLeftBitmap.getWidth();
                if (mMoveListener != null) {
                    mMoveListener.onLeftSliderMove(mLeftCoverRectF.right);
                }
            }
        } else {     // 如果滑块移动到最左边边界，则返回, 不再移动
            if (mMoveListener != null) {
                mMoveListener.onLeftSliderMove(mLeftCoverRectF.right);
            }
        }
    }

    /**
     * 移动中间区域处理
     */
    private void doMiddleSliderMove(float offset) {
        float leftSliderEndX = mLeftSliderX + offset;
        float rightSliderEndX = mRightSliderX + offset;

        // An offset of exactly 0 moves nothing and skips the callback.
        if (offset > 0) {  //向右移动
            // 右边滑块未越过边界时才移动
            if (!isOutRightEdge(rightSliderEndX)) {
                mLeftSliderX = leftSliderEndX;
                mRightSliderX = rightSliderEndX;
                mLeftCoverRectF.right = mLeftSliderX + mLeftBitmap.getWidth();
                mRightCoverRectF.left = mRightSliderX;
            }
            // The listener is told even when the edge clamped the move; it gets the range's right
            // boundary going right and its left boundary going left.
            if (mMoveListener != null) {
                mMoveListener.onMiddleSliderMove(DIRECTION_RIGHT, mRightCoverRectF.left);
            }
        } else if (offset < 0) { // 向左移动
            // 左边滑块未越过边界时才移动
            if (!isOutLeftEdge(leftSliderEndX)) {
                mLeftSliderX = leftSliderEndX;
                mRightSliderX = rightSliderEndX;
                mLeftCoverRectF.right = mLeftSliderX + mLeftBitmap.getWidth();
                mRightCoverRectF.left = mRightSliderX;
            }
            if (mMoveListener != null) {
                mMoveListener.onMiddleSliderMove(DIRECTION_LEFT, mLeftCoverRectF.right);
            }

        }

    }

    /**
     * 移动右边滑块处理
     */
    private void doRightSliderMove(float offset) {

        float rightSliderEndX = mRightSliderX + offset;
        float moveMinSliderWidth = getMinSliderWidth();

        // The right slider is kept at least getMinSliderWidth() past the left slider; this branch
        // sends no callback.
        if (rightSliderEndX - moveMinSliderWidth < mLeftSliderX) {
            mRightSliderX = mLeftSliderX + moveMinSliderWidth;
            mRightCoverRectF.left = mRightSliderX;
        } else if (!isOutRightEdge(rightSliderEndX)) {
            // Because mLeftCoverRectF.right minus the bitmap width equals mLeftSliderX, this tests
            // whether the new span would exceed mSliderWidth.
            if (rightSliderEndX - mLeftCoverRectF.right + mLeftBitmap.getWidth() > mSliderWidth) {
                // 选区宽度超过最大宽度时, 限制右边滑块并整体移动选区
                mRightSliderX = mSliderWidth + mLeftSliderX;
                mRightCoverRectF.left = mRightSliderX;
                doMiddleSliderMove(offset);
            } else {
                mRightSliderX = rightSliderEndX;
                mRightCoverRectF.left = mRightSliderX;
                if (mMoveListener != null) {
                    mMoveListener.onRightSliderMove(mRightCoverRectF.left);
                }
            }

        } else {
            if (mMoveListener != null) {
                mMoveListener.onRightSliderMove(mRightCoverRectF.left);
            }
        }
    }


    /**
     * @return 判断右边滑块是否滑出边界
     */
    private boolean isOutRightEdge(float rightSliderEndX) {
        float temp = mRightSliderX;
        // The limit applies to the right bitmap's left edge: getWidth() minus padding. The left
        // slider moves by the same clamped amount so the width is kept.
        if (rightSliderEndX > getWidth() - mSliderPadding) {   // 滑动范围
            mRightSliderX = getWidth() - mSliderPadding;
            mRightCoverRectF.left = mRightSliderX;
            mLeftSliderX = mLeftSliderX + (mRightSliderX - temp);
            mLeftCoverRectF.right = mLeftSliderX + mLeftBitmap.getWidth();
            return true;
        }
        return false;
    }


    /**
     * @return 判断左边滑块是否滑出边界
     */
    private boolean isOutLeftEdge(float leftSliderEndX) {
        float temp = mLeftSliderX;
        // The left bitmap may go as far as putting its right edge on the padding line; the right
        // slider shifts by the same clamped amount.
        if (leftSliderEndX < mSliderPadding - mLeftBitmap.getWidth()) { // 滑动范围
            mLeftSliderX = mSliderPadding - mLeftBitmap.getWidth();
            mLeftCoverRectF.right = mSliderPadding;
            mRightSliderX = mRightSliderX + (mLeftSliderX - temp);
            mRightCoverRectF.left = mRightSliderX;
            return true;
        }
        return false;
    }

    /**
     * 设置滑块移动监听
     *
     * @param onSnapSliderMoveListener 接口实现
     */
    public void setOnSnapSliderMoveListener(OnSnapSliderMoveListener onSnapSliderMoveListener) {
        this.mMoveListener = onSnapSliderMoveListener;
    }

    /**
     * @return 确定滑块点击区域
     */
    private int getTouchType(MotionEvent event) {
        // The regions cover the whole strip, not just the bitmaps: right of mRightSliderX, left of
        // the left bitmap's right edge, or between them.
        if (event.getX() > mRightSliderX) {         // 右边
            return TOUCH_RIGHT_SLIDER;
        } else if (event.getX() < (mLeftSliderX + mLeftBitmap.getWidth())) {         // 左边
            return TOUCH_LEFT_SLIDER;
        } else {                                                                            // 中间
            return TOUCH_MIDDLE_SLIDER;
        }
    }

    /**
     * @return 最小移动距离
     */
    private float getMinSliderWidth() {
        // Example: with a view width of 1050 and a total of 30000, this gives 3000*1050/30000 =
        // 105 px.
        return (3000.0F * getViewWith()) / mTotalDuration; // 取3秒的距离
    }

    private int getViewWith() {
        // Time↔pixel mapping uses the screen width minus both paddings, while the edge clamps use
        // getWidth().
        return ScreenUtil.getScreenWidth(getContext()) - 2 * mSliderPadding;
    }


    /**
     * 设置视频时长
     */
    public void setVideoDuration(long duration, long videoTotalDuration) {
        mTotalDuration = videoTotalDuration;
        // Clips the requested length to the total. Example: 15000 of 30000 over 1050 px gives
        // mSliderWidth 525.
        long realDuration = duration > videoTotalDuration ? videoTotalDuration : duration;
        // 按照坐标换算合适的长度
        mSliderWidth = ((float) realDuration * getViewWith()) / videoTotalDuration;
        // Re-placing the sliders here discards any selection the user has made.
        initCoverRectF();
        invalidate();
    }

    /**
     * @return 视频起点时间
     */
    public long getStartTime() {
        // Returns 0 whenever the left bitmap's left edge is left of the padding, as it is after
        // initCoverRectF.
        if (mLeftSliderX < mSliderPadding) {
            return 0;
        }

        // Example: mLeftSliderX 225, padding 15, total 30000 and view width 1050 give
        // 210*30000/1050 = 6000.
        return (long) ((mLeftSliderX - mSliderPadding) * (float) mTotalDuration / (float) getViewWith());
    }

    /**
     * @return 视频结束时间
     */
    public long getEndTime() {
        return getStartTime() + getDuration();
    }

    /**
     * @return 选中片段时长
     */
    public long getDuration() {
        // How far the slider span exceeds mSliderWidth; only an excess inside (0, 0.0001) takes
        // the mSliderWidth branch.
        float duration = (mRightSliderX - mLeftSliderX - mSliderWidth);
        if (duration > 0 && duration < 0.0001) {    // 最小是mSliderWidth
            return (long) ((mSliderWidth * (float) mTotalDuration) / (float) getViewWith());
        }

        // The span between the two bitmaps' left edges, scaled to time; a 525 px span over 1050 px
        // of 30000 gives 15000.
        return (long) (((mRightSliderX - mLeftSliderX) * (float) mTotalDuration) / (float) getViewWith());
    }

    /**
     * 滑动监听
     */
    public interface OnSnapSliderMoveListener {
        void onLeftSliderMove(float offset);

        void onMiddleSliderMove(int direction, float offset);

        void onRightSliderMove(float offset);
    }

    /**
     * 释放资源
     */
    public void release() {
        // Android throws when a recycled bitmap is drawn, so call this only once the view will no
        // longer be drawn.
        if (mLeftBitmap != null && !mLeftBitmap.isRecycled()) {
            mLeftBitmap.recycle();
        }

        if (mRightBitmap != null && !mRightBitmap.isRecycled()) {
            mRightBitmap.recycle();
        }
    }
}
