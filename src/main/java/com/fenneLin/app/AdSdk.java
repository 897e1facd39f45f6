/*
 * Holds process-wide ad settings in static fields and sets them up once through init. init reads
 * cached values through PrefsHelper, resolves the app id and reward app id, and fills in the
 * package name, version and label. It then starts separate jobs: a BackgroundTasks run, a sweep of
 * old files under a dot-prefixed folder on external storage (which also sets baseUrl), a probe for
 * other ad libraries that fills adSourceNames, and a delayed main-thread read of the WebView user
 * agent. Because these run on other threads, baseUrl, adSourceNames and userAgent can still hold
 * their defaults right after init returns.
 */
package com.fenneLin.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.fenneLin.prefs.PrefsHelper;
import com.fenneLin.codec.StringEncoder;
import com.fenneLin.utils.BackgroundTasks;
import com.fenneLin.utils.StringUtils;

import java.io.File;

public class AdSdk {
    /**
     * Set by init to the application context, so it outlives any Activity passed in;
     * getSharedPrefs and loadUserAgent check it for null before init has run.
     */
    public static Context appContext;
    public static String userAgent;
    public static String appId;
    public static String rewardAppId;
    /**
     * True when init was called with check false or when checkCallerIsApp found a qualifying
     * caller.
     */
    public static boolean appCheckPassed;
    public static String localCity;
    /**
     * Comma-separated tags filled in on a background thread by detectAdSdks; stays empty when none
     * of the probed classes loads.
     */
    public static String adSourceNames = "";
    public static String appName = "";
    public static String packageName = "";
    /**
     * Set on a background thread by cleanCacheAsync to the cache directory path ending in a slash;
     * null until that thread has run.
     */
    public static String baseUrl;
    public static String appVersion;
    public static boolean adEnabled;
    /**
     * Guards init, so a second call returns at once even when it passes different ids.
     */
    public static boolean initialized;

    public static Context getAppContext() {
        return appContext;
    }

    public static void init(Context context, String appId, String rewardAppId, boolean check) {
        if(initialized) {
            return;
        }
        appContext = context.getApplicationContext();
        // With check false the stack walk is skipped entirely.
        appCheckPassed = !check || checkCallerIsApp();
        userAgent = PrefsHelper.getString("user_agent", "");
        localCity = PrefsHelper.getString("local_city", "");
        // An empty appId falls back to the last stored one, while a non-empty one is stored for
        // the next start.
        if(StringUtils.isEmpty(appId)) {
            appId = PrefsHelper.getString("last_appid", null);
        } else {
            PrefsHelper.putString("last_appid", appId);
        }
        AdSdk.appId = appId;
        // The stored reward id is read before any override, so a change can be detected below.
        String olaid = PrefsHelper.getString("last_reward_appid", null);
        if(StringUtils.isEmpty(rewardAppId)) {
            rewardAppId = olaid;
        }
        // Fallback order is the argument, then the stored value, then the fixed default.
        if(StringUtils.isEmpty(rewardAppId)) {
            rewardAppId = "8098";
        }
        // A reward id that differs from the stored one, including the first run when none is
        // stored, triggers PrefsHelper.reset and clearCache. Both ids are then written back, so a
        // later init with the same reward id skips this branch.
        if(!rewardAppId.equalsIgnoreCase(olaid)) {
            PrefsHelper.reset(new String[0]);
            PrefsHelper.clearCache();
            if(!StringUtils.isEmpty(appId)) {
                PrefsHelper.putString("last_appid", appId);
            }
            PrefsHelper.putString("last_reward_appid", rewardAppId);
        }
        AdSdk.rewardAppId = rewardAppId;
        // On any exception the version falls back to a fixed string; packageName may already be
        // set by then.
        if(StringUtils.isEmpty(appVersion)) {
            try {
                packageName = appContext.getPackageName();
                PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(packageName, 16384);
                appVersion = packageInfo.versionName;
                // labelRes is 0 when the label is not a string resource, and appName then keeps
                // its empty default.
                if(packageInfo.applicationInfo.labelRes > 0) {
                    appName = appContext.getResources().getString(packageInfo.applicationInfo.labelRes);
                }
            } catch (Exception e) {
                appVersion = "4.3";
            }
        }
        loadUserAgent();
        startBackgroundTask();
        cleanCacheAsync();
        detectAdSdks();
        // Only the first recorded init time is kept.
        if(PrefsHelper.getLong("app_install_time", 0L) == 0L) {
            PrefsHelper.putLong("app_install_time", System.currentTimeMillis());
        }
        PrefsHelper.onInit();
        // Set only after every step, so an exception thrown earlier leaves a later init free to
        // run again.
        initialized = true;
        Log.i("xxxxxxxxxxxxxxx", "Ym sdk current version is 4.0-1.9; release time = 2019-12-11 22:30:00");
    }

    public static SharedPreferences getSharedPrefs() {
        if(appContext == null) {
            return null;
        }
        return appContext.getSharedPreferences("ibkad_config", Context.MODE_PRIVATE);
    }

