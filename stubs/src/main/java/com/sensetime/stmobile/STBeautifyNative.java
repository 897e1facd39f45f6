// Stand-in for the SenseTime STMobile SDK (com.sensetime.stmobile, not served here): the beautify
// filter. There is no licence in this build: createInstance is refused (ST_E_INVALID_AUTH) and
// every later call reports a missing handle, so frames pass through unchanged.
package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STHumanAction;

public class STBeautifyNative {
    private static final int ST_E_HANDLE = -2;
    private static final int ST_E_INVALID_AUTH = -13;

    public int createInstance() {
        return ST_E_INVALID_AUTH;
    }

    public int setParam(int type, float value) {
        return ST_E_HANDLE;
    }

    public int processTexture(int textureIn, int width, int height, int rotate, STHumanAction humanAction,
                              int textureOut, STHumanAction humanActionOut) {
        return ST_E_HANDLE;
    }

    public int processTextureAndOutputBuffer(int textureIn, int width, int height, int rotate,
                                             STHumanAction humanAction, int textureOut, byte[] outputBuffer,
                                             int outputFormat, STHumanAction humanActionOut) {
        return ST_E_HANDLE;
    }

    public void destroyBeautify() {
    }
}
