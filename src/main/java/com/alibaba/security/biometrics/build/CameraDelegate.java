/*
 * Forwards every CameraInterface call to a swappable inner implementation chosen with setDelegate,
 * so callers keep one reference while the real camera code changes. With no delegate set, queries
 * return false or null and actions do nothing instead of throwing.
 */
package com.alibaba.security.biometrics.build;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

public class CameraDelegate implements CameraInterface{

    public CameraInterface delegate;

    /**
     * Null is accepted and returns every method to its no-op behaviour.
     */
    public void setDelegate(CameraInterface cameraInterface) {
        this.delegate = cameraInterface;
    }

    @Override
    public boolean isReady() {
        return delegate != null ? delegate.isReady() : false;
    }

    @Override
    public Camera.Parameters getParameters() throws CameraException {
        // A null result can mean either that no delegate is set or that the delegate itself
        // returned null.
        return delegate != null ? delegate.getParameters() : null;
    }

    @Override
    public void startPreview() throws CameraException {
        if (delegate != null) delegate.startPreview();
    }

    @Override
    public void open(Context context, CameraInterface.OpenParams reqInfo) throws CameraException {
        if (delegate != null) delegate.open(context, reqInfo);
    }

    @Override
    public boolean isOpened() {
        return delegate != null ? delegate.isOpened() : false;
    }

    @Override
    public void setPreview(SurfaceHolder holder, float previewSizeRatio) throws CameraException {
        if (delegate != null) delegate.setPreview(holder, previewSizeRatio);
    }

    @Override
    public void setCallback(CameraCallback itemCallback) throws CameraException {
        if (delegate != null) delegate.setCallback(itemCallback);
    }
}
