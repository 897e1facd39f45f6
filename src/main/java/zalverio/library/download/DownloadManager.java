/*
 * Starts APK downloads through the system DownloadManager, records each as a task in
 * DownloadTaskManager, and listens for completion broadcasts to mark tasks finished or drop them.
 * Progress is announced by broadcasts whose action is the host package name, a fixed prefix, and
 * loading, success or failed. A repeated request for the same package and slot either installs the
 * finished file or does nothing while the download is pending.
 */
package zalverio.library.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import zalverio.library.config.AdmobileConfig;
import zalverio.library.util.ApkUtils;
import zalverio.library.util.BroadcastUtils;

import java.io.File;

/**
 * 应用下载：交给系统下载管理器，状态以广播通知（见 DownloadStatusView 的各个 action），
 * 下载完成后按需自动安装
 */
public class DownloadManager {
    public static final DownloadManager instance = new DownloadManager();
    /**
     * Set once the completion receiver is registered, so later downloads reuse that receiver
     * instead of adding another.
     */
    public boolean receiverRegistered;

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * @param autoInstall 下载完成后是否直接安装
     */
    public void startDownload(String adId, String pkg, String url, String slotId, boolean autoInstall) {
        Context context = AdmobileConfig.getInstance().getContext();
        // Without a context or URL nothing is queued and no broadcast is sent.
        if (context == null || url == null) {
            return;
        }
        // For a host package com.example this gives actions such as
        // com.example.admobile.action.download.loading.
        String prefix = context.getPackageName() + ".admobile.action.download.";
        DownloadTaskManager.DownloadTask task = DownloadTaskManager.getInstance().getTask(pkg, slotId);
        // An existing task for the same pkg and slot blocks a second enqueue; once it has
        // finished, another request installs the saved file instead of downloading again.
        if (task != null) {
            if (task.finished) {
                ApkUtils.installApk(fileName(pkg), true);
            }
            return;
        }
        try {
            // The file name is the package plus .apk, so the same package requested from two slots
            // uses the same file name.
            File file = ApkUtils.getDownloadFile(fileName(pkg));
            android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(Uri.parse(url));
            request.setDestinationUri(Uri.fromFile(file));
            request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            android.app.DownloadManager manager = (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            task = new DownloadTaskManager.DownloadTask();
            task.adId = adId;
            task.pkg = pkg;
            task.url = url;
            task.slotId = slotId;
            task.autoInstall = autoInstall;
            // The system download id is kept on the task; the completion receiver finds the task
            // again by this id.
            task.downloadId = manager.enqueue(request);
            DownloadTaskManager.getInstance().putTask(task);
            registerCompleteReceiver(context);
            BroadcastUtils.sendBroadcast(prefix + "loading");
        } catch (Exception e) {
            // A failure here is broadcast as failed; when it happens before putTask no task is
            // stored, so a later request can retry.
            e.printStackTrace();
            BroadcastUtils.sendBroadcast(prefix + "failed");
        }
    }

    private static String fileName(String pkg) {
        return pkg + ".apk";
    }

    /**
     * Synchronized together with the flag so concurrent first downloads register only one
     * receiver; it is registered on the stored application context and is not unregistered in this
     * class.
     */
    private synchronized void registerCompleteReceiver(Context context) {
        if (receiverRegistered) {
            return;
        }
        receiverRegistered = true;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The id is -1 when the extra is missing; completions of downloads not started
                // here match no task and are ignored.
                long id = intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                DownloadTaskManager.DownloadTask task = DownloadTaskManager.getInstance().findByDownloadId(id);
                if (task != null) {
                    onDownloadComplete(context, task);
                }
            }
        }, new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Asks the system for the download's final status; only STATUS_SUCCESSFUL counts, and a
     * missing row or a query error is treated as failure.
     */
    private void onDownloadComplete(Context context, DownloadTaskManager.DownloadTask task) {
        String prefix = context.getPackageName() + ".admobile.action.download.";
        boolean success = false;
        Cursor cursor = null;
        try {
            android.app.DownloadManager manager = (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            cursor = manager.query(new android.app.DownloadManager.Query().setFilterById(task.downloadId));
            if (cursor != null && cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS));
                success = status == android.app.DownloadManager.STATUS_SUCCESSFUL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Successful tasks stay registered so later requests install rather than download; failed
        // ones are removed by the same pkg_slot key so the next request starts a fresh download.
        if (success) {
            task.finished = true;
            BroadcastUtils.sendBroadcast(prefix + "success");
            if (task.autoInstall) {
                ApkUtils.installApk(fileName(task.pkg), true);
            }
        } else {
            DownloadTaskManager.getInstance().tasks.remove(task.pkg + "_" + task.slotId);
            BroadcastUtils.sendBroadcast(prefix + "failed");
        }
    }
}
