// Stand-in for the window natives of com.belvilor.wqedit.WaquEditSurfaceView (the app's native
// video editor libwaquedit; not in the tree), as a Robolectric shadow registered in
// robolectric.properties. Opening a window hands back its handle; the window keeps its fill mode
// and size until it is closed. Nothing is drawn in it.
package com.belvilor.wqedit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(WaquEditSurfaceView.class)
public class ShadowWaquEditSurfaceView extends ShadowSurfaceView {
    /** The open windows by handle: fill mode, width, height. */
    private static final Map<Long, int[]> windows = new ConcurrentHashMap<>();

    @Resetter
    public static void reset() {
        windows.clear();
    }

    static boolean isOpen(long window) {
        return windows.containsKey(window);
    }

    @Implementation
    protected long createOutputWindow(int fillMode) {
        long handle = ShadowWaquEditTimeline.handles.incrementAndGet();
        windows.put(handle, new int[]{fillMode, 0, 0});
        return handle;
    }

    @Implementation
    protected void closeOutputWindow(long window) {
        windows.remove(window);
    }

    @Implementation
    protected void notifyWindowSizeChanged(long window, int width, int height) {
        int[] state = windows.get(window);
        if (state != null) {
            state[1] = width;
            state[2] = height;
        }
    }

    @Implementation
    protected void setWindowFillMode(long window, int fillMode) {
        int[] state = windows.get(window);
        if (state != null) {
            state[0] = fillMode;
        }
    }
}
