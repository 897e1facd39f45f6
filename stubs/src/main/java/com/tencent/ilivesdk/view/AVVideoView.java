// Stand-in for the Tencent iLive SDK (not served here): one video tile, a plain View placed in its
// AVRootView by autoLayout.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AVVideoView extends View {

    private int posLeft;
    private int posTop;
    private int posWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int posHeight = ViewGroup.LayoutParams.MATCH_PARENT;

    public AVVideoView(Context context) {
        super(context);
    }

    public void setPosLeft(int posLeft) {
        this.posLeft = posLeft;
    }

    public void setPosTop(int posTop) {
        this.posTop = posTop;
    }

    public void setPosWidth(int posWidth) {
        this.posWidth = posWidth;
    }

    public void setPosHeight(int posHeight) {
        this.posHeight = posHeight;
    }

    /** Applies the position and size set above. */
    public void autoLayout() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(posWidth, posHeight);
        params.leftMargin = posLeft;
        params.topMargin = posTop;
        setLayoutParams(params);
    }
}
