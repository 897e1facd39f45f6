// Stand-in for the Alibaba Real-Person verification SDK (com.alibaba.security.realidentity, not
// served here): only the start-up init the app calls. It keeps the application context.
package com.alibaba.security.realidentity;

import android.content.Context;

public class RPVerify {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
