package com.belvilor.android.framework.utils;

import com.belvilor.android.framework.store.model.KeepVideo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 下载记录另存: after a download finishes, the KeepVideo record is also written as JSON next to
 * the video file ("wid.json" beside "wid.0" in the downloads dir), so the file on storage carries
 * its own description even when the database row is gone.
 */
public class DownloadVideoReSave {

    private static final String RECORD_SUFFIX = ".json";

    /**
     * Writes the record of a downloaded video (its Expose fields, as JsonUtil writes them). Does
     * nothing without a wid or a downloads dir; write errors are only logged.
     */
    public static void saveDownloadObject(KeepVideo video) {
        if (video == null || StringUtil.isNull(video.wid)) {
            return;
        }
        String dir = FileHelper.getRealDownloadsDir();
        if (StringUtil.isNull(dir)) {
            return;
        }
        File target = new File(dir + video.wid + RECORD_SUFFIX);
        File temp = new File(dir + video.wid + RECORD_SUFFIX + ".tmp");
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(temp), "UTF-8");
            writer.write(JsonUtil.toJson(video));
            writer.flush();
            writer.close();
            writer = null;
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                temp.delete();
            }
        } catch (IOException e) {
            LogUtil.e(e);
            temp.delete();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    LogUtil.e(e);
                }
            }
        }
    }
}
