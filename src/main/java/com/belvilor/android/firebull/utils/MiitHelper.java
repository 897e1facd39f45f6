package com.belvilor.android.firebull.utils;

import android.content.Context;

/**
 * Gets the device's OAID (the MSA alliance's advertising id) and hands it to a listener.
 * The MSA device-id SDK is not part of this build, so every device is reported as not
 * supported, with an empty OAID; callers put the OAID in ad links as it comes.
 */
public class MiitHelper {

    public interface AppIdsUpdater {
        /**
         * @param isSupport whether the device supplies an OAID
         * @param oaid      the OAID, "" when there is none
         */
        void onIdsValid(boolean isSupport, String oaid);
    }

    public void getDeviceIds(Context context, AppIdsUpdater listener) {
        if (listener == null) {
            return;
        }
        listener.onIdsValid(false, "");
    }
}
