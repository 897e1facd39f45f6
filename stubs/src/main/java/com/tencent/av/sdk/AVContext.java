// Stand-in for the Tencent AV SDK (not served here): the AV engine context, holding its video control.
package com.tencent.av.sdk;

public class AVContext {

    private final AVVideoCtrl videoCtrl = new AVVideoCtrl();

    public AVVideoCtrl getVideoCtrl() {
        return videoCtrl;
    }
}
