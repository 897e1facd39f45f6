// Stand-in for the SenseTime sample's licence check (com.sensetime.stmobile.utils, not served
// here). There is no SenseTime licence in this build, so the check always refuses and the
// callers take their "licence expired" path.
package com.sensetime.stmobile.utils;

import android.content.Context;

public class STLicenseUtils {
    public static boolean checkLicense(Context context) {
        return false;
    }
}
