// Stand-in for the Tencent LiteAV UGC SDK (com.tencent.ugc.TXVideoEditer, not served here): only
// thumbnail extraction. Frames are read with MediaMetadataRetriever on a worker thread, evenly
// spaced over the video; a frame that cannot be read comes back as a blank bitmap of the asked
// size. The listener is called off the main thread, once per thumbnail, in order.
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public class TXVideoEditer {
    private volatile boolean mReleased;
    private String mVideoPath;

    public TXVideoEditer(Context context) {
    }

    public interface TXThumbnailListener {
        void onThumbnail(int index, long timeMs, Bitmap bitmap);
    }

    public int setVideoPath(String videoPath) {
        mVideoPath = videoPath;
        return 0;
    }

    public void getThumbnail(final int count, final int width, final int height, boolean fast,
                             final TXThumbnailListener listener) {
        final String path = mVideoPath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = TXVideoInfoReader.open(path);
                try {
                    long durationMs = 0;
                    if (retriever != null) {
                        String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        durationMs = value == null ? 0 : Long.parseLong(value);
                    }
                    for (int i = 0; i < count && !mReleased; i++) {
                        long timeMs = count > 0 ? durationMs * i / count : 0;
                        Bitmap frame = retriever == null ? null
                                : retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        Bitmap thumb = frame != null
                                ? Bitmap.createScaledBitmap(frame, Math.max(1, width), Math.max(1, height), true)
                                : Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
                        if (listener != null && !mReleased) {
                            listener.onThumbnail(i, timeMs, thumb);
                        }
                    }
                } catch (RuntimeException ignored) {
                    // unreadable video: no further thumbnails
                } finally {
                    TXVideoInfoReader.close(retriever);
                }
            }
        }, "TXVideoEditer-thumbnail").start();
    }

    public void release() {
        mReleased = true;
    }
}
