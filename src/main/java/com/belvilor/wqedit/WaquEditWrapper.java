/*
 * Process-wide entry point to the native editing engine, kept in the static g_editWrapperInstance.
 * init loads the native libraries and runs nativeInit once, then returns the same instance on
 * later calls. destroy releases the engine and clears the field, so a later init builds a new one.
 * Each engine operation first checks that field and returns a neutral value (false, 0, null, an
 * empty string or nothing) when it is null. Timeline operations also reject a null or invalid
 * timeline before passing its handle to the seek, playback, compile or frame-grab natives.
 * Instance methods test the static field, not the object they are called on.
 */
package com.belvilor.wqedit;

public class WaquEditWrapper {

    /**
     * Shared by static and instance methods alike; null means init has not run or destroy has
     * since been called.
     */
    public static WaquEditWrapper g_editWrapperInstance = null;
    public static String resRootPath;

    /**
     * Names returned by getEngineState for native codes 0 to 3, in the order STOPPED, PLAYBACK,
     * SEEKING, COMPILE.
     */
    public static final String EngineState_Stopped = "STOPPED";
    public static final String EngineState_Playback = "PLAYBACK";
    public static final String EngineState_Seeking = "SEEKING";
    public static final String EngineState_Compile = "COMPILE";

    private native boolean nativeInit(String path);

    private native void nativeRelease();

    public static native int nativeEngineState();

    public static native boolean nativeIsEngineStopped();

    public static native void nativeStopEngine();

    public static native boolean nativeSeek(long internalObject, long position, int mode);

    public static native boolean nativePlayback(long internalObject, long position, long duration, int mode);

    public static native boolean nativeCompile(long internalObject, String videoFilePath, long position, long duration, int mode, int strategy);

    public static native boolean nativeCompileFile2(String videoFilePath, long position, long duration, String newVideoFilePath, int mode, int strategy);

    public static native int nativeCompileFile(String videoFilePath, long[][] region, String newVideoFilePath, int mode, int strategy);

    public static native String nativeCompileToFile(long internalObject, long position, long duration, int mode, int strategy);

    public static native boolean nativeGrabberImageFromTimeline(long internalObject, long position, int width, int height, String filePath);

    public static native boolean nativeGrabberImageBufferFromTimeline(long internalObject, long position, int width, int height, WaquEditImageDef imageDef);

    public static native boolean nativeGrabberImageFromVideoFile(String videoFilePath, long position, int width, int height, String filePath);

    public static native boolean nativeGrabberImageBufferFromVideoFile(String videoFilePath, long position, int width, int height, WaquEditImageDef imageDef);

    public static native boolean nativeAttachVideoDisplayWindow(long internalObject);

    public static native void nativeDetachVideoDisplayWindow(long internalObject);

    public static native void nativeSetStreamWrapperCallback(IWaquStreamingWrapperCallback streamWrapperCallback);

    public static native void nativeClearAVFileInfoCache(String media);

    public static WaquEditWrapper init(String path) {
        // Later calls return the existing instance and ignore their path argument, so switching
        // paths requires destroy first.
        if (g_editWrapperInstance != null) {
            return g_editWrapperInstance;
        }
        // Libraries are loaded before nativeInit is called, since a native method needs its
        // library bound before it can run.
        loadLibrary();
        g_editWrapperInstance = new WaquEditWrapper();
        g_editWrapperInstance.nativeInit(path);
        return g_editWrapperInstance;
    }

    public void clearAVFileInfoCache(String media) {
        if (g_editWrapperInstance == null) {
            return;
        }
        WaquEditWrapper.nativeClearAVFileInfoCache(media);
    }

    public void destroy() {
        // Releases through the static field, so destroy on any instance shuts down the shared
        // engine; a second call finds null and does nothing.
        if (g_editWrapperInstance != null) {
            g_editWrapperInstance.nativeRelease();
            g_editWrapperInstance = null;
        }
    }

    public static WaquEditWrapper getInstance() {
        return g_editWrapperInstance;
    }

