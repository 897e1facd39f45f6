// Stand-in for the SenseTime STMobile SDK (com.sensetime.stmobile, not served here): face / human
// action detection. There is no licence in this build, so creating the handle is refused
// (ST_E_INVALID_AUTH) and detection finds nothing.
package com.sensetime.stmobile;

import android.content.res.AssetManager;

import com.sensetime.stmobile.model.STHumanAction;

public class STMobileHumanActionNative {
    private static final int ST_E_HANDLE = -2;
    private static final int ST_E_INVALID_AUTH = -13;

    public int createInstanceFromAssetFile(String assetModelPath, int config, AssetManager assetManager) {
        return ST_E_INVALID_AUTH;
    }

    public int setParam(int type, float value) {
        return ST_E_HANDLE;
    }

    public STHumanAction humanActionDetect(byte[] imgData, int imageFormat, long detectConfig, int rotate,
                                           int imageWidth, int imageHeight) {
        return null;
    }

    public int reset() {
        return ST_E_HANDLE;
    }

    public void destroyInstance() {
    }
}
