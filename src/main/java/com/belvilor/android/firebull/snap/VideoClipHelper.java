package com.belvilor.android.firebull.snap;

import android.media.MediaMetadataRetriever;

import com.belvilor.android.firebull.content.VideoClip;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * Reads the size facts of a clip's video file.
 */
public class VideoClipHelper {

    /** {@link VideoClip#aspect}: shown in its own ratio, or filling a portrait screen. */
    public static final int ASPECT_RATIO = 1;
    public static final int ASPECT_FULLSCREEN = 2;

    private VideoClipHelper() {
    }

    /**
     * Fills {@code clip} from the file at its path: originWidth/originHeight are the encoded frame
     * size, width/height the size as shown (swapped for a video recorded rotated by 90 or 270
     * degrees), duration in ms when the clip has none, and the aspect: full screen for portrait
     * videos of at least 3:4, else ratio. A file that cannot be read leaves the clip unchanged.
     */
    public static void initVideoClipAspect(VideoClip clip) {
        if (clip == null || StringUtil.isNull(clip.path)) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(clip.path);
            int width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            long duration = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            clip.originWidth = width;
            clip.originHeight = height;
            if (rotation == 90 || rotation == 270) {
                clip.width = height;
                clip.height = width;
            } else {
                clip.width = width;
                clip.height = height;
            }
            if (clip.duration <= 0) {
                clip.duration = duration;
            }
            if (clip.height > 0 && clip.width * 4 <= clip.height * 3) {
                clip.aspect = ASPECT_FULLSCREEN;
            } else {
                clip.aspect = ASPECT_RATIO;
            }
        } catch (RuntimeException e) {
            LogUtil.e(e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
