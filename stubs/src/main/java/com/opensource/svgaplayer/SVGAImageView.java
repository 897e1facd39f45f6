// Stand-in for SVGAPlayer (com.opensource.svgaplayer.SVGAImageView, not served here). It holds the
// video item and the playing state: startAnimation plays (looping) until stopAnimation; nothing is
// drawn, as the stand-in parser decodes no frames.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private SVGAVideoEntity mVideoItem;
    private boolean mAnimating;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        mVideoItem = videoItem;
    }

    public boolean isAnimating() {
        return mAnimating;
    }

    public void startAnimation() {
        mAnimating = mVideoItem != null;
        invalidate();
    }

    /** clear asks to wipe the last frame; nothing is drawn here, so only the state changes. */
    public void stopAnimation(boolean clear) {
        mAnimating = false;
        invalidate();
    }
}
