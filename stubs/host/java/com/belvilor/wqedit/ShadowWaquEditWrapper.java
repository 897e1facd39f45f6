// Stand-in for the engine natives of com.belvilor.wqedit.WaquEditWrapper (the app's native video
// editor libwaquedit, with libst_mobile and libstmobile_jni; not in the tree, no registry serves
// it), as a Robolectric shadow registered in robolectric.properties. Plain: no decoder and no
// renderer. Playback and seek move the timeline's position on the host clock (SystemClock) and
// report the engine state; compile writes the output as a copy of the source file(s) and stays in
// the compile state for COMPILE_STEPS frames while the position crosses the compiled range; a grab
// writes an image of the asked size in one colour. Times are in microseconds, as the timeline's.
package com.belvilor.wqedit;

import android.media.MediaMetadataRetriever;
import android.os.SystemClock;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(WaquEditWrapper.class)
public class ShadowWaquEditWrapper {
    /** The engine states as nativeEngineState answers them (WaquEditWrapper.getEngineState). */
    static final int STOPPED = 0;
    static final int PLAYBACK = 1;
    static final int COMPILE = 3;
    /** A compile takes COMPILE_STEPS frames of FRAME_MS on the host clock, whatever its length. */
    static final int COMPILE_STEPS = 10;
    static final long FRAME_MS = 40;
    /** The colour of a grabbed frame: a placeholder that shows on a white or black screen. */
    static final int GRAB_RGB = 0x7a8699;

    /** The durations (us) of the files the engine has read, as the host reports them. */
    private static final Map<String, Long> fileInfo = new ConcurrentHashMap<>();
    private static int state = STOPPED;
    /** The timeline played or compiled: from where, how far (us), since when on the host clock (ms). */
    private static ShadowWaquEditTimeline.Timeline active;
    private static long from;
    private static long span;
    private static long since;
    private static long displayWindow;

    @Resetter
    public static synchronized void reset() {
        fileInfo.clear();
        state = STOPPED;
        active = null;
        displayWindow = 0;
    }

    /** The engine is this class: there is no library to load. */
    @Implementation
    protected static void loadLibrary() {
    }

    /** Starts the engine with its resources' folder: true when the folder is there. */
    @Implementation
    protected boolean nativeInit(String path) {
        return path != null && new File(path).isDirectory();
    }

    @Implementation
    protected void nativeRelease() {
        nativeStopEngine();
        nativeDetachVideoDisplayWindow(0);
    }

    @Implementation
    protected static synchronized int nativeEngineState() {
        advance();
        return state;
    }

    @Implementation
    protected static synchronized void nativeStopEngine() {
        advance();
        state = STOPPED;
        active = null;
    }

    /** Moves the timeline's position there (within the timeline) and stops what was playing; false while compiling. */
    @Implementation
    protected static synchronized boolean nativeSeek(long timeline, long position, int mode) {
        ShadowWaquEditTimeline.Timeline t = ShadowWaquEditTimeline.get(timeline);
        if (t == null || nativeEngineState() == COMPILE) {
            return false;
        }
        nativeStopEngine();
        t.position = Math.max(0, Math.min(position, t.duration));
        return true;
    }

    /**
     * Plays the timeline from position for duration (to its end when 0 or less) at the host
     * clock's pace; false while compiling.
     */
    @Implementation
    protected static synchronized boolean nativePlayback(long timeline, long position, long duration, int mode) {
        ShadowWaquEditTimeline.Timeline t = ShadowWaquEditTimeline.get(timeline);
        if (t == null || position < 0 || position >= t.duration || nativeEngineState() == COMPILE) {
            return false;
        }
        start(t, PLAYBACK, position, duration <= 0 ? t.duration - position : Math.min(duration, t.duration - position));
        return true;
    }

