package com.belvilor.android.firebull.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for local media.
 */
public class ImageUtil {

    /**
     * A frame of the video at videoPath, of the given MediaStore.Video.Thumbnails kind, scaled and
     * centre-cropped to width x height; null when the video cannot be read.
     */
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        if (StringUtil.isNull(videoPath)) {
            return null;
        }
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Writes the bitmap as a JPEG of the given quality (0-100) to filePath, replacing any file
     * there. The parent directory must exist. Returns whether the file was written.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String filePath, int quality) {
        if (bitmap == null || StringUtil.isNull(filePath)) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(filePath));
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return written;
        } catch (IOException e) {
            LogUtil.e(e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtil.e(e);
                }
            }
        }
    }
}
