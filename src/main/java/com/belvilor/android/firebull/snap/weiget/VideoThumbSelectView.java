/*
 * Shows a strip of ten video thumbnails under a draggable selection bar and turns the bar's
 * position into a playback time for a listener. initImages must run first: it measures the screen,
 * sizes the thumbnails and the bar, and starts thumbnail extraction. mThumbnailListener collects
 * the bitmaps and, once it has ten, fills the strip on the UI thread, shows the bar and releases
 * the editor. Touches on the bar go through mSeekOnTouchListener into a GestureDetector, whose
 * scroll callback calls onLeftToRight or onRightToLeft. Those methods move the bar only while
 * mSelectBarFocus is set, and they share mSelectBarParams, mWidth and mDuration.
 */
package com.belvilor.android.firebull.snap.weiget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.ugc.TXVideoEditer;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.snap.SnapHandler;
import com.belvilor.android.firebull.snap.VideoCropImageActivity;
import com.belvilor.android.framework.utils.ScreenUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VideoThumbSelectView extends RelativeLayout {
    /**
     * Set by casting the constructor's context in init, so inflating this view under any other
     * kind of context throws ClassCastException.
     */
    public VideoCropImageActivity mContext;
    public TXVideoEditer txVideoEditer;
    public ImageView mSelectBar;
    public int mDuration;
    public LinearLayout mThumbnailsLayout;


    public RelativeLayout.LayoutParams mSelectBarParams;
    /**
     * True from an ACTION_DOWN that lands on the bar until the next ACTION_UP. While it is false,
     * both move methods return without doing anything.
     */
    public boolean mSelectBarFocus;
    public OnScrolledListener mOnScrolledListener;
    /**
     * Holds decoded bitmaps, not paths. The strip is built only when this list reaches ten
     * entries.
     */
    public ArrayList<Bitmap> mThumbsPath;
    public int mPicWidth;
    public int mPicHeight;

    /**
     * Screen width in pixels, set by initImages and used as the full span when mapping a pixel to
     * a time. It stays 0 until then.
     */
    public int mWidth;

    public String mVideoPath;
    public GestureDetector mGestureDetector;

    public VideoThumbSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoThumbSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.mContext = (VideoCropImageActivity) context;
        LayoutInflater.from(context).inflate(
                R.layout.include_video_image_crop_selecter, this);
        mSelectBar = findViewById(R.id.crop_selection_bar);
        // The same params object is kept and changed in place by each move, then applied again
        // with setLayoutParams.
        mSelectBarParams = (RelativeLayout.LayoutParams) mSelectBar.getLayoutParams();

        mThumbnailsLayout = findViewById(R.id.ll_crop_thumbnails);

        mSelectBar.setOnTouchListener(mSeekOnTouchListener);

        // The listener holds the view only through a WeakReference, so the detector does not keep
        // the view reachable by itself.
        mGestureDetector = new GestureDetector(getContext(),
                new SelectionGestureListener(this));
    }

    private void onLeftToRight(int xInorc) {
        if (!mSelectBarFocus) {
            return;
        }

        // The margin is changed before the bound check, and a rejected move restores the
        // previous value so later moves start from it.
        mSelectBarParams.leftMargin += xInorc;
        // The bar's right edge must stay strictly left of mWidth. For example, with mWidth 1080, a
        // bar 104 wide at margin 960 and a step of 20, the edge would reach 1084, so the move is
        // undone.
        if ((mSelectBarParams.leftMargin + mSelectBarParams.width) >= mWidth) {
            mSelectBarParams.leftMargin -= xInorc;
            return;
        }
        mSelectBar.setLayoutParams(mSelectBarParams);
        // The duration is multiplied before dividing by the width, so the per-pixel scale is not
        // truncated: a bar right edge at 540 px of 1080 px over 10000 ms reports 5000.
        long msec = (long) mDuration * (mSelectBarParams.leftMargin + mSelectBarParams.width) / mWidth;

        if (null != mOnScrolledListener) {
            mOnScrolledListener.onScrolled(msec);
        }

    }

    /**
     * Moves the bar left by xDec pixels; as with rightward moves, the margin gets its previous value
     * back when the move is refused at the left edge.
     */
    private void onRightToLeft(int xDec) {
        if (!mSelectBarFocus) {
            return;
        }

        mSelectBarParams.leftMargin -= xDec;
        // The margin must stay above zero. For example, margin 5 with a step of 10 gives -5, so
        // the move is undone and the margin returns to 5.
        if (mSelectBarParams.leftMargin <= 0) {
            mSelectBarParams.leftMargin += xDec;
            return;
        }
        mSelectBar.setLayoutParams(mSelectBarParams);
        // As with rightward moves, the reported time is that of the bar's right edge, not its left
        // edge.
        long msec = (long) mDuration * (mSelectBarParams.leftMargin + mSelectBarParams.width) / mWidth;
        if (null != mOnScrolledListener) {
            mOnScrolledListener.onScrolled(msec);
        }
    }

    private static class SelectionGestureListener extends GestureDetector.SimpleOnGestureListener {

        public final WeakReference<VideoThumbSelectView> mView;

        public SelectionGestureListener(VideoThumbSelectView view) {
            mView = new WeakReference<>(view);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                                float distanceY) {
            float curX = e2.getX();
            float curY = e2.getY();
            float oldX = e1.getX();
            float oldY = e1.getY();
            // e1 and e2 are in the bar's coordinates and the bar follows the finger, so the
            // distance from the first touch is the step still to make.
            distanceX = curX - oldX;
            distanceY = curY - oldY;
            VideoThumbSelectView view = mView.get();
            if (view != null) {
                // Direction comes from the sign of the total offset. A zero offset goes to
                // onRightToLeft with a step of 0, which re-applies the params and reports the same
                // time again when the margin is above zero.
                if (curX > oldX) {
                    view.onLeftToRight(Math.abs((int) distanceX));
                } else {
                    view.onRightToLeft(Math.abs((int) distanceX));
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown makes the detector report the down as handled, so it goes
            // on to deliver the scroll events that move the bar.
            return true;
        }
    }


    @SuppressLint("StaticFieldLeak")
    public void initImages(String path, int durationMsec, float durationScale) {
        SnapHandler.initTempDir();
        // Screen width is taken as the strip's full width for both thumbnail sizing and time
        // mapping.
        mWidth = ScreenUtil.getScreenWidth(mContext);

        mVideoPath = path;
        mDuration = durationMsec;
        //减去左右边距
        mPicWidth = (mWidth - mSelectBarParams.leftMargin * 2) / 10;

        // Height is the width divided by durationScale and truncated. For example, 104 / 0.5625 =
        // 184.9, which becomes 184.
        mPicHeight = (int) ((float) (mPicWidth) / durationScale);

        // The selection bar is exactly one thumbnail wide.
        mSelectBarParams.width = mPicWidth;
        mSelectBar.setLayoutParams(mSelectBarParams);

        mThumbsPath = new ArrayList<>();

        txVideoEditer = new TXVideoEditer(getContext());
        txVideoEditer.setVideoPath(mVideoPath);
        // Asks for ten frames at the computed size. They arrive one at a time through
        // mThumbnailListener.
        txVideoEditer.getThumbnail(10, mPicWidth, mPicHeight, false, mThumbnailListener);
    }

    public void setOnScrolledListener(OnScrolledListener onScrolledListener) {
        this.mOnScrolledListener = onScrolledListener;
    }

    public OnTouchListener mSeekOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Focus is granted only when the gesture starts on the bar itself.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v == mSelectBar) {
                    mSelectBarFocus = true;
                    mSelectBar.setPressed(true);
                }
            }
            // Because onDown returns true, the detector reports ACTION_DOWN as handled, so a down
            // returns here. Moves and ups usually fall through to the switch below.
            if (null != mGestureDetector && mGestureDetector.onTouchEvent(event)) {
                return true;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    if (v == mSelectBar) {
                        mSelectBar.setPressed(false);
                        if (null != mOnScrolledListener) {
                            mOnScrolledListener.onScrollUp();
                        }
                    }
                    // Focus is cleared on every up, so scrolls from a new gesture do nothing until
                    // the next down on the bar.
                    mSelectBarFocus = false;
                    break;
            }
            // Consuming every event keeps the rest of the gesture coming to this listener.
            return true;
        }
    };

    public int index1 = 1;
    public TXVideoEditer.TXThumbnailListener mThumbnailListener = new TXVideoEditer.TXThumbnailListener() {
        public String imageUrl;

        @Override
        public void onThumbnail(int index, long timeMs, Bitmap bitmap) {
            imageUrl = String.format(SnapHandler.TEMP_PATH + "%d.jpg", index1);
            mThumbsPath.add(bitmap);
            // The strip is built only once all ten bitmaps have arrived, in the order they were
            // received.
            if(mThumbsPath.size()==10) {
                // post queues the view work on the UI thread, where children must be added to the
                // layout.
                mThumbnailsLayout.post(() -> {
                    for (Bitmap path1 : mThumbsPath) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mPicWidth, mPicHeight);
                        params.gravity = Gravity.CENTER_VERTICAL;
                        ImageView imageView = new ImageView(mContext);
                        imageView.setImageBitmap(path1);
                        mThumbnailsLayout.addView(imageView, params);
                    }
                    mSelectBar.setVisibility(View.VISIBLE);
                    mOnScrolledListener.onThumbnailComplete();
                    // The editor is released after the strip is built, so loading thumbnails again
                    // needs a fresh initImages call.
                    txVideoEditer.release();
                });
            }
        }
    };

    public interface OnScrolledListener {
        public void onScrolled(long currentTime);

        public void onScrollUp();

        public void onThumbnailComplete();
    }
}
