/*
 * Holds the SDK configuration for the process. init creates one ISdkInit per configured platform
 * and applies any cached configuration, then requests a fresh one. applyConfig parses a JSON
 * document into per-platform configurations and per-slot platform lists. It initializes each
 * platform SDK that has a matching configuration, then notifies waiting listeners. A configuration
 * that fails to parse is ignored, and network failures fall back to finishLoading.
 */
package cn.ixdania.admobgensdk.biz.loader2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.ixdania.admobgensdk.biz.model.AdEntry;
import cn.ixdania.admobgensdk.biz.model.AdInfo;
import cn.ixdania.admobgensdk.biz.model.AdRegistry;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.common.ISdkInit;
import cn.ixdania.admobgensdk.config.ADMobGenConfigurationImp;
import cn.ixdania.admobgensdk.entity.ADMobGenCommon;
import cn.ixdania.admobgensdk.entity.DownloadTipType;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.factory.ControllerFactory;
import cn.ixdania.admobgensdk.http.HttpRequestManager;
import cn.ixdania.admobgensdk.util.AdLogger;

import com.ciba.http.listener.SimpleHttpListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Sdk配置管理：获取各平台的配置和各广告位的平台列表，缓存到本地，并初始化各平台Sdk。
 * <p>
 * 配置服务地址取自应用公共配置（waqu_prefs）中的 url_admobgen_api，未设置时不发请求，只用本地缓存。
 * 请求：GET {url_admobgen_api}/config?appId=&sdkVersion=&debug=0|1&platforms=AdMob,gdt
 * 返回：
 * <pre>
 * {"downloadTip": 2,
 *  "platforms": [{"sdkName": "AdMob", "appId": "", "appKey": "", "admobKey": "", "turn": 0,
 *                 "extData": {"CLASS_NAME": "", "webv": 1, "adMinimumInterval": 1000},
 *                 "adSlots": {"banner": {"0": {"posId": "", "name": "", "priority": 1, "reward": 0, "mixtype": ""}}}}],
 *  "adEntries": [{"adType": "startup", "adIndex": 0, "reward": false,
 *                 "entries": [{"platform": "AdMob", "priority": 1, "subPriority": 0, "count": 1, "limit": 0}]}]}
 * </pre>
 * adSlots 的键是 AdRegistry 的16张表（见 SLOT_KEYS），ADMobGenConfigurationImp 按自己的对应关系读取。
 */
public class AdManager {
    public static final String PREFS_NAME = "waqu_prefs";
    public static final String KEY_SERVICE_URL = "url_admobgen_api";
    public static final String CACHE_PREFS_NAME = "admobgensdk_config";
    public static final String[] SLOT_KEYS = {"splash", "default", "interstitial", "banner", "feed", "video",
            "rewardVideo", "draw", "native", "nativeExpress", "push", "info", "icon", "text", "grid", "other"};

    public static AdManager instance;

