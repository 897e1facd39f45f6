// Stand-in for SVGAPlayer (com.opensource.svgaplayer.SVGAParser, not served here). It reads the
// animation file from the given URL or asset on a worker thread and reports onComplete with an
// SVGAVideoEntity, or onError when the file cannot be read or is empty; both on the main looper.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class SVGAParser {
    private static final int TIMEOUT_MS = 15000;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
        mContext = context;
    }

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public void parse(final URL url, final ParseCompletion callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                try {
                    URLConnection connection = url.openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    in = connection.getInputStream();
                    deliver(url.toString(), readAll(in), callback);
                } catch (IOException | RuntimeException e) {
                    deliver(url.toString(), null, callback);
                } finally {
                    close(in);
                }
            }
        }, "SVGAParser").start();
    }

    public void parse(final String assetsName, final ParseCompletion callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                try {
                    in = mContext.getAssets().open(assetsName);
                    deliver(assetsName, readAll(in), callback);
                } catch (IOException | RuntimeException e) {
                    deliver(assetsName, null, callback);
                } finally {
                    close(in);
                }
            }
        }, "SVGAParser").start();
    }

    private void deliver(final String source, final byte[] data, final ParseCompletion callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                // Any non-empty bytes count as success here, even if they are not an SVGA file,
                // and the entity holds them undecoded; SVGAPlayer's parser decodes the file and
                // calls onError when it cannot.
                if (data == null || data.length == 0) {
                    callback.onError();
                } else {
                    callback.onComplete(new SVGAVideoEntity(source, data));
                }
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
