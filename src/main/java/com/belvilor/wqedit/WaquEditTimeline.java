/*
 * Java face of a native editing timeline. Each instance holds a long handle inherited through
 * WaquEditObject, and every instance method checks invalidObject() before that handle reaches a
 * static native method. Static factories build a timeline from one media file, from a list of
 * files, or from a saved project. They return null on empty input without calling native code.
 * Instance methods edit clips, transitions, background music, volumes, overlays and themes,
 * addressed by a track type code plus track and clip indexes. On an invalid handle each query or
 * edit returns a neutral value (0, -1, null, false or an empty string) without touching native
 * code, and destroy releases the native side and zeroes the handle.
 */
package com.belvilor.wqedit;

import java.nio.ByteBuffer;

public class WaquEditTimeline extends WaquEditObject {

    /**
     * Receives the caller's WaquEditError together with the path, so readProject passes its error
     * argument straight through.
     */
    public static native WaquEditTimeline nativeReadProject(String path, WaquEditError error);

    public static native boolean nativeSaveProject(long internalObject, String path);

    public static native WaquEditTimeline nativeCreateTimelineByFile(String path, long start, long end);

    public static native WaquEditTimeline nativeCreateTimelineByFileList(String[] path, int width, int height);

    public static native long nativeGetDuration(long internalObject);

    public static native long nativeGetCurrentPosition(long internalObject);

    public static native void nativeDestroy(long internalObject);

    public static native int nativeGetTimelineId(long internalObject);

    public static native int nativeGetTrackCount(long internalObject, int type);

    public static native int nativeGetClipCount(long internalObject, int type, int trackIndex);

    public static native WaquEditClip nativeGetClipByIndex(long internalObject, int type, int trackIndex, int clipIndex);

    public static native WaquEditClip nativeInsertClip(long internalObject, String path, long beginTrim, long endTrim, int type, int trackIndex, long positionFrameTimeUs);

    public static native boolean nativeDeleteClip(long internalObject, int type, int trackIndex, int clipIndex);

    public static native long nativeMoveClip(long internalObject, int type, int trackIndex, int clipIndex, long positionFrameTimeUs);

    public static native WaquEditClip nativeFindClipByPosition(long internalObject, int type, int trackIndex, long positionInFrameTimeUs);

    public static native boolean nativeSplitClip(long internalObject, int type, int trackIndex, int clipIndex, long positionTimeUs);

    public static native WaquEditClip nativeDuplicateClip(long internalObject, int type, int trackIndex, int clipIndex);

    public static native WaquEditTransition nativeAddTransition(long internalObject, int type, int trackIndex, int transFxId);

    public static native boolean nativeRemoveTransition(long internalObject, int type, int trackIndex);

    public static native boolean nativeClearAllTransition(long internalObject, int type);

    public static native WaquEditTransition nativeGetTransition(long internalObject, int type, int trackIndex);

    public static native boolean nativeModifyTransition(long internalObject, int type, int trackIndex, int transFxId);

    public static native boolean nativeSetThemeBackgroundMusicVolume(long internalObject, int volume);

    public static native int nativeGetThemeBackgroundMusicVolume();

    public static native boolean nativeSetBackgroundMusicVolume(long internalObject, int volume);

    public static native int nativeGetBackgroundMusicVolume(long internalObject);

    public static native boolean nativeSetMainTrackVolume(long internalObject, int volume);

    public static native int nativeGetMainTrackVolume(long internalObject);

    public static native boolean nativeAddBackgroundMusic(long internalObject, String path, long startInDstTimelineTimeUs, long srcInPositionTimeUs, long srcOutPositionTimeUs);

    public static native boolean nativeUpdateBackgroundMusicRegion(long internalObject, long inPosition, long outPosition);

    public static native boolean nativeSetBackgroundMusicLoopMode(long internalObject, int mode, long positionInTimeUs);

