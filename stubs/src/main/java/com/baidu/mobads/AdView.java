// Stand-in for the Baidu Mobads SDK (not served here): only the app id setting is used.
package com.baidu.mobads;

import android.content.Context;

public final class AdView {

    private static String appSid;

    private AdView() {
    }

    public static void setAppSid(Context context, String sid) {
        appSid = sid;
    }
}
