/*
 * Renders the camera preview through an optional face-detection, beautify and sticker chain, and
 * can publish the result. Preview frames arrive in mPreviewCallback, are copied into mImageData
 * under mImageDataLock, and each one calls requestRender. onDrawFrame then runs on the GL thread:
 * it latches the OES texture, preprocesses it, detects faces on a private NV21 copy, beautifies,
 * applies the sticker and draws whichever texture last succeeded. The constructor starts the
 * detection model load on a background thread, onSurfaceCreated opens the camera and creates the
 * beautify and sticker instances, and onPause tears GL state down on the GL thread. While
 * mCameraChanging is true, both the preview callback and onDrawFrame skip their work.
 */
package com.belvilor.android.firebull.live.wq.st;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorEvent;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;

import com.sensetime.stmobile.STBeautifyNative;
import com.sensetime.stmobile.STMobileHumanActionNative;
import com.sensetime.stmobile.STMobileStickerNative;
import com.sensetime.stmobile.display.STGLRender;
import com.sensetime.stmobile.glutils.GlUtil;
import com.sensetime.stmobile.glutils.OpenGLUtils;
import com.sensetime.stmobile.model.STHumanAction;
import com.sensetime.stmobile.model.STStickerInputParams;
import com.sensetime.stmobile.utils.Accelerometer;
import com.sensetime.stmobile.utils.STUtils;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.live.control.LivePublish;
import com.belvilor.android.firebull.live.wq.ICamera;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 相机预览渲染，结合SenseTime SDK完成美颜、贴纸和人脸属性检测:
 * (1) 调用STBeautifyNative类对应接口去美化和设置美化参数
 * (2) 调用STMobileStickerNative类对应接口去加载切换和删除贴纸
 * (3) 调用STMobileHumanActionNative类对应接口检测关键点以及获取人脸信息
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class STCameraDisplay implements ICamera, GLSurfaceView.Renderer {

    public CameraProxy mCameraProxy;
    public GLSurfaceView mGlSurfaceView;
    /**
     * -1 means no OES preview texture exists. setUpCamera creates one only in that state, and
     * deleteCameraPreviewTexture restores it.
     */
    public int mTextureId = -1;
    public int mCameraID = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * switchCamera sets this flag and the queued GL runnable clears it once the new camera's
     * preview is set up.
     */
    public boolean mCameraChanging = false;
    public STGLRender mGLRender;
    public SurfaceTexture mSurfaceTexture;
    public int mSurfaceWidth;
    public int mSurfaceHeight;
    public Accelerometer mAccelerometer;
    /**
     * setUpCamera fills mImageWidth with the preview height and mImageHeight with the preview
     * width.
     */
    public int mImageWidth;
    public int mImageHeight;
    /**
     * Written by the preview callback under mImageDataLock and set to null by onPause. onDrawFrame
     * reads it only under that lock.
     */
    public byte[] mImageData;
    /**
     * A GL-thread copy of the latest frame, so detection never reads a buffer the preview callback
     * is writing.
     */
    public byte[] mNv21ImageData;

    /**
     * Allocated on the first drawn frame at width*height*4 bytes; this code only ever rewinds it.
     */
    public ByteBuffer mRGBABuffer;
    public Object mImageDataLock = new Object();
    // 美化API
    public STBeautifyNative mStBeautifyNative = new STBeautifyNative();
    // 贴纸API
    public STMobileStickerNative mStStickerNative = new STMobileStickerNative();
    // 人脸属性API
    public STMobileHumanActionNative mSTHumanActionNative = new STMobileHumanActionNative();
    /**
     * Receives the face data that the beautify calls output.
     */
    public STHumanAction mHumanActionBeautyOutput = new STHumanAction();

    public boolean mNeedBeautify = false;
    public boolean mNeedSticker = false;
    public boolean mIsPaused = false;
    /**
     * Set by the loader thread only when the model loads successfully. Until then onDrawFrame
     * passes a null face result to beautify and sticker.
     */
    public boolean mIsCreateHumanActionHandleSucceeded = false;
    public String mCurrentSticker;
    public int[] mBeautifyTextureId;
    public int[] mTextureOutId;
    public Context mContext;
    public SensorEvent mSensorEvent;
    /**
     * Bit value 1 means the current sticker wants sensor rotation values, which onDrawFrame then
     * passes in its input params.
     */
    public int mParamType = 0;
    public static final int MESSAGE_NEED_CHANGE_STICKER = 1003;
    /**
     * A bit mask passed to humanActionDetect, rebuilt by setHumanActionDetectConfig whenever the
     * beautify flag, sticker flag or sticker changes.
     */
    public long mDetectConfig = 0;

    public LivePublish mLivePublish;
    /**
     * Held for the whole model load and during destroyInstance, so a destroy waits until loading
     * has finished.
     */
    public final Object mHumanActionHandleLock = new Object();

    public STCameraDisplay(Context context, GLSurfaceView glSurfaceView, LivePublish livePublish, int cameraId) {
        mCameraID = cameraId;
        mLivePublish = livePublish;
        mCameraProxy = new CameraProxy(context);
        mGlSurfaceView = glSurfaceView;
        mContext = context;
        mAccelerometer = new Accelerometer(mContext);
        mAccelerometer.start();
        // Requests a GLES 2 context and renders only when asked, so a frame is drawn only after
        // onPreviewFrame calls requestRender.
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(this);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGLRender = new STGLRender();
        initHumanAction();
    }

    private void initHumanAction() {
        // The model loads off the calling thread. Frames drawn before it finishes skip detection
        // because the success flag is still false.
        new Thread(() -> {
            synchronized (mHumanActionHandleLock) {
                // 从assets中加载人脸属性检测模型
                int result = mSTHumanActionNative.createInstanceFromAssetFile(STUtils.getActionModelName(),
                        131568,
                        mContext.getAssets());
                LogUtil.d("--------result = " + result);
                // Any non-zero result leaves detection off for the whole lifetime of this object,
                // since nothing retries the load.
                if (result == 0) {
                    mIsCreateHumanActionHandleSucceeded = true;
                    // 设置预检测的阈值
                    mSTHumanActionNative.setParam(2, 0.35f);
                }

            }
        }).start();
    }


    /**
     * Runs on the GL thread from onSurfaceCreated. Each level is stored as a string, parsed and
     * divided by 10, so the default beauty level "7.4" becomes 0.74. If createInstance returns
     * non-zero, no parameter is set.
     */
    private void initBeauty() {
        int result = mStBeautifyNative.createInstance();
        LogUtil.d("the result is for initBeautify " + result);
        if (result == 0) {
            float whiten = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_whiten_level", "2"));
            float reden = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_redden_level", "3.6"));
            float beauty = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_beauty_level", "7.4"));
            float highlight = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_highlight_level", "0"));
            float eye = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_eye_level", "1"));
            float round_eye = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_round_eye_level", "0"));
            float face = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_face_level", "1"));
            float shrink = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_shrink_level", "1"));
            float narrow = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_narrow_face_level", "0"));
            mStBeautifyNative.setParam(4, whiten / 10);
            mStBeautifyNative.setParam(1, reden / 10);
            mStBeautifyNative.setParam(3, beauty / 10);
            mStBeautifyNative.setParam(10, highlight / 10);
            mStBeautifyNative.setParam(5, eye / 10);
            mStBeautifyNative.setParam(12, round_eye / 10);
            mStBeautifyNative.setParam(6, face / 10);
            mStBeautifyNative.setParam(7, shrink / 10);
            mStBeautifyNative.setParam(11, narrow / 10);
        }
    }

    /**
     * Called after initBeauty, so mNeedBeautify is already current when the detection config is
     * recomputed.
     */
    private void initSticker() {
        // 创建贴纸功能的 handle
        mStStickerNative.createInstance(mContext);
        // 设置对应的人脸属性检测配置
        setHumanActionDetectConfig(mNeedBeautify, mStStickerNative.getTriggerAction());
    }

    /**
     * 设置当前使用的贴纸
     */
    @Override
    public void setShowSticker(String tag) {
        // The sticker input requirement is read here and checked per frame in onDrawFrame.
        mCurrentSticker = tag;
        // 逻辑上一次只能使用一个贴纸，这里先移除所有贴纸
        mStStickerNative.removeAllStickers();
        mStStickerNative.changeSticker(mCurrentSticker);
        mParamType = mStStickerNative.getNeededInputParams();
        // 设置对应的人脸属性检测配置
        setHumanActionDetectConfig(mNeedBeautify, mStStickerNative.getTriggerAction());
    }

    /**
     * 根据每个贴纸自身的需求，来设置人脸属性检测的配置信息
     *
     * @param needFaceDetect true表示开启人脸检测，false表示关闭
     * @param config         贴纸需要的检测配置
     */
    private void setHumanActionDetectConfig(boolean needFaceDetect, long config) {
        // A config only counts while stickers are enabled and one is chosen. For example, with
        // stickers off and beautify on the mask is just 1. With a sticker trigger mask T and
        // beautify on, the mask is T|1.
        if (!mNeedSticker || mCurrentSticker == null) {
            config = 0;
        }
        if (needFaceDetect) {
            mDetectConfig = config | 1L;
        } else {
            mDetectConfig = config;
        }
    }

    /**
     * Synchronized because onSurfaceCreated calls it on the GL thread and onResume calls it on the
     * UI thread. mContext must be an Activity, because a failed open casts it to one and finishes
     * it.
     */
    private synchronized void initCamera() {
        // 相机已打开则直接返回
        if (mCameraProxy.getCamera() != null) {
            return;
        }
        // 检测可用相机数量
        if (mCameraProxy.getNumberOfCameras() == 1) {
            // With only one camera, the requested id is replaced by the back camera.
            mCameraID = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        // 调用CameraProxy去打开相机
        if (!mCameraProxy.openCamera(mCameraID)) {
            CommonUtil.showToast(mContext.getString(R.string.live_open_camera_fail));
            ((Activity) mContext).finish();
        }
    }

    /**
     * Must run on the GL thread because it may create a GL texture. For example, a 1280x720
     * preview gives mImageWidth 720 and mImageHeight 1280, and every buffer and texture is sized
     * from these two values.
     */
    private void setUpCamera() {
        // 没有预览纹理时创建OES纹理作为相机的预览纹理
        if (mTextureId == -1) {
            mTextureId = OpenGLUtils.getExternalOESTextureID();
            mSurfaceTexture = new SurfaceTexture(mTextureId);
        }
        Camera.Size previewSize = mCameraProxy.getPreviewSize();
        mImageHeight = previewSize.width;
        mImageWidth = previewSize.height;
        final boolean flipHorizontal = mCameraProxy.isFlipHorizontal();
        final boolean flipVertical = mCameraProxy.isFlipVertical();
        // The flips are passed vertical first, then horizontal.
        mGLRender.adjustTextureBuffer(mCameraProxy.getOrientation(), flipVertical, flipHorizontal);
        // Preview frames from here on go to mPreviewCallback and fill the SurfaceTexture.
        mCameraProxy.startPreview(mSurfaceTexture, mPreviewCallback);
    }

    /**
     * 开启或关闭美颜
     */
    @Override
    public void enableBeautify(boolean enable) {
        mNeedBeautify = enable;
        // The mask is rebuilt from the current sticker's trigger actions with the new beautify
        // flag.
        setHumanActionDetectConfig(mNeedBeautify, mStStickerNative.getTriggerAction());
    }

    @Override
    public void enableSticker(boolean enable) {
        mNeedSticker = enable;
        // Only disabling rebuilds the mask. Enabling leaves it unchanged until the next
        // setShowSticker call.
        if (!mNeedSticker) {
            setHumanActionDetectConfig(mNeedBeautify, mStStickerNative.getTriggerAction());
        }
    }

    /**
     * 返回相机的引用
     */
    @Override
    public Camera getCamera() {
        return mCameraProxy.getCamera();
    }

    /**
     * 判断当前相机的朝向
     */
    @Override
    public boolean isFrontCamera() {
        return mCameraProxy.isFrontCamera();
    }

    /**
     * 获取当前图像帧的方向
     */
    private int getCurrentOrientation() {
        // Shifts the accelerometer direction down by one and wraps, so 1 gives 0, 2 gives 1 and 3
        // gives 2. The result feeds both beautify and sticker processing.
        int rotation = Accelerometer.getDirection();
        // 方向减一，方向0对应结果3
        int result = rotation - 1;
        if (result < 0) {
            result = rotation ^ 3;
        }
        return result;
    }

    public void setSensorEvent(SensorEvent sensorEvent) {
        mSensorEvent = sensorEvent;
    }

    @Override
    public void autoFocus() {
        // Exceptions are logged and swallowed. For example, after onPause releases the camera,
        // getCamera() is null and the resulting exception is only logged.
        try {
            if (mCameraProxy != null) {
                mCameraProxy.getCamera().autoFocus(null);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void switchCamera() {
        // Toggles between front (1) and back (0).
        switchCamera(1 - mCameraID);
    }

    public void switchCamera(final int cameraId) {
        // Ignored when only one camera exists or while a switch is still in progress.
        if (Camera.getNumberOfCameras() == 1 || mCameraChanging) {
            return;
        }
        mCameraID = cameraId;
        // 切换期间暂停预览帧和渲染处理
        mCameraChanging = true;
        // 调用CameraProxy切换相机
        if (!mCameraProxy.openCamera(mCameraID)) {
            CommonUtil.showToast(mContext.getString(R.string.live_open_camera_fail));
            ((Activity) mContext).finish();
            return;
        }
        // 在GL线程中删除旧纹理并重新设置相机预览
        mGlSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                deleteTextures();
                if (mCameraProxy.getCamera() != null) {
                    setUpCamera();
                }
                mCameraChanging = false;
            }
        });
    }

    /**
     * The vertex buffer depends on the image size, so setUpCamera must already have run.
     */
    private void adjustViewPort(int surfaceWidth, int surfaceHeight) {
        mSurfaceHeight = surfaceHeight;
        mSurfaceWidth = surfaceWidth;
        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
        // 计算View的缩放
        mGLRender.calculateVertexBuffer(mSurfaceWidth, mSurfaceHeight, mImageWidth, mImageHeight);
    }

    /**
     * 更改美颜参数
     */
    @Override
    public void setBeautyParam(int paramType, float beauty) {
        // The value goes to the beautify instance as given, without the division by 10 that
        // initBeauty applies.
        int result = mStBeautifyNative.setParam(paramType, beauty);
        LogUtil.d("---------- setBeautyParam:" + beauty + " --- result: " + result);
    }


    /************
     * 以下是Callback
     *****************/
    public Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Frames that arrive during a switch, or after the camera is gone, are dropped.
            if (mCameraChanging) {
                return;
            }
            if (mCameraProxy.getCamera() == null) {
                return;
            }
            // One NV21 frame is width*height*3/2 bytes, e.g. 720*1280*3/2 = 1,382,400. The buffer
            // is reallocated whenever its length differs from one frame of the current size.
            if (mImageData == null || mImageData.length != mImageHeight * mImageWidth * 3 / 2) {
                mImageData = new byte[mImageWidth * mImageHeight * 3 / 2];
            }
            // Copied under the lock that onDrawFrame takes to read it, so the GL thread never sees
            // a half-written frame.
            synchronized (mImageDataLock) {
                System.arraycopy(data, 0, mImageData, 0, data.length);
            }
            // Because of RENDERMODE_WHEN_DIRTY, this call is what triggers onDrawFrame.
            mGlSurfaceView.requestRender();
        }
    };

    /************
     * 以下是Callback,实现GLSurfaceView.Renderer
     *****************/
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The order matters: initCamera and setUpCamera set the image size that sendInit reports.
        // After that, the beautify and sticker instances are created on this GL thread, recreating
        // the ones that onPause destroyed.
        if (mIsPaused) {
            return;
        }
        GLES20.glEnable(GL10.GL_DITHER);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glEnable(GL10.GL_DEPTH_TEST);
        initCamera();
        if (mCameraProxy.getCamera() != null) {
            setUpCamera();
        }
        if (mLivePublish != null) {
            mLivePublish.sendInit(mImageWidth, mImageHeight);
        }
        initBeauty();
        initSticker();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (mIsPaused) {
            return;
        }
        // The viewport and vertex buffer come first, then the renderer is initialised at the image
        // size.
        adjustViewPort(width, height);
        // 按图像尺寸初始化渲染器
        mGLRender.init(mImageWidth, mImageHeight);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (mCameraChanging) {
            return;
        }
        if (mCameraProxy.getCamera() == null) {
            return;
        }
        // Effect textures are created lazily at the current image size. deleteInternalTextures
        // sets them to null, so after a camera switch they are recreated at the new size.
        if (mRGBABuffer == null) {
            mRGBABuffer = ByteBuffer.allocate(mImageHeight * mImageWidth * 4);
        }
        // 创建美颜和贴纸的输出纹理
        if (mBeautifyTextureId == null) {
            mBeautifyTextureId = new int[1];
            GlUtil.initEffectTexture(mImageWidth, mImageHeight, mBeautifyTextureId, GLES20.GL_TEXTURE_2D);
        }
        if (mTextureOutId == null) {
            mTextureOutId = new int[1];
            GlUtil.initEffectTexture(mImageWidth, mImageHeight, mTextureOutId, GLES20.GL_TEXTURE_2D);
        }

        if (mSurfaceTexture != null) {
            // 更新纹理数据
            mSurfaceTexture.updateTexImage();
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            mRGBABuffer.rewind();
            // 预处理相机的预览纹理
            int texture = mGLRender.preProcess(mTextureId, null);
            if (mNeedBeautify || mNeedSticker) {
                // 人脸信息检测
                STHumanAction humanAction = null;
                if (mIsCreateHumanActionHandleSucceeded) {
                    if (mCameraChanging) { // 重新打开Camera开启不用做美颜了，避免出现问题
                        return;
                    }

                    // Returns without drawing when no frame of the current size has arrived yet,
                    // for example right after onPause sets mImageData to null.
                    if (mImageData == null || mImageData.length != mImageHeight * mImageWidth * 3 / 2) {
                        return;
                    }
                    // human detect必须输入数据是NV21数据格式
                    synchronized (mImageDataLock) {
                        if (mNv21ImageData == null || mNv21ImageData.length != mImageHeight * mImageWidth * 3 / 2) {
                            mNv21ImageData = new byte[mImageWidth * mImageHeight * 3 / 2];
                        }
                        if (mImageData != null && mNv21ImageData.length >= mImageData.length) {
                            System.arraycopy(mImageData, 0, mNv21ImageData, 0, mImageData.length);
                        }
                    }
                    if (mImageHeight * mImageWidth * 3 / 2 > mNv21ImageData.length) {
                        return;
                    }

                    // 调用人脸属性检测，并按相机方向旋转和镜像检测结果
                    humanAction = mSTHumanActionNative.humanActionDetect(mNv21ImageData,
                            3, mDetectConfig, getHumanActionOrientation(),
                            mImageHeight, mImageWidth);
                    // Maps the detected face data into output image space using the camera id and
                    // its sensor orientation.
                    humanAction = STHumanAction.humanActionRotateAndMirror(humanAction, mImageWidth, mImageHeight, mCameraID, mCameraProxy.getOrientation());
                }

                int orientation = getCurrentOrientation();
                // 是否开启美颜
                if (mNeedBeautify) {
                    int result;
                    // With a LivePublish, the beautified image is also written into its output
                    // buffer.
                    if (mLivePublish == null) {
                        result = mStBeautifyNative.processTexture(texture, mImageWidth, mImageHeight, orientation, humanAction, mBeautifyTextureId[0], mHumanActionBeautyOutput);
                    } else {
                        result = mStBeautifyNative.processTextureAndOutputBuffer(texture, mImageWidth, mImageHeight, orientation, humanAction, mBeautifyTextureId[0], mLivePublish.getOutputBuffer(), 1, mHumanActionBeautyOutput);
                    }
                    // On failure, `texture` keeps the preprocessed image and nothing is sent.
                    if (result == 0) {
                        texture = mBeautifyTextureId[0];
                        //直接上传需要底图是美颜后的画面
                        if(mLivePublish != null && !mNeedSticker){
                            mLivePublish.sendData();
                        }
                    }
                }
                // A switch that starts mid-frame aborts the frame before the sticker stage,
                // without drawing.
                if (mCameraChanging) { // 重新打开Camera需要清除贴纸
                    return;
                }

                if (mNeedSticker) {
                    STStickerInputParams inputParams;
                    //传感器获取的旋转角度作为输入参数，告诉相应的贴纸，人脸在手机上的旋转角度
                    if ((mParamType & 1) == 1 && mSensorEvent != null && mSensorEvent.values != null && mSensorEvent.values.length > 0) {
                        inputParams = new STStickerInputParams(mSensorEvent.values, mCameraID == Camera.CameraInfo.CAMERA_FACING_FRONT, 0);
                    } else {
                        inputParams = new STStickerInputParams(new float[]{0, 0, 0, 1}, mCameraID == Camera.CameraInfo.CAMERA_FACING_FRONT, 0);
                    }

                    int result;
                    if(mLivePublish == null){
                        result = mStStickerNative.processTexture(texture, humanAction, orientation, 0, mImageWidth, mImageHeight, false, inputParams, mTextureOutId[0]);
                    }else{
                        result = mStStickerNative.processTextureAndOutputBuffer(texture, humanAction, orientation, 0, mImageWidth, mImageHeight, false, inputParams, mTextureOutId[0], 1, mLivePublish.getOutputBuffer());
                    }
                    // On success the sticker output becomes the drawn texture, and with a
                    // LivePublish the frame is sent after this last stage.
                    if (result == 0) {
                        texture = mTextureOutId[0];
                        //上传贴纸时底图是贴纸后的图画
                        if(mNeedSticker && mLivePublish != null){
                            mLivePublish.sendData();
                        }
                    }
                }
            }

            // 绘制最终的结果
            GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
            // Draws beautify or sticker output when those succeeded, otherwise the preprocessed
            // preview.
            mGLRender.onDrawFrame(texture);
        }
    }

    /**
     * 计算人脸检测的方向
     */
    private int getHumanActionOrientation() {
        // Traced: on the back camera, direction 0 becomes 2 and 2 becomes 0. If the sensor
        // orientation is 270, odd directions flip (1 to 3, 3 to 1). If it is 90, even directions
        // flip. For example, back camera, direction 0, orientation 90 gives 2, then 0.
        boolean isFrontCamera = mCameraID == Camera.CameraInfo.CAMERA_FACING_FRONT;
        int orientation = Accelerometer.getDirection();
        // 后置相机时方向0和2互换
        if (!isFrontCamera && orientation == 0) {
            orientation = 2;
        } else if (!isFrontCamera && orientation == 2) {
            orientation = 0;
        }

        if (mCameraProxy.getOrientation() == 270 && (orientation & 1) == 1 || mCameraProxy.getOrientation() == 90 && (orientation & 1) == 0) {
            orientation = orientation ^ 2;
        }
        return orientation;
    }

    /**
     * Needs the GL context. It is called from the switch and pause runnables queued on the GL
     * thread.
     */
    public void deleteTextures() {
        deleteCameraPreviewTexture();
        deleteInternalTextures();
    }

    private void deleteCameraPreviewTexture() {
        if (mTextureId != -1) {
            int[] textures = new int[1];
            textures[0] = mTextureId;
            GLES20.glDeleteTextures(1, textures, 0);
        }
        // Resetting to -1 makes the next setUpCamera create a new OES texture and SurfaceTexture.
        mTextureId = -1;
    }

    private void deleteInternalTextures() {
        // Setting these to null makes onDrawFrame allocate fresh effect textures at the current
        // image size.
        if (mBeautifyTextureId != null) {
            GLES20.glDeleteTextures(1, mBeautifyTextureId, 0);
            mBeautifyTextureId = null;
        }
        if (mTextureOutId != null) {
            GLES20.glDeleteTextures(1, mTextureOutId, 0);
            mTextureOutId = null;
        }
    }

    /************
     * 以下是Activity的生命周期事件
     *****************/
    @Override
    public void onResume() {
        // mIsPaused is cleared before the view resumes, so onSurfaceCreated and onSurfaceChanged
        // do their work again.
        mIsPaused = false;
        initCamera();
        mAccelerometer.start();
        mGlSurfaceView.onResume();
        mGlSurfaceView.forceLayout();
    }

    @Override
    public void onPause() {
        // Flagged as paused first so surface callbacks skip, and frame data is cleared so no stale
        // frame reaches detection.
        mIsPaused = true;
        mImageData = null;
        mCameraProxy.releaseCamera();
        mAccelerometer.stop();
        // 销毁opengL相关资源
        mGlSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Beautify and sticker instances destroyed here are recreated by onSurfaceCreated
                // after resume. The detection model is only reset, and is kept.
                mSTHumanActionNative.reset();
                mStBeautifyNative.destroyBeautify();
                mStStickerNative.removeAvatarModel();
                mStStickerNative.destroyInstance();
                mRGBABuffer = null;
                mNv21ImageData = null;
                deleteTextures();

                if (mSurfaceTexture != null) {
                    mSurfaceTexture.release();
                }
                mGLRender.destroyFrameBuffers();
            }
        });
        mGlSurfaceView.onPause();
    }

    @Override
    public void onDestroy() {
        // Taking the handle lock makes the destroy wait for a model load that is still running.
        synchronized (mHumanActionHandleLock) {
            mSTHumanActionNative.destroyInstance();
        }
    }
}