    public Context context;
    public boolean debug;
    /**
     * Volatile because it is written on the main thread or in init and read through
     * isConfigLoaded. Once true, it stays true.
     */
    public volatile boolean configLoaded;
    public int downloadTip = DownloadTipType.TYPE_DEFAULT;
    public boolean enforceChildClass;
    /**
     * Replaced as a whole by applyConfig, never edited in place.
     */
    public Map<String, IADMobGenConfiguration> configurations = new HashMap<>();
    /**
     * Filled only in init, keyed by platform name; read by applyConfig to call init with the
     * matching configuration.
     */
    public Map<String, ISdkInit> sdkInits = new HashMap<>();
    public List<ConfigManagerListener> listeners = new ArrayList<>();
    /**
     * Network callbacks post here, so every applyConfig and finishLoading after a request runs on
     * the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 配置加载完成的监听，只通知一次
     */
    public interface ConfigManagerListener {
        void onConfigLoaded();
    }

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * context must be non-null; only its application context is kept. The cached configuration is
     * applied before the request. Listeners added earlier are therefore released by the cache, and
     * a later successful response re-initializes the SDKs and notifies only listeners added since.
     */
    public void init(boolean debug, Context context) {
        this.debug = debug;
        this.context = context.getApplicationContext();
        // True only when gdt is among the configured platforms and the controller class can be
        // loaded.
        enforceChildClass = hasPlatform("gdt") && classExists(ControllerFactory.getControllerClassName());
        String[] platforms = ADMobGenSDK.instance().getPlatforms();
        if (platforms != null) {
            for (String platform : platforms) {
                // Platforms whose init class cannot be created, or does not implement ISdkInit,
                // get no entry and are never initialized.
                Object sdkInit = ControllerFactory.newInstance(ControllerFactory.getSdkInitName(platform));
                if (sdkInit instanceof ISdkInit) {
                    sdkInits.put(platform, (ISdkInit) sdkInit);
                    try {
                        ((ISdkInit) sdkInit).beforInit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Cached configurations are stored under a name that depends on debug, so debug and
        // release use separate caches.
        String cached = getCachePrefs().getString(ADMobGenConfigurationImp.getConfigName(debug), null);
        if (!TextUtils.isEmpty(cached)) {
            applyConfig(cached);
        }
        fetchConfig();
    }

    /**
     * 配置服务上某个接口的地址；服务地址未设置时返回null
     */
    public String getServiceUrl(String path) {
        // Returns null before init sets context.
        Context ctx = context;
        if (ctx == null) {
            return null;
        }
        String base = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_SERVICE_URL, null);
        if (TextUtils.isEmpty(base)) {
            return null;
        }
        // A trailing slash is added when missing, so the bases "/v1" and "/v1/" both give
        // "/v1/config".
        return (base.endsWith("/") ? base : base + "/") + path;
    }

    private void fetchConfig() {
        String url = getServiceUrl("config");
        if (url == null) {
            AdLogger.log("配置服务地址未设置");
            // Without a service URL the cached configuration, if any, is final. finishLoading
            // still releases waiting ads.
            finishLoading();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("appId", ADMobGenSDK.instance().getAppId());
        params.put("sdkVersion", ADMobGenCommon.getSdkVersion());
        params.put("debug", debug ? "1" : "0");
        String[] platforms = ADMobGenSDK.instance().getPlatforms();
        params.put("platforms", platforms == null ? "" : TextUtils.join(",", platforms));
        HttpRequestManager.getInstance().sendGet(url, params, new SimpleHttpListener() {
            @Override
            public void onRequestSuccess(final String response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The raw response is cached only after it parses, so a malformed reply
                        // never replaces a good cache. On a parse failure, finishLoading releases
                        // waiters unless the cache already did.
                        if (applyConfig(response)) {
                            getCachePrefs().edit().putString(ADMobGenConfigurationImp.getConfigName(debug), response).apply();
                        } else {
                            finishLoading();
                        }
                    }
                });
            }

            @Override
            public void onRequestFailed(int code, String msg) {
                AdLogger.log("获取配置失败 : " + code + " , " + msg);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishLoading();
                    }
                });
            }
        });
    }

    /**
     * 没有可用配置时也结束等待，等待中的广告随后以“没有配置广告位”失败
     */
    private void finishLoading() {
        // Guards against a second notification when a configuration was already applied from the
        // cache.
        if (!configLoaded) {
            configLoaded = true;
            notifyListeners();
        }
    }

    /**
     * 解析并使用一份配置，随后初始化各平台Sdk并通知等待中的广告
     */
    public boolean applyConfig(String json) {
        // Everything is parsed into local maps first. The fields change only after the whole
        // document parses, so a malformed document leaves the previous configuration and slot
        // lists in place.
        Map<String, IADMobGenConfiguration> configs = new HashMap<>();
        Map<String, List<AdEntry>> entries = new HashMap<>();
        int tip;
        try {
            JSONObject root = new JSONObject(json);
            tip = root.optInt("downloadTip", DownloadTipType.TYPE_DEFAULT);
            JSONArray platforms = root.optJSONArray("platforms");
            for (int i = 0; platforms != null && i < platforms.length(); i++) {
                ADMobGenConfigurationImp config = parseConfiguration(platforms.getJSONObject(i));
                // Platforms sharing an sdkName overwrite each other; the last one in the array
                // wins.
                configs.put(config.getSdkName(), config);
            }
            JSONArray adEntries = root.optJSONArray("adEntries");
            for (int i = 0; adEntries != null && i < adEntries.length(); i++) {
                JSONObject slot = adEntries.getJSONObject(i);
                List<AdEntry> list = new ArrayList<>();
                JSONArray array = slot.optJSONArray("entries");
                for (int j = 0; array != null && j < array.length(); j++) {
                    JSONObject e = array.getJSONObject(j);
                    // A missing count defaults to 1, and missing priority, subPriority or limit
                    // default to 0.
                    list.add(new AdEntry(e.optString("platform"), e.optInt("priority"), e.optInt("subPriority"),
                            e.optInt("count", 1), e.optInt("limit")));
                }
                // Uses the same key format as AdExtraManager lookups. A missing reward field
                // counts as false, and two slots with the same key keep the later list.
                entries.put(AdExtraManager.key(slot.optString("adType"), slot.optInt("adIndex"), slot.optBoolean("reward")), list);
            }
        } catch (Exception e) {
            AdLogger.log("配置解析失败 : " + e.getMessage());
            return false;
        }
        downloadTip = tip;
        configurations = configs;
        AdExtraManager.getInstance().setAdEntries(entries);
        for (Map.Entry<String, ISdkInit> entry : sdkInits.entrySet()) {
            IADMobGenConfiguration config = configs.get(entry.getKey());
            if (config != null) {
                try {
                    // Each platform's init failure is caught on its own, so one failing SDK does
                    // not stop the rest or the notification below.
                    entry.getValue().init(config);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Set before notifying, so listeners that check isConfigLoaded see true.
        configLoaded = true;
        notifyListeners();
        return true;
    }

    private static ADMobGenConfigurationImp parseConfiguration(JSONObject o) throws Exception {
        ADMobGenConfigurationImp config = new ADMobGenConfigurationImp();
        config.setSdkName(o.optString("sdkName"));
        config.setAppId(o.optString("appId"));
        config.setAppKey(o.optString("appKey"));
        config.setAdmobKey(o.optString("admobKey"));
        config.setTurn(o.optInt("turn"));
        Map<String, Object> extData = new HashMap<>();
        JSONObject ext = o.optJSONObject("extData");
        if (ext != null) {
            Iterator<String> keys = ext.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = ext.get(key);
                // SdkInitImp 以 Long 读取最小间隔，以 Integer 读取其他数字
                if ("adMinimumInterval".equals(key) && value instanceof Number) {
                    // JSON numbers can arrive as Integer or Long, so this one key is normalized to
                    // a Long.
                    value = ((Number) value).longValue();
                }
                extData.put(key, value);
            }
        }
        config.setExtData(extData);
        JSONObject slots = o.optJSONObject("adSlots");
        List<Map<String, AdInfo>> maps = new ArrayList<>();
        // The position in SLOT_KEYS fixes which AdRegistry constructor argument each map fills,
        // maps.get(0) being "splash". Reordering SLOT_KEYS moves slots to other arguments. A
        // missing adSlots object or slot key gives an empty map.
        for (String slotKey : SLOT_KEYS) {
            maps.add(parseSlotMap(slots == null ? null : slots.optJSONObject(slotKey)));
        }
        config.setAdSlotConfig(new AdRegistry(maps.get(0), maps.get(1), maps.get(2), maps.get(3), maps.get(4),
                maps.get(5), maps.get(6), maps.get(7), maps.get(8), maps.get(9), maps.get(10), maps.get(11),
                maps.get(12), maps.get(13), maps.get(14), maps.get(15)));
        return config;
    }

    private static Map<String, AdInfo> parseSlotMap(JSONObject json) throws Exception {
        Map<String, AdInfo> map = new HashMap<>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String index = keys.next();
                // Each slot key is an index string such as "0". A value that is not an object
                // throws, and applyConfig then rejects the whole document.
                JSONObject info = json.getJSONObject(index);
                map.put(index, new AdInfo(info.optString("posId"), info.optString("name"), info.optInt("priority"),
                        info.optInt("reward"), info.optString("mixtype")));
            }
        }
        return map;
    }

    private void notifyListeners() {
        List<ConfigManagerListener> copy;
        // The list is copied and cleared under the lock, so each listener fires at most once.
        // Callbacks may also add or remove listeners without disturbing the loop.
        synchronized (this) {
            copy = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (ConfigManagerListener listener : copy) {
            try {
                listener.onConfigLoaded();
            } catch (Exception e) {
                // An exception from one listener is logged, and the remaining listeners still run.
                e.printStackTrace();
            }
        }
    }

    private SharedPreferences getCachePrefs() {
        return context.getSharedPreferences(CACHE_PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static boolean hasPlatform(String platform) {
        String[] platforms = ADMobGenSDK.instance().getPlatforms();
        if (platforms != null) {
            for (String p : platforms) {
                if (platform.equals(p)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean classExists(String className) {
        try {
            // Catching Throwable also covers class linkage errors, which count as "not present".
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public boolean isConfigLoaded() {
        return configLoaded;
    }

    public synchronized void addListener(ConfigManagerListener listener) {
        // Null and duplicate listeners are ignored, so a listener is notified at most once per
        // round.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(ConfigManagerListener listener) {
        listeners.remove(listener);
    }

    public IADMobGenConfiguration getConfiguration(String platform) {
        return configurations.get(platform);
    }

    public AdExtraManager getExtraManager() {
        return AdExtraManager.getInstance();
    }

    public int getDownloadTip() {
        return downloadTip;
    }

    public boolean isEnforceChildClass() {
        return enforceChildClass;
    }
}
