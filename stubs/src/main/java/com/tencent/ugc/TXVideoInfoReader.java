// Stand-in for the Tencent LiteAV UGC SDK (com.tencent.ugc.TXVideoInfoReader, not served here):
// reads a local video's size with MediaMetadataRetriever; null when they cannot be read.
package com.tencent.ugc;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

public class TXVideoInfoReader {
    private static TXVideoInfoReader sInstance;

    public static synchronized TXVideoInfoReader getInstance() {
        if (sInstance == null) {
            sInstance = new TXVideoInfoReader();
        }
        return sInstance;
    }

    /**
     * Only width and height are filled in, while the SDK's TXVideoInfo also reports duration,
     * frame rate, bitrate and a cover image.
     */
    public TXVideoEditConstants.TXVideoInfo getVideoFileInfo(String videoPath) {
        MediaMetadataRetriever retriever = open(videoPath);
        if (retriever == null) {
            return null;
        }
        try {
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (width == null || height == null) {
                return null;
            }
            TXVideoEditConstants.TXVideoInfo info = new TXVideoEditConstants.TXVideoInfo();
            info.width = Integer.parseInt(width);
            info.height = Integer.parseInt(height);
            return info;
        } catch (RuntimeException e) {
            return null;
        } finally {
            close(retriever);
        }
    }

    /** Opens a local file only (no network); null when it cannot be opened. */
    static MediaMetadataRetriever open(String path) {
        if (path == null) {
            return null;
        }
        String scheme = Uri.parse(path).getScheme();
        if (scheme != null && !"file".equalsIgnoreCase(scheme)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(scheme == null ? path : Uri.parse(path).getPath());
            return retriever;
        } catch (RuntimeException e) {
            close(retriever);
            return null;
        }
    }

    static void close(MediaMetadataRetriever retriever) {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
