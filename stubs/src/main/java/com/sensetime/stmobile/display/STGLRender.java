// Stand-in for the SenseTime sample's GL renderer (com.sensetime.stmobile.display, not served here).
// Plain: preProcess hands the camera texture on unchanged and nothing is drawn.
package com.sensetime.stmobile.display;

import java.nio.ByteBuffer;

public class STGLRender {
    public void init(int width, int height) {
    }

    public void adjustTextureBuffer(int orientation, boolean flipVertical, boolean flipHorizontal) {
    }

    public void calculateVertexBuffer(int displayWidth, int displayHeight, int imageWidth, int imageHeight) {
    }

    public int preProcess(int textureId, ByteBuffer buffer) {
        return textureId;
    }

    public void onDrawFrame(int textureId) {
    }

    public void destroyFrameBuffers() {
    }
}
