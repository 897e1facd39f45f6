// Stand-in for the Ym SDK's preference store (com.fenneLin.prefs, not served here), as
// com.fenneLin.app.AdSdk uses it. Values are kept in memory for the life of the process.
package com.fenneLin.prefs;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PrefsHelper {

    private static final Map<String, Object> VALUES = new HashMap<String, Object>();

    public static synchronized String getString(String key, String defaultValue) {
        Object value = VALUES.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public static synchronized void putString(String key, String value) {
        VALUES.put(key, value);
    }

    public static synchronized long getLong(String key, long defaultValue) {
        Object value = VALUES.get(key);
        return value instanceof Long ? (Long) value : defaultValue;
    }

    public static synchronized void putLong(String key, long value) {
        VALUES.put(key, value);
    }

    /**
     * Removes every stored value except those under the given keys.
     */
    public static synchronized void reset(String[] keepKeys) {
        List<String> keep = Arrays.asList(keepKeys == null ? new String[0] : keepKeys);
        Iterator<String> it = VALUES.keySet().iterator();
        while (it.hasNext()) {
            if (!keep.contains(it.next())) {
                it.remove();
            }
        }
    }

    /**
     * Drops the SDK's cached data; the stand-in caches nothing besides the values above.
     */
    public static void clearCache() {
    }

    /**
     * Called once AdSdk.init has read its settings; the stand-in has nothing to load.
     */
    public static void onInit() {
    }
}