    /**
     * Writes the output file as a copy of the timeline's file(s) (no re-encoding) and reports the
     * compile state while the position crosses position..position+duration; false when a source is
     * missing or cannot be copied.
     */
    @Implementation
    protected static boolean nativeCompile(long timeline, String videoFilePath, long position, long duration, int mode, int strategy) {
        ShadowWaquEditTimeline.Timeline t = ShadowWaquEditTimeline.get(timeline);
        if (t == null || videoFilePath == null || !t.sourcesExist()) {
            return false;
        }
        byte[] buffer = new byte[64 * 1024];
        try (OutputStream out = new FileOutputStream(videoFilePath)) {
            for (String file : t.files) {
                try (InputStream in = new FileInputStream(file)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            new File(videoFilePath).delete();
            return false;
        }
        synchronized (ShadowWaquEditWrapper.class) {
            start(t, COMPILE, position, duration <= 0 ? t.duration - position : duration);
        }
        return true;
    }

    /** Writes a width x height image in one colour to filePath (JPEG, PNG for a .png path); false without the source. */
    @Implementation
    protected static boolean nativeGrabberImageFromTimeline(long timeline, long position, int width, int height, String filePath) {
        ShadowWaquEditTimeline.Timeline t = ShadowWaquEditTimeline.get(timeline);
        if (t == null || width <= 0 || height <= 0 || filePath == null || !t.sourcesExist()) {
            return false;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, GRAB_RGB);
            }
        }
        try {
            return ImageIO.write(image, filePath.toLowerCase().endsWith(".png") ? "png" : "jpeg", new File(filePath));
        } catch (IOException e) {
            return false;
        }
    }

    /** Shows the engine's pictures in that window: true for a window a WaquEditSurfaceView opened. */
    @Implementation
    protected static synchronized boolean nativeAttachVideoDisplayWindow(long window) {
        if (!ShadowWaquEditSurfaceView.isOpen(window)) {
            return false;
        }
        displayWindow = window;
        return true;
    }

    @Implementation
    protected static synchronized void nativeDetachVideoDisplayWindow(long window) {
        if (window == 0 || window == displayWindow) {
            displayWindow = 0;
        }
    }

    /** Forgets what was read of that file ("" all files), so the next timeline reads it again. */
    @Implementation
    protected static void nativeClearAVFileInfoCache(String media) {
        if (media == null || media.isEmpty()) {
            fileInfo.clear();
        } else {
            fileInfo.remove(media);
        }
    }

    /**
     * The file's duration in us as the host reports it (MediaMetadataRetriever, as VideoClipHelper
     * reads it), 0 when it reports none; -1 for a file that is not there.
     */
    static long fileDuration(String path) {
        if (path == null || !new File(path).isFile()) {
            return -1;
        }
        Long known = fileInfo.get(path);
        if (known != null) {
            return known;
        }
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = value == null ? 0 : Long.parseLong(value.trim()) * 1000;
        } catch (RuntimeException e) {
            duration = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        fileInfo.put(path, duration);
        return duration;
    }

    private static void start(ShadowWaquEditTimeline.Timeline t, int newState, long position, long length) {
        advance();
        state = newState;
        active = t;
        from = position;
        span = Math.max(0, length);
        since = SystemClock.uptimeMillis();
        t.position = position;
    }

    /** Brings the played or compiled timeline's position and the state up to the host clock. */
    static synchronized void advance() {
        if (state == STOPPED || active == null) {
            return;
        }
        long elapsed = SystemClock.uptimeMillis() - since;
        long done;
        if (state == COMPILE) {
            long steps = Math.min(COMPILE_STEPS, elapsed / FRAME_MS);
            done = span * steps / COMPILE_STEPS;
            if (steps >= COMPILE_STEPS) {
                state = STOPPED;
            }
        } else {
            done = Math.min(span, elapsed * 1000);
            if (done >= span) {
                state = STOPPED;
            }
        }
        active.position = from + done;
        if (state == STOPPED) {
            active = null;
        }
    }
}
