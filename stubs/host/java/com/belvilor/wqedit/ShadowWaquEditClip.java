// Stand-in for the clip native that the crop screen calls, nativeSetScale of
// com.belvilor.wqedit.WaquEditClip (the app's native video editor libwaquedit; not in the tree), as
// a Robolectric shadow registered in robolectric.properties. A clip keeps its file and the scale it
// was given; nothing is drawn with it.
package com.belvilor.wqedit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(WaquEditClip.class)
public class ShadowWaquEditClip {
    /** One clip: its file and its scale in x and y (1 as the file is). */
    static final class Clip {
        final String file;
        volatile float scaleX = 1;
        volatile float scaleY = 1;

        Clip(String file) {
            this.file = file;
        }
    }

    private static final Map<Long, Clip> clips = new ConcurrentHashMap<>();

    @Resetter
    public static void reset() {
        clips.clear();
    }

    /** A clip of the file, its handle. */
    static long open(String file) {
        long handle = ShadowWaquEditTimeline.handles.incrementAndGet();
        clips.put(handle, new Clip(file));
        return handle;
    }

    static void close(long handle) {
        clips.remove(handle);
    }

    @Implementation
    protected static void nativeSetScale(long handle, float scaleX, float scaleY) {
        Clip clip = clips.get(handle);
        if (clip != null) {
            clip.scaleX = scaleX;
            clip.scaleY = scaleY;
        }
    }
}