    public static native WaquEditClip nativeAddObject(long internalObject, ByteBuffer pixelBuffer, int width, int height, int rowPitchInBytes, int pixelFormat, long inPositionInTimeUs, long outPositionInTimeUs, float transFxType, float animFxType, float textX, float textY, int duration);

    public static native boolean nativeApplyTheme(long internalObject, String path);

    public static native boolean nativeClearTheme(long internalObject);

    public static native String nativeGetThemeName(long internalObject);

    public static native boolean nativeSetThemeBackgroundMusic(long internalObject, String path);

    public static native boolean nativeCheckThemeMinSdkVer(long internalObject, String path);

    public static native WaquEditClip nativeAddSticker(long internalObject, String path, int offset, long inPositionInTimeUs, long outPositionInTimeUs, float transFxType, float animFxType, float textX, float textY, int duration);

    public static native WaquEditClip nativeAddImageSequence(long internalObject, String path, int fileCount, int fileOffset, long durationForEachImageInUs);

    public boolean saveProject(String path) {
        // isEmpty() runs first, so a null path throws NullPointerException; an empty path or an
        // invalid handle returns false without reaching nativeSaveProject.
        if (!path.isEmpty() && !invalidObject()) {
            return WaquEditTimeline.nativeSaveProject(getInternalObject(), path);
        }
        return false;
    }

    public static boolean saveProject(WaquEditTimeline timeline, String path) {
        // The timeline is tested before path, so a null or invalid timeline returns false even
        // when path is null; a null path throws only once the timeline passes both checks.
        if (timeline != null && !timeline.invalidObject() && !path.isEmpty()) {
            return WaquEditTimeline.nativeSaveProject(timeline.getInternalObject(), path);
        }
        return false;
    }

    public static WaquEditTimeline createTimeline(String path, long start, long end) {
        // Rejects both null and empty paths, unlike readProject and createTimelineByFileList;
        // start and end reach native code unchecked, so their order and range are left to it.
        if (path == null || path.isEmpty()) {
            return null;
        }
        return WaquEditTimeline.nativeCreateTimelineByFile(path, start, end);
    }

    public static WaquEditTimeline createTimelineByFileList(String[] paths, int width, int height) {
        // paths itself must not be null because its length is read directly; an empty array
        // returns null, while null entries, width and height go to native code as given.
        if (paths.length == 0) {
            return null;
        }
        return WaquEditTimeline.nativeCreateTimelineByFileList(paths, width, height);
    }

    public static WaquEditTimeline readProject(String path, WaquEditError error) {
        // A null path throws here and an empty one returns null; the error object is not inspected
        // in Java, and a null native result comes back as null, so callers must check before use.
        if (path.isEmpty()) {
            return null;
        }
        WaquEditTimeline timeline = WaquEditTimeline.nativeReadProject(path, error);
        if (timeline == null) {
            return null;
        }
        return timeline;
    }

    /// @brief 获取视频时间线总时长
    /// @return返回总时长，最小时间单位为微秒
    public long getDuration() {
        // A result of 0 cannot by itself tell an invalid handle from a timeline of zero length.
        if (invalidObject()) {
            return 0;
        }
        return WaquEditTimeline.nativeGetDuration(m_internalObject);
    }

    /// @brief获取当前位置
    /// @return当前位置，最小时间单位为微秒
    public long getCurrentPosition() {
        // Uses the same zero default as getDuration, which also equals a position at the very
        // start.
        if (invalidObject()) {
            return 0;
        }
        return WaquEditTimeline.nativeGetCurrentPosition(m_internalObject);
    }

    public void destroy() {
        if (invalidObject()) {
            return;
        }
        // The handle is cleared only after nativeDestroy has used it; swapping these two steps
        // would hand 0 to the native release instead of the real handle.
        WaquEditTimeline.nativeDestroy(m_internalObject);
        m_internalObject = 0;
    }

