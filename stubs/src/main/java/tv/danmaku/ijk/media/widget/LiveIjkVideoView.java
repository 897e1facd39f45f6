// Stand-in for the ijkplayer video widget package (tv.danmaku.ijk.media.widget, not served here):
// the live-stream variant of IjkVideoView the app's LiveSurfaceViewWrapper extends.
package tv.danmaku.ijk.media.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

public class LiveIjkVideoView extends IjkVideoView {
    public LiveIjkVideoView(Context context) {
        super(context);
    }

    public LiveIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LiveIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
