/*
 * Downloads a URL on a PoolManager thread and streams it into localPath plus ".tmp", renaming that
 * to localPath at the end. It reports through an optional Handler: what is one of the DOWNLOAD_
 * codes, arg1 the percent done, and obj the caller's tag object. It also computes a file's MD5 as
 * a hex string.
 */
package com.belvilor.android.firebull.utils;

import android.os.Handler;
import android.os.Message;

import com.belvilor.android.firebull.components.PoolManager;
import com.belvilor.android.framework.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class FileDownloadUtil {

    /**
     * Message.what values sent to the caller's Handler.
     */
    public static final int DOWNLOAD_BEGIN = 0;
    public static final int DOWNLOAD_PROGRESS = 1;
    public static final int DOWNLOAD_SUCCESS = 2;
    public static final int DOWNLOAD_FAILED = 3;

    private void doDownload(String url, String localPath, Handler handler, Object object) throws IOException {

        HttpURLConnection conn = null;
        FileOutputStream os = null;
        InputStream is = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();

            conn.connect();
            // The percent math needs the total size, so an unknown length (-1) reports failure
            // before any bytes are read. A zero length makes the later division throw, and the
            // catch turns that into DOWNLOAD_FAILED.
            int len = conn.getContentLength();
            if (len == -1) {
                sendProgressMessage(handler, 0, DOWNLOAD_FAILED, object);
                return;
            }
            is = conn.getInputStream();

            byte[] b = new byte[1024 * 4];
            int l = -1;
            int maxLength = 0;
            // With a null localPath the body is still read and progress reported, but nothing is
            // written or renamed.
            if (localPath != null) {
                os = new FileOutputStream(localPath + ".tmp", false);
            }
            sendProgressMessage(handler, 0, DOWNLOAD_BEGIN, object);
            int progress = 0;
            while ((l = is.read(b)) > 0) {
                if (os != null) {
                    os.write(b, 0, l);
                }
                maxLength += l;
                // progress is a counter raised by 2 per message, not the percent that is sent.
                // With len 10000 and 4096-byte reads, the first read always reports 40 and sets
                // the counter to 2. At 8192 bytes, 81-2 > 2, so it reports 81 and the counter
                // becomes 4. At 10000 bytes, 98 > 4, so it reports 100.
                if (progress == 0 || (maxLength * 100L / len - 2) > progress) {
                    progress += 2;
                    sendProgressMessage(handler, (int) (maxLength * 100L / len), DOWNLOAD_PROGRESS, object);
                }
            }
            if (os != null) {
                //改成原始文件名
                reNameTempFile(localPath);
            }
            sendProgressMessage(handler, (int) (maxLength * 100L / len), DOWNLOAD_SUCCESS, object);
        } catch (Exception e) {
            LogUtil.e(e);
            sendProgressMessage(handler, 0, DOWNLOAD_FAILED, object);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                // Errors in the body are already caught, so the IOException this method declares
                // can only come from these close calls.
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }

    private void reNameTempFile(String localPath) {
        String tmpPath = localPath + ".tmp";
        File tmpFile = new File(tmpPath);
        File originalFile = new File(localPath);
        if (tmpFile.exists()) {
            // The rename is attempted at most twice.
            if (!tmpFile.renameTo(originalFile)) {
                tmpFile.renameTo(originalFile);
            }
        }
    }

    public void download(final String url, final String localPath, final Handler handler, final Object object) {
        // Runs on a pool thread; the messages are delivered on the thread of the Handler's own
        // looper.
        PoolManager.executeTask(() -> {
            try {
                doDownload(url, localPath, handler, object);
            } catch (IOException e) {
                LogUtil.e(e);
            }
        });
    }

    private void sendProgressMessage(Handler handler, int progress, int what, Object object) {
        if (handler != null) {
            Message handlerMsg = handler.obtainMessage();
            handlerMsg.what = what;
            handlerMsg.arg1 = progress;
            handlerMsg.obj = object;
            handler.sendMessage(handlerMsg);
        }
    }

    /**
     * 文件的MD5校验
     */
    public static String fileMD5(File file) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer, 0, 1024)) != -1) {
                md5.update(buffer, 0, length);
            }

            // Signum 1 keeps the 16-byte digest non-negative, and %032x pads to 32 hex digits so
            // leading zero bytes still appear.
            BigInteger bigInt = new BigInteger(1, md5.digest());
            return String.format("%032x", bigInt);
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        // Reached only when opening, hashing or reading the file failed.
        return null;
    }

}
