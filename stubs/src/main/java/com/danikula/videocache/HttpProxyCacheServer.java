// Stand-in for AndroidVideoCache (com.danikula.videocache.HttpProxyCacheServer, not served here).
// The library's work in its plainest form: a local HTTP proxy on 127.0.0.1. getProxyUrl answers a
// file:// URL when the URL's cache file (cacheDirectory / fileNameGenerator name) is complete, else
// the proxy's address for the URL. The proxy serves a cached URL from its file; any other it fetches
// from the original (the whole file, GET) and serves while it keeps it, as name.download renamed to
// name once complete; the URL's registered listeners hear the percentage kept on the main looper,
// and one registered for a fully cached URL gets onCacheAvailable(file, url, 100). Once the
// directory holds more than maxCacheSize, the least recently modified files go.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HttpProxyCacheServer {
    private final File mCacheRoot;
    private final FileNameGenerator mFileNameGenerator;
    private final long mMaxCacheSize;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<CacheListener>> mListeners = new HashMap<>();
    /** One lock a URL: a second request for a URL being kept waits, then is served from the file. */
    private final Map<String, Object> mLocks = new HashMap<>();
    private final ServerSocket mServerSocket;

    private HttpProxyCacheServer(Builder builder) {
        mCacheRoot = builder.cacheRoot;
        mFileNameGenerator = builder.fileNameGenerator;
        mMaxCacheSize = builder.maxCacheSize;
        try {
            mServerSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("Error starting local proxy server", e);
        }
        Thread accept = new Thread(this::acceptClients, "VideoCache proxy");
        accept.setDaemon(true);
        accept.start();
    }

    public String getProxyUrl(String url) {
        File cached = getCacheFile(url);
        if (cached.isFile()) {
            return Uri.fromFile(cached).toString();
        }
        try {
            return "http://127.0.0.1:" + mServerSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void registerCacheListener(final CacheListener cacheListener, final String url) {
        if (cacheListener == null || url == null) {
            return;
        }
        synchronized (mListeners) {
            List<CacheListener> list = mListeners.get(url);
            if (list == null) {
                list = new ArrayList<>();
                mListeners.put(url, list);
            }
            if (!list.contains(cacheListener)) {
                list.add(cacheListener);
            }
        }
        final File cached = getCacheFile(url);
        if (cached.isFile()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isRegistered(cacheListener, url)) {
                        cacheListener.onCacheAvailable(cached, url, 100);
                    }
                }
            });
        }
    }

    public void unregisterCacheListener(CacheListener cacheListener, String url) {
        synchronized (mListeners) {
            List<CacheListener> list = mListeners.get(url);
            if (list != null) {
                list.remove(cacheListener);
                if (list.isEmpty()) {
                    mListeners.remove(url);
                }
            }
        }
    }

    public void unregisterCacheListener(CacheListener cacheListener) {
        synchronized (mListeners) {
            Iterator<List<CacheListener>> it = mListeners.values().iterator();
            while (it.hasNext()) {
                List<CacheListener> list = it.next();
                list.remove(cacheListener);
                if (list.isEmpty()) {
                    it.remove();
                }
            }
        }
    }

    private boolean isRegistered(CacheListener cacheListener, String url) {
        synchronized (mListeners) {
            List<CacheListener> list = mListeners.get(url);
            return list != null && list.contains(cacheListener);
        }
    }

    private File getCacheFile(String url) {
        return new File(mCacheRoot, mFileNameGenerator.generate(url));
    }

    private void acceptClients() {
        while (!mServerSocket.isClosed()) {
            try {
                final Socket client = mServerSocket.accept();
                Thread serve = new Thread(() -> serve(client), "VideoCache client");
                serve.setDaemon(true);
                serve.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers one GET /(the URL, URL-encoded): from the cache file, else from the original while keeping it. */
    private void serve(Socket client) {
        try (Socket socket = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String[] request = String.valueOf(in.readLine()).split(" ");
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                // The whole file is always answered, so the request's headers (a Range) change nothing.
            }
            if (request.length < 2 || request[1].length() < 2) {
                return;
            }
            String url = URLDecoder.decode(request[1].substring(1), "UTF-8");
            File file = getCacheFile(url);
            OutputStream out = socket.getOutputStream();
            Object lock;
            synchronized (mLocks) {
                lock = mLocks.get(url);
                if (lock == null) {
                    mLocks.put(url, lock = new Object());
                }
            }
            synchronized (lock) {
                if (!file.isFile()) {
                    fetchAndKeep(url, file, out);
                    return;
                }
            }
            out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + file.length() + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            try (InputStream cached = new FileInputStream(file)) {
                copy(cached, out, null, null, null, -1);
            }
        } catch (IOException e) {
            // The client went away or the original failed: the connection just closes.
        }
    }

    /**
     * Fetches the original and writes it to the client and to the cache file at once; the file is
     * kept whole even if the client goes away before the end.
     */
    private void fetchAndKeep(String url, File file, OutputStream client) throws IOException {
        HttpURLConnection source = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = source.getInputStream()) {
            long length = source.getContentLengthLong();
            StringBuilder head = new StringBuilder("HTTP/1.1 200 OK\r\n");
            if (source.getContentType() != null) {
                head.append("Content-Type: ").append(source.getContentType()).append("\r\n");
            }
            if (length >= 0) {
                head.append("Content-Length: ").append(length).append("\r\n");
            }
            client.write(head.append("\r\n").toString().getBytes(StandardCharsets.US_ASCII));
            File partial = new File(file.getPath() + ".download");
            partial.getParentFile().mkdirs();
            long kept;
            try (OutputStream cache = new FileOutputStream(partial)) {
                kept = copy(in, client, cache, url, partial, length);
            }
            if (length < 0 || kept == length) {
                if (partial.renameTo(file)) {
                    notifyListeners(file, url, 100);
                    trim(file);
                }
            }
        } finally {
            source.disconnect();
        }
    }

    /**
     * Copies in to out (and to cache when given, telling the URL's listeners each new percentage
     * of length short of 100); returns the bytes read. Stops writing to out once it fails.
     */
    private long copy(InputStream in, OutputStream out, OutputStream cache, String url, File partial, long length)
            throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int percents = -1;
        for (int n; (n = in.read(buffer)) != -1; ) {
            if (cache != null) {
                cache.write(buffer, 0, n);
            }
            done += n;
            if (out != null) {
                try {
                    out.write(buffer, 0, n);
                } catch (IOException e) {
                    if (cache == null) {
                        throw e;
                    }
                    out = null;
                }
            }
            int now = length > 0 ? (int) (done * 100 / length) : 0;
            if (cache != null && now != percents && now < 100) {
                percents = now;
                notifyListeners(partial, url, now);
            }
        }
        return done;
    }

    private void notifyListeners(final File file, final String url, final int percents) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<CacheListener> listeners;
                synchronized (mListeners) {
                    List<CacheListener> list = mListeners.get(url);
                    listeners = list == null ? new ArrayList<CacheListener>() : new ArrayList<>(list);
                }
                for (CacheListener listener : listeners) {
                    listener.onCacheAvailable(file, url, percents);
                }
            }
        });
    }

    /** Removes the least recently modified files, but not the one just kept, while the directory is over the size. */
    private void trim(File kept) {
        File[] files = mCacheRoot.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        for (int i = 0; i < files.length && total > mMaxCacheSize; i++) {
            if (!files[i].equals(kept) && files[i].isFile() && !files[i].getName().endsWith(".download")) {
                total -= files[i].length();
                files[i].delete();
            }
        }
    }

    public static final class Builder {
        private File cacheRoot;
        private FileNameGenerator fileNameGenerator;
        private long maxCacheSize = 512 * 1024 * 1024;

        public Builder(Context context) {
            cacheRoot = new File(context.getCacheDir(), "video-cache");
            fileNameGenerator = new FileNameGenerator() {
                @Override
                public String generate(String url) {
                    return ProxyCacheUtils.computeMD5(url);
                }
            };
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            fileNameGenerator = generator;
            return this;
        }

        public Builder maxCacheSize(long maxSize) {
            maxCacheSize = maxSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
