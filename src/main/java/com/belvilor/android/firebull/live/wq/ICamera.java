package com.belvilor.android.firebull.live.wq;

import android.hardware.Camera;

/**
 * A camera preview with beauty and sticker effects, as a live control drives it: the camera it
 * holds, the effects it applies to each frame, and the host screen's lifecycle.
 */
public interface ICamera {

    /**
     * Shows the sticker at this local path; null clears the current sticker.
     */
    void setShowSticker(String tag);

    void enableBeautify(boolean enable);

    void enableSticker(boolean enable);

    /**
     * The open camera, or null while none is open.
     */
    Camera getCamera();

    boolean isFrontCamera();

    void autoFocus();

    /**
     * Switches between the front and the back camera.
     */
    void switchCamera();

    /**
     * Sets one beauty parameter, by the effect engine's parameter type.
     */
    void setBeautyParam(int paramType, float beauty);

    void onResume();

    void onPause();

    void onDestroy();
}
