// Stand-in for the SenseTime STMobile SDK (com.sensetime.stmobile, not served here): the sticker
// renderer. There is no licence in this build: createInstance is refused (ST_E_INVALID_AUTH),
// no sticker needs any trigger or input, and processing reports a missing handle.
package com.sensetime.stmobile;

import android.content.Context;

import com.sensetime.stmobile.model.STHumanAction;
import com.sensetime.stmobile.model.STStickerInputParams;

public class STMobileStickerNative {
    private static final int ST_E_HANDLE = -2;
    private static final int ST_E_INVALID_AUTH = -13;

    public int createInstance(Context context) {
        return ST_E_INVALID_AUTH;
    }

    public int changeSticker(String path) {
        return ST_E_HANDLE;
    }

    public void removeAllStickers() {
    }

    public int removeAvatarModel() {
        return ST_E_HANDLE;
    }

    public long getTriggerAction() {
        return 0;
    }

    public int getNeededInputParams() {
        return 0;
    }

    public int processTexture(int textureIn, STHumanAction humanAction, int rotate, int frontRotate, int imageWidth,
                              int imageHeight, boolean needsMirroring, STStickerInputParams inputParams,
                              int textureOut) {
        return ST_E_HANDLE;
    }

    public int processTextureAndOutputBuffer(int textureIn, STHumanAction humanAction, int rotate, int frontRotate,
                                             int imageWidth, int imageHeight, boolean needsMirroring,
                                             STStickerInputParams inputParams, int textureOut, int outputFormat,
                                             byte[] outputBuffer) {
        return ST_E_HANDLE;
    }

    public void destroyInstance() {
    }
}
