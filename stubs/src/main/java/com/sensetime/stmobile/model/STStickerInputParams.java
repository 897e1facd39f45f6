// Stand-in for the SenseTime STMobile SDK (com.sensetime.stmobile.model, not served here): the
// per-frame sticker input (camera rotation quaternion, front camera, custom event).
package com.sensetime.stmobile.model;

public class STStickerInputParams {
    public float[] cameraQuaternion;
    public boolean isFrontCamera;
    public int customEvent;

    public STStickerInputParams(float[] cameraQuaternion, boolean isFrontCamera, int customEvent) {
        this.cameraQuaternion = cameraQuaternion;
        this.isFrontCamera = isFrontCamera;
        this.customEvent = customEvent;
    }
}
