// Stand-in for the Tuia FoxSDK ad SDK (not served here): SDK set-up, nothing to do without network.
package com.mediamain.android.view.base;

import android.app.Application;

public final class FoxSDK {

    private FoxSDK() {
    }

    public static void init(Application application, String appKey, String appSecret) {
    }
}