    public String getEngineState() {
        int state = engineState();
        // Example: native code 2 gives SEEKING. 0 and any value outside 1 to 3, such as 7, give
        // STOPPED, as does the 0 engineState reports when no instance exists.
        switch (state) {
            case 1:
                return WaquEditWrapper.EngineState_Playback;
            case 2:
                return WaquEditWrapper.EngineState_Seeking;
            case 3:
                return WaquEditWrapper.EngineState_Compile;
            case 0:
            default:
                return WaquEditWrapper.EngineState_Stopped;
        }
    }

    public int engineState() {
        if (g_editWrapperInstance == null) {
            return 0;
        }
        return WaquEditWrapper.nativeEngineState();
    }

    public boolean isEngineStopped() {
        if (g_editWrapperInstance == null) {
            // Reports true without an instance, matching the STOPPED answer getEngineState gives
            // in that case.
            return true;
        }
        return WaquEditWrapper.nativeIsEngineStopped();
    }

    public void stopEngine() {
        if (g_editWrapperInstance == null) {
            return;
        }
        WaquEditWrapper.nativeStopEngine();
    }

    public boolean seek(WaquEditTimeline timeline, long position, int mode) {
        if (g_editWrapperInstance == null) {
            return false;
        }
        if (timeline == null || timeline.invalidObject()) {
            return false;
        }
        return WaquEditWrapper.nativeSeek(timeline.getInternalObject(), position, mode);
    }

    public boolean playback(WaquEditTimeline timeline, long position, long duration, int mode) {
        if (g_editWrapperInstance == null) {
            return false;
        }
        if (timeline == null || timeline.invalidObject()) {
            return false;
        }
        return WaquEditWrapper.nativePlayback(timeline.getInternalObject(), position, duration, mode);
    }

    public boolean compile(WaquEditTimeline timeline, String videoFilePath, long position, long duration, int mode, int strategy) {
        if (g_editWrapperInstance == null) {
            return false;
        }
        if (timeline == null || timeline.invalidObject()) {
            return false;
        }
        return WaquEditWrapper.nativeCompile(timeline.getInternalObject(), videoFilePath, position, duration, mode, strategy);
    }

    public static boolean compileFileSingle(String videoFilePath, long position, long duration, String newVideoFilePath, int mode, int strategy) {
        if (g_editWrapperInstance == null) {
            return false;
        }
        // Wraps the single range in a one-row region, e.g. position 0 and duration 3000000 become
        // {{0, 3000000}}, and goes through nativeCompileFile rather than nativeCompileFile2; any
        // nonzero result counts as success.
        return WaquEditWrapper.nativeCompileFile(videoFilePath, new long[][]{
                {position, duration}
        }, newVideoFilePath, mode, strategy) != 0;
    }

    public String compileToFile(WaquEditTimeline timeline, long position, long duration, int mode, int strategy) {
        if (g_editWrapperInstance == null) {
            // An empty string, not null, signals a missing instance or a bad timeline; the native
            // result is returned unchanged.
            return "";
        }
        if (timeline == null || timeline.invalidObject()) {
            return "";
        }
        return WaquEditWrapper.nativeCompileToFile(timeline.getInternalObject(), position, duration, mode, strategy);
    }

    public static int compileFile(String videoFilePath, long[][] region, String newVideoFilePath, int mode, int strategy) {
        if (g_editWrapperInstance == null) {
            // 0 is also what compileFileSingle treats as failure, so a missing instance reads as a
            // failed compile.
            return 0;
        }
        return WaquEditWrapper.nativeCompileFile(videoFilePath, region, newVideoFilePath, mode, strategy);
    }

    public boolean grabberImageFromTimeline(WaquEditTimeline timeline, long position, int width, int height, String filePath) {
        if (g_editWrapperInstance == null) {
            return false;
        }
        if (timeline == null || timeline.invalidObject()) {
            return false;
        }
        return WaquEditWrapper.nativeGrabberImageFromTimeline(timeline.getInternalObject(), position, width, height, filePath);
    }

    /**
     * Holder passed to the buffer-grab natives; the constructor leaves width, height and
     * rowPitchInBytes at 0.
     */
    public static class WaquEditImageDef {
        public byte[] imageBuffer;
        public int width;
        public int height;
        public int rowPitchInBytes;

        /**
         * Each construction allocates 1920*1080*4 = 8,294,400 bytes up front, so every buffer-grab
         * call below pays that allocation even when the native call then fails.
         */
        public WaquEditImageDef() {
            // 支持1080p的图像
            imageBuffer = new byte[1920 * 1080 * 4];
        }
    }

