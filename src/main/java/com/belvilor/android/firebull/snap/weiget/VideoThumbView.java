package com.belvilor.android.firebull.snap.weiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvilor.android.firebull.components.PoolManager;
import com.belvilor.android.firebull.snap.SnapHandler;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.wqedit.WaquEditTimeline;
import com.belvilor.wqedit.WaquEditWrapper;

import java.io.File;

/**
 * A strip of {@link #THUMB_COUNT} frames spread evenly over a {@link WaquEditTimeline}, drawn under
 * the trim slider. The frames are grabbed by the edit engine off the main thread into the temp
 * folder; the {@link OnThumbLoadListener} hears when loading starts and ends (also when it fails).
 */
public class VideoThumbView extends LinearLayout {

    public interface OnThumbLoadListener {
        void onThumbLoadStart();

        void onThumbLoadFinish();
    }

    public static final int THUMB_COUNT = 10;

    private WaquEditTimeline mTimeline;
    private OnThumbLoadListener mThumbLoadListener;
    /** Changes with every new timeline, so frames of an older one are dropped. */
    private volatile int mLoadId;

    public VideoThumbView(Context context) {
        super(context);
        init();
    }

    public VideoThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoThumbView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    public void setOnThumbLoadListener(OnThumbLoadListener listener) {
        mThumbLoadListener = listener;
        if (mTimeline != null && getChildCount() == 0) {
            loadThumbs();
        }
    }

    public void setTimeLine(WaquEditTimeline timeline) {
        mTimeline = timeline;
        if (mThumbLoadListener != null) {
            loadThumbs();
        }
    }

    private void loadThumbs() {
        final int loadId = ++mLoadId;
        final WaquEditTimeline timeline = mTimeline;
        removeAllViews();
        for (int i = 0; i < THUMB_COUNT; i++) {
            ImageView thumb = new ImageView(getContext());
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(thumb, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (mThumbLoadListener != null) {
            mThumbLoadListener.onThumbLoadStart();
        }
        // the strip may not be laid out yet: frames are asked for at the size of one cell then
        post(new Runnable() {
            @Override
            public void run() {
                final int width = Math.max(1, getWidth() / THUMB_COUNT);
                final int height = Math.max(1, getHeight());
                PoolManager.executeTask(new Runnable() {
                    @Override
                    public void run() {
                        grabThumbs(loadId, timeline, width, height);
                    }
                });
            }
        });
    }

    private void grabThumbs(final int loadId, WaquEditTimeline timeline, int width, int height) {
        WaquEditWrapper engine = WaquEditWrapper.getInstance();
        long duration = timeline == null ? 0 : timeline.getDuration();
        if (engine != null && duration > 0) {
            File dir = new File(SnapHandler.TEMP_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            for (int i = 0; i < THUMB_COUNT && loadId == mLoadId; i++) {
                String path = SnapHandler.TEMP_PATH + "thumb_" + loadId + "_" + i + ".jpg";
                try {
                    if (engine.grabberImageFromTimeline(timeline, duration * i / THUMB_COUNT, width, height, path)) {
                        showThumb(loadId, i, BitmapFactory.decodeFile(path));
                    }
                } catch (Throwable e) {
                    LogUtil.e(e, "VideoThumbView: frame " + i);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (loadId == mLoadId && mThumbLoadListener != null) {
                    mThumbLoadListener.onThumbLoadFinish();
                }
            }
        });
    }

    private void showThumb(final int loadId, final int index, final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (loadId == mLoadId && index < getChildCount()) {
                    ((ImageView) getChildAt(index)).setImageBitmap(bitmap);
                }
            }
        });
    }
}
