/*
 * Lists the camera operations a live controller exposes: switching, beauty level, focus, flash,
 * stickers and mirroring; setFlashMode returns a String to its caller.
 */
package com.belvilor.android.firebull.live.control;

public interface LiveCameraAction {

    /**
     * 切换摄像头
     */
    void onSwitchCamera();

    /**
     * 设置美颜参数
     */
    void setBeauty(int mode, float level);

    /**
     * 设置对焦
     */
    void autoFocusCamera();

    /**
     * 闪光灯
     */
    String setFlashMode();

    void showSticker(String filter);

    void setMirror(boolean isMirror);

}