    public static WaquEditImageDef grabberImageBufferFromTimeline(WaquEditTimeline timeline, long position, int width, int height) {
        if (g_editWrapperInstance == null) {
            return null;
        }
        if (timeline == null || timeline.invalidObject()) {
            return null;
        }
        WaquEditImageDef imageDef = new WaquEditImageDef();
        boolean success = WaquEditWrapper.nativeGrabberImageBufferFromTimeline(timeline.getInternalObject(), position, width, height, imageDef);
        // On failure the holder is dropped and null is returned, so a non-null result always means
        // the native grab reported success.
        if (!success) {
            return null;
        }
        return imageDef;
    }

    public static boolean grabberImageFromVideoFile(String videoFilePath, long position, int width, int height, String filePath) {
        if (g_editWrapperInstance == null) {
            return false;
        }
        return WaquEditWrapper.nativeGrabberImageFromVideoFile(videoFilePath, position, width, height, filePath);
    }

    public static WaquEditImageDef grabberImageBufferFromVideoFile(String videoFilePath, long position, int width, int height) {
        if (g_editWrapperInstance == null) {
            return null;
        }
        WaquEditImageDef imageDef = new WaquEditImageDef();
        // Same null-on-failure rule as the timeline variant, with no timeline check.
        boolean success = WaquEditWrapper.nativeGrabberImageBufferFromVideoFile(videoFilePath, position, width, height, imageDef);
        if (!success) {
            return null;
        }
        return imageDef;
    }

    public static boolean attachVideoDisplayWindow(WaquEditSurfaceView view) {
        if (g_editWrapperInstance == null) {
            return false;
        }
        // Rejects a null view and a view whose handle is 0, so only a nonzero handle reaches
        // nativeAttachVideoDisplayWindow.
        if (view == null) {
            return false;
        }
        if (view.getInternalObject() == 0) {
            return false;
        }
        return WaquEditWrapper.nativeAttachVideoDisplayWindow(view.getInternalObject());
    }

    public static void detachVideoDisplayWindow(WaquEditSurfaceView view) {
        if (g_editWrapperInstance == null) {
            return;
        }
        // Unlike attach, a null view is not rejected: it is sent as handle 0, and a zero handle
        // from a live view is passed on as well.
        WaquEditWrapper.nativeDetachVideoDisplayWindow(null == view ? 0 : view.getInternalObject());
    }

    public void setStreamWrapperCallback(IWaquStreamingWrapperCallback streamWrapperCallback) {
        if (g_editWrapperInstance == null) {
            return;
        }
        WaquEditWrapper.nativeSetStreamWrapperCallback(streamWrapperCallback);
    }

    public WaquEditAVFileInfo getAVFileInfoFromFile(String path) {
        if (g_editWrapperInstance == null) {
            return null;
        }
        WaquEditAVFileInfo info = new WaquEditAVFileInfo();
        // A fresh info object is filled by the native call; on failure it is discarded and null is
        // returned.
        if (!WaquEditWrapper.nativeGetAVFileInfoFromFile(path, info)) {
            return null;
        }
        return info;
    }

    public static native boolean nativeGetAVFileInfoFromFile(String path, WaquEditAVFileInfo info);

    public static void loadLibrary() {
        // The three libraries load in this fixed order; System.loadLibrary ignores a name the same
        // class loader already loaded, so init running again after destroy does not load them
        // twice.
        System.loadLibrary("st_mobile");
        System.loadLibrary("stmobile_jni");
        System.loadLibrary("waquedit");
    }

    /**
     * Bit values 1, 2, 4 and 8 that can be combined with |, e.g. DISABLE_HARDWARE_ENCODER |
     * FORCE_KEEY_RESOLUTION gives 9.
     */
    public final static int COMPILE_FLAG_DISABLE_HARDWARE_ENCODER = 1;
    public final static int COMPILE_FLAG_USED_SHARED_BITRATE = 2;
    public final static int COMPILE_FLAG_USED_EXPECTED_BITRATE = 4;
    public final static int COMPILE_FLAG_FORCE_KEEY_RESOLUTION = 8;
}