    public static String setBaseUrl(String baseUrl) {
        return AdSdk.baseUrl = baseUrl;
    }

    public static String getBaseUrl() {
        return AdSdk.baseUrl;
    }

    /**
     * Concatenates without a separator, because baseUrl as set by cleanCacheAsync ends in a slash.
     * If that thread has not run yet, the result begins with the text null.
     */
    public static String buildUrl(String url) {
        return baseUrl + StringEncoder.encode(url);
    }

    /**
     * Runs BackgroundTasks.execute on a new thread so init does not wait for it.
     */
    public static void startBackgroundTask() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BackgroundTasks.execute();
            }
        }).start();
    }

    public static void cleanCacheAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The path ends in a slash so a file name can be appended; only the parent of
                    // that file is created and swept.
                    setBaseUrl(Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/.ibkcache/");
                    File file = new File(getBaseUrl() + "a");
                    // The mkdirs result is ignored, and deleteExpired simply returns if the
                    // directory still does not exist.
                    file.getParentFile().mkdirs();
                    clearOldFiles(file.getParentFile());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void clearOldFiles(File path) {
        deleteExpired(path);
    }

    /**
     * Walks the tree recursively and deletes each regular file last modified more than 30 days
     * ago: 30L × 24 × 3600 × 1000 = 2,592,000,000 ms. The L keeps the product in long arithmetic,
     * because it exceeds the int range. Directories are never removed, even when emptied.
     */
    public static void deleteExpired(File path) {
        try {
            if (!path.exists()) {
                return;
            }
            File[] files = path.listFiles();
            // listFiles returns null for a non-directory or on an I/O error.
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteExpired(file);
                } else if (System.currentTimeMillis() - file.lastModified() > 30L * 24 * 3600 * 1000) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Skips the stack up to YmConfig's init call, then looks for an application or thread class among the remaining callers.
    public static boolean checkCallerIsApp() {
        try {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            int index = 0;
            // The index is advanced before the break, so the second loop starts just above the
            // init frame. If no such frame exists, index ends at the array length, the second loop
            // never runs and the result is false.
            while (index < elements.length) {
                String clazz = elements[index].getClassName();
                String method = elements[index].getMethodName();
                index++;
                if (clazz.equalsIgnoreCase("com.fenneLin.views.YmConfig")
                        && (method.equalsIgnoreCase("init")
                        || method.equalsIgnoreCase("initNovel")
                        || method.equalsIgnoreCase("initAds"))) {
                    break;
                }
            }
            for (; index < elements.length; index++) {
                String clazz = elements[index].getClassName();
                // Cutting at the first dollar sign loads the outer class of nested and anonymous
                // classes.
                int position = clazz.indexOf('$');
                if (position != -1) {
                    clazz = clazz.substring(0, position);
                }
                try {
                    Class cls = Class.forName(clazz);
                    // A class matches if it extends Application or Thread, or if its name contains
                    // application in lower or capitalised form. Classes that fail to load are
                    // skipped.
                    if (Application.class.isAssignableFrom(cls)
                            || Thread.class.isAssignableFrom(cls)
                            || clazz.contains("application")) {
                        return true;
                    }
                    if (clazz.contains("Application")) {
                        return true;
                    }
                } catch (Throwable e) {
                }
            }
        } catch (Exception e) {
            // Any unexpected failure of the walk counts as a pass.
            Log.i("xxxxxxxxxxxxxxx", "app check fail", e);
            return true;
        }
        return false;
    }

    public static void detectAdSdks() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder names = new StringBuilder();
                try {
                    // Each probe appends its tag only when the class loads; a missing class throws
                    // and is just logged. With two hits, for example, the trailing comma is
                    // dropped to give sigmobsdk,gdtsdk.
                    if (Class.forName("com.sigmob.windad.WindAds") != null) {
                        names.append("sigmobsdk,");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (Class.forName("com.qq.e.ads.rewardvideo.RewardVideoAD") != null) {
                        names.append("gdtsdk,");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk") != null) {
                        names.append("snssdk,");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (names.length() > 0) {
                    names.deleteCharAt(names.length() - 1);
                    adSourceNames = names.toString();
                }
            }
        }).start();
    }

    public static void loadUserAgent() {
        // Nothing is posted when a user agent is already cached or there is no context.
        if (!StringUtils.isEmpty(userAgent) || getAppContext() == null) {
            return;
        }
        // Posted to the main thread after 2000 ms because a WebView must be created on the main
        // thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Rechecked here because userAgent may have been filled in during the delay.
                    if (!StringUtils.isEmpty(userAgent) || getAppContext() == null) {
                        return;
                    }
                    // The WebView is created only to read its default user agent. Any throwable is
                    // swallowed, leaving userAgent empty so a later call can try again.
                    String ua = new WebView(getAppContext()).getSettings().getUserAgentString();
                    if (StringUtils.isNotEmpty(ua)) {
                        PrefsHelper.putString("user_agent", ua);
                        userAgent = ua;
                    }
                } catch (Throwable th) {
                }
            }
        }, 2000L);
    }
}
