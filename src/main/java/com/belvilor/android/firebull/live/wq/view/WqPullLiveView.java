/*
 * Video view for playing a pulled live stream, built on IjkVideoView. Each constructor prepares
 * the ijkplayer native side right after the parent constructor, whichever constructor code or
 * layout inflation uses.
 */
package com.belvilor.android.firebull.live.wq.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * 直播拉流View
 */
public class WqPullLiveView extends IjkVideoView {

    public WqPullLiveView(Context context) {
        super(context);
        // Loads the player's native libraries through the default loader; the call loads them only
        // once per process, then starts the native profiling for libijkplayer.so.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    public WqPullLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WqPullLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }
}
