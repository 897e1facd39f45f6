/*
 * Holds one lazily built HttpProxyCacheServer that caches video in the video_cache folder under
 * the session root, up to 256 MB. getProxyUrl appends "&videoId=" and the id to the source URL, so
 * DPFileNameGenerator names the cached file by that id, and returns the local proxy address the
 * player should load. Listener registration goes through the same server, which is built on first
 * use. getCachedPath and clearDefaultCache work on files in the cache folder by name, without
 * going through the server.
 */
package com.belvilor.android.firebull.player.httpproxy;

import android.text.TextUtils;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;

import java.io.File;

/**
 * 视频缓存HttpProxy
 *
 */
public class VideoCacheHttpProxy {

	/**
	 * Computed once at class load from the session; it ends in "/" so file names are appended
	 * directly.
	 */
	public static final String CACHE_PATH = Session.getInstance().getRootPath() + "/video_cache/";

    /**
     * Creates the folder whenever it is missing, so callers can build file paths from the result
     * without checking.
     */
    public static String getCachePath() {
        File file = new File(CACHE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
	    return CACHE_PATH;
    }

    /**
     * The argument is joined straight onto the cache folder, so it must be a file name such as a
     * video id; the absolute path is returned only if that file already exists, else null.
     */
    public static String getCachedPath(String url) {
        File mFile = new File(getCachePath() + url);
        if(mFile.exists()) {
            return mFile.getAbsolutePath();
        }
        return null;
    }

	public static VideoCacheHttpProxy instance = null;

	/**
	 * The instance is created on the first call and reused afterwards.
	 */
	public static VideoCacheHttpProxy getInstance() {
		if (instance == null) {
			instance = new VideoCacheHttpProxy();
		}

		return instance;
	}

	public HttpProxyCacheServer proxyServer;

	private HttpProxyCacheServer getProxy() {
		return proxyServer == null ? (proxyServer = newProxy()) : proxyServer;
	}

	private HttpProxyCacheServer newProxy() {
		File file = new File(getCachePath());
        if (!file.exists()) {
            file.mkdirs();
        }
		// 1024 * 1024 * 256 = 268,435,456 bytes, that is 256 MB of cached video.
		return new HttpProxyCacheServer.Builder(BullApplication.getInstance())
				.maxCacheSize(1024 * 1024 * 256)
                .fileNameGenerator(new DPFileNameGenerator())
				.cacheDirectory(file).build();
	}

	/**
	 * 合成url和vid字符串
	 *
	 * @param url
	 * @param vid
	 * @return
	 */
	public String concatUrl(String url, String vid) {
        // For example, ("u?k=1", "42") gives "u?k=1&videoId=42", from which DPFileNameGenerator
        // later reads back "42".
        return url.concat("&videoId=").concat(vid);
	}

    /**
     * 生成代理Url
     *
     * @param url         原始地址
     * @return 代理地址
     */
    public String getProxyUrl(String url, String vid) {
    	// Returns null when either argument is empty, and in that case the proxy server is not
    	// built.
    	if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(vid)) {
        String proxyUrl = getProxy().getProxyUrl(concatUrl(url, vid));
        LogUtil.d("--proxy url: " + proxyUrl);
		return proxyUrl;
    }
    	return null;
    }

	/**
	 * 注册监听
	 *
	 * @param cacheListener
	 * @param path
	 */
    public void registerCacheListener(CacheListener cacheListener, String path) {
    	// Builds the proxy server first if it does not exist yet.
    	HttpProxyCacheServer proxy = getProxy();
	    proxy.registerCacheListener(cacheListener, path);
    }

	/**
	 * 反注册监听
	 *
	 * @param cacheListener
	 * @param path
	 */
    public void unregisterCacheListener(CacheListener cacheListener, String path) {
		HttpProxyCacheServer proxy = getProxy();
	    proxy.unregisterCacheListener(cacheListener, path);
    }

	/**
	 * 已废弃
	 *
	 * @param url
	 * @param vid
	 * @param cacheListener
	 */
    @Deprecated
    private void registerCacheListener(String url, String vid, CacheListener cacheListener) {
    	HttpProxyCacheServer proxy = getProxy();

	    proxy.registerCacheListener(cacheListener, concatUrl(url, vid));
    }

	/**
	 * 已废弃
	 *
	 * @param cacheListener
	 */
    @Deprecated
    private void unregisterCacheListener(CacheListener cacheListener) {
    	HttpProxyCacheServer proxy = getProxy();

	    proxy.unregisterCacheListener(cacheListener);
    }

    /**
     * 清除缓存目录
     */
    public void clearAllDefaultCache() {
        // The whole folder is deleted and then recreated, so the cache directory exists again for
        // later writes.
        FileHelper.delete(getCachePath());
        FileHelper.mkDirs(getCachePath());
    }

    /**
     * 清除缓存
     */
    public void clearDefaultCache(String md5) {
        // Removes both the partial ".download" file and the completed file for the same name.
        FileHelper.delete(getCachePath() + md5 + ".download");
        FileHelper.delete(getCachePath() + md5);
    }

}
