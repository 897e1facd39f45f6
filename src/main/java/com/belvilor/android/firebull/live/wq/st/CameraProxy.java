package com.belvilor.android.firebull.live.wq.st;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.belvilor.android.framework.utils.LogUtil;

import java.io.IOException;
import java.util.List;

/**
 * Holds the one device camera (android.hardware.Camera) that STCameraDisplay previews from: opens
 * it by id, reports its facing, sensor orientation and preview size, and feeds its NV21 frames
 * into a SurfaceTexture and a preview callback.
 */
public class CameraProxy {

    /**
     * Preview size asked for; the supported size closest to it is used. STCameraDisplay turns it
     * upright, so the frames it processes are 720 x 1280.
     */
    private static final int PREVIEW_WIDTH = 1280;
    private static final int PREVIEW_HEIGHT = 720;

    public Context mContext;
    private Camera mCamera;
    private int mCameraId = -1;
    private final Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();

    public CameraProxy(Context context) {
        mContext = context;
    }

    /**
     * The open camera, or null before openCamera succeeded and after releaseCamera.
     */
    public Camera getCamera() {
        return mCamera;
    }

    /**
     * Opens the camera with this id, closing the one open before. Returns false when the camera
     * cannot be opened (no such camera, in use, or no permission); no camera is open then.
     */
    public boolean openCamera(int cameraId) {
        releaseCamera();
        try {
            Camera.getCameraInfo(cameraId, mCameraInfo);
            mCamera = Camera.open(cameraId);
            mCameraId = cameraId;
            setDefaultParameters();
            return true;
        } catch (RuntimeException e) {
            LogUtil.e(e);
            releaseCamera();
            return false;
        }
    }

    private void setDefaultParameters() {
        Camera.Parameters parameters = mCamera.getParameters();
        Camera.Size size = getClosestSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        mCamera.setParameters(parameters);
    }

    /**
     * The supported size whose width and height differ least from 1280 x 720 in sum, or null
     * when the camera lists none.
     */
    private Camera.Size getClosestSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - PREVIEW_WIDTH) + Math.abs(size.height - PREVIEW_HEIGHT);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * Stops the preview and frees the camera; does nothing when none is open.
     */
    public void releaseCamera() {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
        } catch (RuntimeException e) {
            LogUtil.e(e);
        }
        mCamera = null;
    }

    /**
     * Sensor orientation of the last camera opened, in degrees (0, 90, 180 or 270).
     */
    public int getOrientation() {
        return mCameraInfo.orientation;
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    /**
     * The preview size in use, in sensor orientation (width is the long side on a phone); null
     * while no camera is open.
     */
    public Camera.Size getPreviewSize() {
        if (mCamera == null) {
            return null;
        }
        return mCamera.getParameters().getPreviewSize();
    }

    /**
     * The front camera is shown mirrored, as a mirror would show the user.
     */
    public boolean isFlipHorizontal() {
        return isFrontCamera();
    }

    /**
     * Turning the frame upright is done by the orientation alone, so no camera needs a vertical
     * flip.
     */
    public boolean isFlipVertical() {
        return false;
    }

    public boolean isFrontCamera() {
        return mCameraId != -1 && mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Starts the preview into the texture, with each frame also handed to the callback. Does
     * nothing while no camera is open.
     */
    public void startPreview(SurfaceTexture surfaceTexture, Camera.PreviewCallback previewCallback) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            LogUtil.e(e);
            return;
        }
        mCamera.setPreviewCallback(previewCallback);
        mCamera.startPreview();
    }
}