    ///
    /// 对Timeline对象进行增删改查
    ///

    public static final int TRACK_TYPE_VIDEO = 0;
    /**
     * Together with TRACK_TYPE_VIDEO (0), these are the values for the type argument of the track,
     * clip and transition methods below; other ints are passed on unchecked.
     */
    public static final int TRACK_TYPE_AUDIO = 1;

    public int getTimelineId() {
        if (invalidObject()) {
            return 0;
        }
        return WaquEditTimeline.nativeGetTimelineId(m_internalObject);
    }

    public int getTrackCount(int type) {
        if (invalidObject()) {
            return 0;
        }
        return WaquEditTimeline.nativeGetTrackCount(m_internalObject, type);
    }

    public int getClipCount(int type, int trackIndex) {
        if (invalidObject()) {
            return 0;
        }
        return WaquEditTimeline.nativeGetClipCount(m_internalObject, type, trackIndex);
    }

    public WaquEditClip getClipByIndex(int type, int trackIndex, int clipIndex) {
        if (invalidObject()) {
            return null;
        }
        // Neither index is range-checked here; bounds handling is left to native code.
        return WaquEditTimeline.nativeGetClipByIndex(m_internalObject, type, trackIndex, clipIndex);
    }

    public WaquEditClip appendClip(String path, int type, int trackIndex, long beginTrim, long endTrim) {
        // Delegates to insertClip with positionFrameTimeUs of -1, so it shares that method's
        // invalid-handle check and null result; nativeInsertClip decides what -1 selects.
        return this.insertClip(path, type, trackIndex, beginTrim, endTrim, -1);
    }

    public WaquEditClip insertClip(String path, int type, int trackIndex, long beginTrim, long endTrim, long positionFrameTimeUs) {
        if (invalidObject()) {
            return null;
        }
        // The native order is path, trims, type, track, position, while this method takes type and
        // track before the trims, so the arguments are reordered here; mixed-up long or int slots
        // would still compile.
        return WaquEditTimeline.nativeInsertClip(m_internalObject, path, beginTrim, endTrim, type, trackIndex, positionFrameTimeUs);
    }

    public boolean deleteClip(int type, int trackIndex, int clipIndex) {
        if (invalidObject()) {
            return false;
        }
        return WaquEditTimeline.nativeDeleteClip(m_internalObject, type, trackIndex, clipIndex);
    }

    public boolean deleteObject(int trackIndex, int clipIndex) {
        if (invalidObject()) {
            return false;
        }
        // Always targets a video track, e.g. deleteObject(2, 0) becomes
        // deleteClip(TRACK_TYPE_VIDEO, 2, 0); the handle check above repeats the one inside
        // deleteClip, so an invalid timeline returns false either way.
        return this.deleteClip(WaquEditTimeline.TRACK_TYPE_VIDEO, trackIndex, clipIndex);
    }

    public long moveClip(int type, int trackIndex, int clipIndex, long positionFrameTimeUs) {
        if (invalidObject()) {
            // Returns -1 rather than 0 when the handle is invalid, unlike the numeric getters
            // here; a valid call returns whatever long nativeMoveClip produces.
            return -1;
        }
        return WaquEditTimeline.nativeMoveClip(m_internalObject, type, trackIndex, clipIndex, positionFrameTimeUs);
    }

    public WaquEditClip findClipByPosition(int type, int trackIndex, long positionInFrameTimeUs) {
        if (invalidObject()) {
            return null;
        }
        return WaquEditTimeline.nativeFindClipByPosition(m_internalObject, type, trackIndex, positionInFrameTimeUs);
    }

    public boolean splitClip(int type, int trackIndex, int clipIndex, long positionTimeUs) {
        if (invalidObject()) {
            return false;
        }
        return WaquEditTimeline.nativeSplitClip(m_internalObject, type, trackIndex, clipIndex, positionTimeUs);
    }

