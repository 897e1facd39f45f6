/*
 * Registry of downloads keyed by package and slot id joined with an underscore, e.g. package com.a
 * and slot s1 give com.a_s1, so each pair has at most one task.
 */
package zalverio.library.download;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载任务登记，按 包名+广告位 区分
 */
public class DownloadTaskManager {
    public static final DownloadTaskManager instance = new DownloadTaskManager();
    public final Map<String, DownloadTask> tasks = new HashMap<>();

    public static class DownloadTask {
        public String adId;
        public String pkg;
        public String url;
        public String slotId;
        public long downloadId;
        public boolean autoInstall;
        /**
         * Set by DownloadManager once the system reports success; a finished task makes a repeated
         * request install instead of download.
         */
        public boolean finished;
    }

    public static DownloadTaskManager getInstance() {
        return instance;
    }

    public synchronized DownloadTask getTask(String pkg, String slotId) {
        return tasks.get(pkg + "_" + slotId);
    }

    public synchronized void putTask(DownloadTask task) {
        tasks.put(task.pkg + "_" + task.slotId, task);
    }

    /**
     * Linear scan over all tasks; returns the first with this system download id, or null.
     */
    public synchronized DownloadTask findByDownloadId(long downloadId) {
        for (DownloadTask task : tasks.values()) {
            if (task.downloadId == downloadId) {
                return task;
            }
        }
        return null;
    }
}
