// Stand-in for the SenseTime sample's utilities (com.sensetime.stmobile.utils, not served here):
// the asset name of the face-action model. No model ships with this build.
package com.sensetime.stmobile.utils;

public class STUtils {
    public static String getActionModelName() {
        return "M_SenseME_Action.model";
    }
}