    public WaquEditClip duplicateClip(int type, int trackIndex, int clipIndex) {
        if (invalidObject()) {
            return null;
        }
        return WaquEditTimeline.nativeDuplicateClip(m_internalObject, type, trackIndex, clipIndex);
    }

    /**
     * Transitions are keyed by type and track index only, with no clip index; getTransition,
     * modifyTransition and removeTransition use the same pair.
     */
    public WaquEditTransition addTransition(int type, int trackIndex, int transFxId) {
        if (invalidObject()) {
            return null;
        }
        return WaquEditTimeline.nativeAddTransition(m_internalObject, type, trackIndex, transFxId);
    }

    public boolean removeTransition(int type, int trackIndex) {
        if (invalidObject()) {
            return false;
        }
        return WaquEditTimeline.nativeRemoveTransition(m_internalObject, type, trackIndex);
    }

    public boolean clearAllTransition(int type) {
        if (invalidObject()) {
            return false;
        }
        return WaquEditTimeline.nativeClearAllTransition(m_internalObject, type);
    }

    public WaquEditTransition getTransition(int type, int trackIndex) {
        if (invalidObject()) {
            return null;
        }
        return WaquEditTimeline.nativeGetTransition(m_internalObject, type, trackIndex);
    }

    public boolean modifyTransition(int type, int trackIndex, int transFxId) {
        if (invalidObject()) {
            return false;
        }
        return WaquEditTimeline.nativeModifyTransition(m_internalObject, type, trackIndex, transFxId);
    }

    public static final int BACKGROUND_MUSIC_LOOP_MODE_REPEAT = 0;
    public static final int BACKGROUND_MUSIC_LOOP_MODE_ONE = 1;

    /**
     * Each volume setter and getter here guards with invalidObject(). Setters report false and
     * getters report 0 on an invalid handle, and volume is not range-checked in Java.
     */
    public boolean setThemeBackgroundMusicVolume(int volume) {
        if (invalidObject()) {
            return false;
        }
        return WaquEditTimeline.nativeSetThemeBackgroundMusicVolume(m_internalObject, volume);
    }

    public int getThemeBackgroundMusicVolume() {
        if (invalidObject()) {
            return 0;
        }
        // The native getter is given no handle, so once the check passes its answer cannot come
        // from this timeline's handle, unlike getBackgroundMusicVolume and getMainTrackVolume.
        return WaquEditTimeline.nativeGetThemeBackgroundMusicVolume();
    }

    public boolean setBackgroundMusicVolume(int volume) {
        if (invalidObject()) {
            return false;
        }
        return WaquEditTimeline.nativeSetBackgroundMusicVolume(m_internalObject, volume);
    }

    public int getBackgroundMusicVolume() {
        if (invalidObject()) {
            return 0;
        }
        return WaquEditTimeline.nativeGetBackgroundMusicVolume(m_internalObject);
    }

    public boolean setMainTrackVolume(int volume) {
        if (invalidObject()) {
            return false;
        }
        return WaquEditTimeline.nativeSetMainTrackVolume(m_internalObject, volume);
    }

    public int getMainTrackVolume() {
        if (invalidObject()) {
            return 0;
        }
        return WaquEditTimeline.nativeGetMainTrackVolume(m_internalObject);
    }

    /**
     * Unlike createTimeline, path is not checked for null or empty; the destination start and the
     * source in and out points also go to native code unchecked.
     */
    public boolean addBackgroundMusic(String path, long startInDstTimelineTimeUs, long srcInPositionTimeUs, long srcOutPositionTimeUs) {
        if (invalidObject()) {
            return false;
        }
        return WaquEditTimeline.nativeAddBackgroundMusic(m_internalObject, path, startInDstTimelineTimeUs, srcInPositionTimeUs, srcOutPositionTimeUs);
    }

