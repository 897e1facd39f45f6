// Stand-in for the timeline natives of com.belvilor.wqedit.WaquEditTimeline (the app's native
// video editor libwaquedit; not in the tree), as a Robolectric shadow registered in
// robolectric.properties. A timeline keeps its file(s), the range it was asked for and a position;
// its duration is the files' as the host reports them (ShadowWaquEditWrapper.fileDuration) within
// that range. The engine (ShadowWaquEditWrapper) moves the position while it plays or compiles.
package com.belvilor.wqedit;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(WaquEditTimeline.class)
public class ShadowWaquEditTimeline {
    /** The handles of the engine's objects (timelines, clips, windows); 0 is none. */
    static final AtomicLong handles = new AtomicLong();
    private static final Map<Long, Timeline> timelines = new ConcurrentHashMap<>();

    /** One timeline: its files on the video track, where it starts in the first, its duration and position (us). */
    static final class Timeline {
        final String[] files;
        final long start;
        final long duration;
        volatile long position;
        /** The clip handles of the files, made when first asked for. */
        final long[] clips;

        Timeline(String[] files, long start, long duration) {
            this.files = files;
            this.start = start;
            this.duration = duration;
            this.clips = new long[files.length];
        }

        boolean sourcesExist() {
            for (String file : files) {
                if (!new File(file).isFile()) {
                    return false;
                }
            }
            return true;
        }
    }

    @Resetter
    public static void reset() {
        timelines.clear();
    }

    static Timeline get(long handle) {
        return timelines.get(handle);
    }

    private static WaquEditTimeline create(Timeline timeline) {
        long handle = handles.incrementAndGet();
        timelines.put(handle, timeline);
        WaquEditTimeline object = new WaquEditTimeline();
        object.setInternalObject(handle);
        return object;
    }

    /** The file from start to end (us; an end below 0 or past the file is the file's end); null for a missing file. */
    @Implementation
    protected static WaquEditTimeline nativeCreateTimelineByFile(String path, long start, long end) {
        long length = ShadowWaquEditWrapper.fileDuration(path);
        if (length < 0) {
            return null;
        }
        long from = Math.max(0, Math.min(start, length));
        long to = end < 0 || end > length ? length : Math.max(end, from);
        return create(new Timeline(new String[]{path}, from, to - from));
    }

    /** The files one after another, whole (the output size is the engine's, not kept); null when one is missing. */
    @Implementation
    protected static WaquEditTimeline nativeCreateTimelineByFileList(String[] paths, int width, int height) {
        long total = 0;
        for (String path : paths) {
            long length = ShadowWaquEditWrapper.fileDuration(path);
            if (length < 0) {
                return null;
            }
            total += length;
        }
        return create(new Timeline(paths.clone(), 0, total));
    }

    @Implementation
    protected static long nativeGetDuration(long handle) {
        Timeline timeline = get(handle);
        return timeline == null ? 0 : timeline.duration;
    }

    @Implementation
    protected static long nativeGetCurrentPosition(long handle) {
        ShadowWaquEditWrapper.advance();
        Timeline timeline = get(handle);
        return timeline == null ? 0 : timeline.position;
    }

    /** The clip of a file on the video track (type 0, track 0); null for another track or index. */
    @Implementation
    protected static synchronized WaquEditClip nativeGetClipByIndex(long handle, int type, int trackIndex, int clipIndex) {
        Timeline timeline = get(handle);
        if (timeline == null || type != WaquEditTimeline.TRACK_TYPE_VIDEO || trackIndex != 0
                || clipIndex < 0 || clipIndex >= timeline.files.length) {
            return null;
        }
        if (timeline.clips[clipIndex] == 0) {
            timeline.clips[clipIndex] = ShadowWaquEditClip.open(timeline.files[clipIndex]);
        }
        WaquEditClip clip = new WaquEditClip();
        clip.setInternalObject(timeline.clips[clipIndex]);
        return clip;
    }

    @Implementation
    protected static void nativeDestroy(long handle) {
        Timeline timeline = timelines.remove(handle);
        if (timeline != null) {
            for (long clip : timeline.clips) {
                ShadowWaquEditClip.close(clip);
            }
        }
    }
}
