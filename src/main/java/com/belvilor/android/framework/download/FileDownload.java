package com.belvilor.android.framework.download;

import android.content.Context;
import android.os.Handler;

import com.belvilor.android.framework.utils.LogUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载
 * Downloads a URL on a background thread into the app's files directory under the given name.
 * The data goes to name.tmp first and is renamed when complete, so a partial file never has the
 * final name. Progress goes to the handler as messages: what 0 at the start and 1 while
 * receiving, with the percent in arg1; 2 when done; 3 on failure.
 */
public class FileDownload {

    public static final int DOWNLOAD_BEGIN = 0;
    public static final int DOWNLOAD_PROGRESS = 1;
    public static final int DOWNLOAD_SUCCESS = 2;
    public static final int DOWNLOAD_FAILED = 3;

    private static final int TIMEOUT_MS = 15 * 1000;

    private final Context mContext;

    public FileDownload(Context context) {
        mContext = context;
    }

    public void download(final String url, final String fileName, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = new File(mContext.getFilesDir(), fileName);
                if (doDownload(url, target, handler)) {
                    send(handler, DOWNLOAD_SUCCESS, 100);
                } else {
                    send(handler, DOWNLOAD_FAILED, 0);
                }
            }
        }, "file-download").start();
    }

    private boolean doDownload(String url, File target, Handler handler) {
        File tmp = new File(target.getPath() + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() / 100 != 2) {
                return false;
            }
            // -1 when the server does not say; progress then stays at 0 until the end.
            long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(tmp, false);
            send(handler, DOWNLOAD_BEGIN, 0);
            byte[] buffer = new byte[4096];
            long done = 0;
            int lastPercent = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                if (total > 0) {
                    int percent = (int) (done * 100 / total);
                    if (percent > lastPercent) {
                        lastPercent = percent;
                        send(handler, DOWNLOAD_PROGRESS, percent);
                    }
                }
            }
            out.close();
            out = null;
            if (total > 0 && done != total) {
                return false;
            }
            return (!target.exists() || target.delete()) && tmp.renameTo(target);
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        } finally {
            close(in);
            close(out);
            if (conn != null) {
                conn.disconnect();
            }
            if (tmp.exists()) {
                tmp.delete();
            }
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static void send(Handler handler, int what, int percent) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, percent, 0));
        }
    }
}
