package com.belvilor.android.firebull.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions for an activity.
 */
public class PermissionUtil {

    /**
     * Request code of the system permission dialog this class opens; the answer goes to the
     * activity's onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_PERMISSIONS = 0x7001;

    private final Activity mActivity;

    public PermissionUtil(Activity activity) {
        mActivity = activity;
    }

    /**
     * Returns true when all the permissions are already granted. Otherwise asks the user for the
     * missing ones and returns false; the caller acts on a later call or in
     * onRequestPermissionsResult.
     */
    public boolean requestPermissions(String... permissions) {
        if (mActivity == null || permissions == null || permissions.length == 0) {
            return true;
        }
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[missing.size()]), REQUEST_CODE_PERMISSIONS);
        return false;
    }
}
