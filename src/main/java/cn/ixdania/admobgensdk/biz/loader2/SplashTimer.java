package cn.ixdania.admobgensdk.biz.loader2;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * 同一广告类型的请求间隔控制：距上次放行不足 MIN_INTERVAL 毫秒时不放行
 */
public class SplashTimer {
    /**
     * Lazily created singleton; last pass times are kept per type code, in elapsed-realtime
     * milliseconds.
     */
    public static final long MIN_INTERVAL = 750L;
    public static SplashTimer instance;
    public Map<Integer, Long> lastLoadTimes = new HashMap<>();

    public static SplashTimer getInstance() {
        if (instance == null) {
            synchronized (SplashTimer.class) {
                if (instance == null) {
                    instance = new SplashTimer();
                }
            }
        }
        return instance;
    }

    /**
     * @param adType    广告类型码，如1000开屏
     * @param adStrType 广告类型名称，如 startup
     * @return 本次是否放行
     */
    public synchronized boolean tryLoadApi(int adType, String adStrType) {
        // Uses elapsedRealtime, so changes to the wall clock do not affect the interval.
        long now = SystemClock.elapsedRealtime();
        Long last = lastLoadTimes.get(adType);
        // A rejected call does not update the time. With passes at 1000 ms, a call at 1500 is
        // rejected (500 < 750) and a call at 1750 passes.
        if (last != null && now - last < MIN_INTERVAL) {
            return false;
        }
        lastLoadTimes.put(adType, now);
        return true;
    }
}
