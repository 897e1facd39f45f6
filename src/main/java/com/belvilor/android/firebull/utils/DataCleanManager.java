package com.belvilor.android.firebull.utils;

import android.content.Context;

import com.belvilor.android.firebull.player.httpproxy.VideoCacheHttpProxy;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.utils.FileHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The picture and video caches the settings screen measures and clears: Glide's disk cache,
 * the app's images directory and the video proxy cache. Both calls touch the disk, so run them
 * off the main thread.
 */
public class DataCleanManager {

    /**
     * Total size in bytes of the picture and video caches.
     */
    public static double getImgAndVideoCacheSize() {
        long size = 0;
        for (File dir : getCacheDirs()) {
            size += FileHelper.getDirSize(dir);
        }
        return size;
    }

    /**
     * Deletes everything in the picture and video caches; the directories themselves are made
     * again when next used.
     */
    public static void cleanImgAndVideoCache() {
        Context context = Application.getInstance();
        if (context != null) {
            try {
                // Lets Glide drop its own index along with the files.
                Glide.get(context).clearDiskCache();
            } catch (Exception e) {
                // the directory is deleted below in any case
            }
        }
        for (File dir : getCacheDirs()) {
            FileHelper.delete(dir.getAbsolutePath());
        }
    }

    /**
     * A byte count in the largest unit that keeps it at least 1, with two decimals, e.g.
     * 1536 gives "1.50KB" and 5242880 gives "5.00MB".
     */
    public static String getFormatSize(double size) {
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024;
        if (value < 1) {
            return new BigDecimal(size).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString() + "B";
        }
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }

    private static List<File> getCacheDirs() {
        List<File> dirs = new ArrayList<File>();
        Context context = Application.getInstance();
        if (context != null) {
            dirs.add(new File(context.getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR));
        }
        dirs.add(new File(FileHelper.getImagesDir()));
        dirs.add(new File(VideoCacheHttpProxy.getCachePath()));
        return dirs;
    }
}
