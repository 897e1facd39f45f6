// Stand-in for AndroidVideoCache (com.danikula.videocache.HttpProxyCacheServer, not served here).
// No local proxy and no download: getProxyUrl answers a file:// URL when the URL's cache file
// (cacheDirectory / fileNameGenerator name) is complete, else the original URL, which the player
// streams itself. A listener registered for a fully cached URL gets onCacheAvailable(file, url, 100)
// on the main looper. Files still being written carry the ".download" suffix and do not count.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HttpProxyCacheServer {
    private final File mCacheRoot;
    private final FileNameGenerator mFileNameGenerator;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<CacheListener>> mListeners = new HashMap<>();

    private HttpProxyCacheServer(Builder builder) {
        mCacheRoot = builder.cacheRoot;
        mFileNameGenerator = builder.fileNameGenerator;
    }

    public String getProxyUrl(String url) {
        File cached = getCacheFile(url);
        return cached.isFile() ? Uri.fromFile(cached).toString() : url;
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

        /** Kept for the caller; nothing is downloaded here, so there is nothing to trim. */
        public Builder maxCacheSize(long maxSize) {
            maxCacheSize = maxSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
