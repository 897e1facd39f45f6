// Stand-in for the SenseTime STMobile SDK (com.sensetime.stmobile.model, not served here): the
// detection result. With no licence nothing is detected, so there is nothing to rotate or mirror.
package com.sensetime.stmobile.model;

public class STHumanAction {
    public static STHumanAction humanActionRotateAndMirror(STHumanAction humanAction, int width, int height,
                                                           int cameraId, int cameraOrientation) {
        return humanAction;
    }
}
