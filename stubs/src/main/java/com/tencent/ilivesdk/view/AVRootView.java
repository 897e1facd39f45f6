// Stand-in for the Tencent iLive SDK (not served here): the video render root, a plain FrameLayout that
// holds one AVVideoView per index.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;

public class AVRootView extends FrameLayout {

    private final SparseArray<AVVideoView> videoViews = new SparseArray<>();
    private boolean localFullScreen = true;
    private int roleDt;
    private int subWidth;
    private int subHeight;

    public AVRootView(Context context) {
        super(context);
    }

    public AVRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocalFullScreen(boolean localFullScreen) {
        this.localFullScreen = localFullScreen;
    }

    /** Delay in ms before a role change is shown. */
    public void setRoleDt(int roleDt) {
        this.roleDt = roleDt;
    }

    public void setSubWidth(int subWidth) {
        this.subWidth = subWidth;
    }

    public void setSubHeight(int subHeight) {
        this.subHeight = subHeight;
    }

    /** The video view at index, added as a child the first time it is asked for. */
    public AVVideoView getViewByIndex(int index) {
        if (index < 0) {
            return null;
        }
        AVVideoView view = videoViews.get(index);
        if (view == null) {
            view = new AVVideoView(getContext());
            videoViews.put(index, view);
            addView(view);
        }
        return view;
    }
}
