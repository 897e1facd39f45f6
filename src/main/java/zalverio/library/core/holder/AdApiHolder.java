/*
 * Holds the host-set IAdmApiAd in a lazily created singleton; api is a public field assigned
 * directly, and getApi returns null until it is.
 */
package zalverio.library.core.holder;

import zalverio.library.api.IAdmApiAd;

/**
 * 持有接入方设置的 IAdmApiAd
 */
public class AdApiHolder {
    public static AdApiHolder instance;
    public IAdmApiAd api;

    public static AdApiHolder getInstance() {
        if (instance == null) {
            synchronized (AdApiHolder.class) {
                if (instance == null) {
                    instance = new AdApiHolder();
                }
            }
        }
        return instance;
    }

    public IAdmApiAd getApi() {
        return api;
    }
}