    public boolean updateBackgroundMusicRegion(long inPosition, long outPosition) {
        if (invalidObject()) {
            return false;
        }
        return WaquEditTimeline.nativeUpdateBackgroundMusicRegion(m_internalObject, inPosition, outPosition);
    }

    public boolean setBackgroundMusicLoopMode(int mode, long positionInTimeUs) {
        if (invalidObject()) {
            return false;
        }
        // mode is passed as given; nothing here restricts it to the BACKGROUND_MUSIC_LOOP_MODE_
        // constants.
        return WaquEditTimeline.nativeSetBackgroundMusicLoopMode(m_internalObject, mode, positionInTimeUs);
    }

    public static final int WQ_VIDEO_ASPECT_RATION_FIT = 0;
    public static final int WQ_VIDEO_ASPECT_RATION_1x1 = 1;
    public static final int WQ_VIDEO_ASPECT_RATION_4x3 = 2;
    public static final int WQ_VIDEO_ASPECT_RATION_3x4 = 3;
    public static final int WQ_VIDEO_ASPECT_RATION_16x9 = 4;
    public static final int WQ_VIDEO_ASPECT_RATION_9x16 = 5;

    public WaquEditClip addObject(ByteBuffer buffer, int width, int height, int rowPitch, int pixelFormat, long inPositionInTimeUs, long outPositionInTimeUs, float transitionType, float animationType, float originX, float originY, int duration) {
        if (invalidObject()) {
            return null;
        }
        // The buffer and its layout values reach native code unchecked; rowPitch fills the native
        // rowPitchInBytes slot, and transitionType, animationType, originX and originY fill
        // transFxType, animFxType, textX and textY in the same order.
        return WaquEditTimeline.nativeAddObject(m_internalObject, buffer, width, height, rowPitch, pixelFormat, inPositionInTimeUs, outPositionInTimeUs, transitionType, animationType, originX, originY, duration);
    }

    /**
     * nativeAddSticker takes the file offset third and the duration last.
     */
    public WaquEditClip addSticker(String path, int duration, long inPositionInTimeUs, long outPositionInTimeUs, float transitionType, float animationType, float originX, float originY, int fileOffset) {
        if (invalidObject()) {
            return null;
        }
        // Both swapped values are int, so passing them in the wrong order would compile without
        // error; fileOffset and duration must stay in exactly these native slots.
        return WaquEditTimeline.nativeAddSticker(m_internalObject, path, fileOffset, inPositionInTimeUs, outPositionInTimeUs, transitionType, animationType, originX, originY, duration);
    }

    public WaquEditClip addImageSequence(String path, int fileCount, int fileOffset, long durationForEachImageInUs) {
        if (invalidObject()) {
            return null;
        }
        return WaquEditTimeline.nativeAddImageSequence(m_internalObject, path, fileCount, fileOffset, durationForEachImageInUs);
    }

    public boolean applyTheme(String path) {
        if (invalidObject()) {
            return false;
        }
        return WaquEditTimeline.nativeApplyTheme(m_internalObject, path);
    }

    public boolean clearTheme() {
        if (invalidObject()) {
            return false;
        }
        return WaquEditTimeline.nativeClearTheme(m_internalObject);
    }

    public String getThemeName() {
        if (invalidObject()) {
            // Returns an empty string rather than null on an invalid handle; the native result
            // itself is passed back as is.
            return "";
        }
        return WaquEditTimeline.nativeGetThemeName(m_internalObject);
    }

    public boolean setThemeBackgroundMusic(String path) {
        if (invalidObject()) {
            return false;
        }
        return WaquEditTimeline.nativeSetThemeBackgroundMusic(m_internalObject, path);
    }

    public boolean checkThemeMinSdkVer(String path) {
        if (invalidObject()) {
            return false;
        }
        // false covers both an invalid handle and a failed native check, so the result alone
        // cannot tell the two apart.
        return WaquEditTimeline.nativeCheckThemeMinSdkVer(m_internalObject, path);
    }
}
