/*
 * Lazily creates one shared factory whose createClient returns a new DefaultAdClient on every
 * call. Each caller therefore owns its own requester and can release it without affecting other
 * clients.
 */
package zalverio.library.core;

import zalverio.library.ad.IAdmobileAdClient;
import zalverio.library.core.loader.DefaultAdClient;

/**
 * 广告SDK客户端工厂类
 *
 */

public class AdClientFactory {

    public static AdClientFactory getInstance() {
        if (instance == null) {
            synchronized (AdClientFactory.class) {
                if (instance == null) {
                    instance = new AdClientFactory();
                }
            }
        }
        return instance;
    }

    public static AdClientFactory instance = null;

    public IAdmobileAdClient createClient() {
        return new DefaultAdClient();
    }
}
