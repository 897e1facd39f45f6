/*
 * Loads the talent application page in a web view and handles the page's file upload requests.
 * startUploadFile records the requested type and slot, then opens the system picture selection or
 * the local media picker. onActivityResult sends a selected picture through UCrop and uploads the
 * cropped file, while a picked media file is uploaded directly. startUpload queues an
 * UploadLiveData and registers MHandler for upload messages. MHandler shows and dismisses a
 * progress dialog, and on success passes mUploadType, mUploadPosition, the uploaded url and the
 * path back to the page.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.support.v4.content.ContextCompat;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.WeakHandler;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.BaseMedia;
import com.belvilor.android.firebull.content.MediaFile;
import com.belvilor.android.firebull.live.fragment.BaseWebViewFragment;
import com.belvilor.android.firebull.snap.UploadSnapHelper;
import com.belvilor.android.firebull.ui.LoadMediaFileActivity;
import com.belvilor.android.firebull.ui.dialog.MProgressDialog;
import com.belvilor.android.firebull.ui.extendview.CommonWebView;
import com.belvilor.android.firebull.upload.controler.UploadLiveControler;
import com.belvilor.android.firebull.upload.model.UploadLiveData;
import com.belvilor.android.firebull.upload.service.UploadHelper;
import com.belvilor.android.firebull.utils.PermissionUtil;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.utils.FileHelper;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class TalentWebViewFragment extends BaseWebViewFragment{

	/**
	 * Created lazily by the first startUpload and reused afterwards, so every upload reports to
	 * the same handler and dialog field.
	 */
	public MHandler mHandler;
	/**
	 * Picker target file; it is also the UCrop destination and the fallback source when the result
	 * intent has no Uri.
	 */
	public Uri mSelectPath;
    //上传类型及位置
    public int mUploadType;
    /**
     * Both are set in startUploadFile before picking and read only when the upload succeeds, so a
     * second request made before the first upload finishes overwrites the values echoed back to
     * the page.
     */
    public int mUploadPosition;

	public static TalentWebViewFragment getInstance() {
		return new TalentWebViewFragment();
	}

	@Override
	public int getLayoutId() {
		return R.layout.top_supports_webview;
	}

	@Override
	public void initView() {
		mWebView = (CommonWebView) mRootView.findViewById(R.id.webview);
		mIsShouldLoginOverrideUrl = true;
	}

	@Override
	public void initData() {

		reLoad(WaquAPI.getInstance().APPLY_TALENT_STANDARD);
	}

	@Override
	public String getFragmentRefer() {
		return "pauth_talent";
	}

	@Override
	public void closeWebView() {
        // The toast and finish are posted to the UI thread, so this callback works whichever
        // thread calls it.
        if(mActivity != null){
            mActivity.runOnUiThread(() -> {
                UIUtils.INSTANCE.showShortMessage(mActivity, mActivity.getString(R.string.verify_success));
                mActivity.finish();
            });

        }
	}

	@Override
	public void showShareButton() {

	}

	@Override
	public void setWebViewTitle(String title) {

	}

	/**
	 * 开始上传文件
	 */
	private void startUpload(int uploadtype, String path) {
		// The handler must exist before the controller is given it below.
		if(mHandler == null) {
			mHandler = new MHandler(this);
		}

        UploadLiveData upload = new UploadLiveData();
        // The queued item always has position 0; the page's slot travels separately in
        // mUploadPosition.
        upload.pos = 0 ;
        upload.path = path;
		upload.type = uploadtype;
        UploadLiveControler.getInstance().addContent(upload);

		// The dialog is shown through the handler, so it gets the same owner and finishing checks
		// as the later dismiss messages.
		mHandler.sendEmptyMessage(SHOW_UPLOAD_PIC_DIALOG);

		UploadSnapHelper.INSTANCE.stopUpload();
		// The handler is registered before the upload starts, so no progress message is sent
		// before it is in place.
		UploadLiveControler.getInstance().setHandler(mHandler);
		UploadHelper.getInstance().startUpload();
	}

    /**
     * Negative value, so it cannot clash with the codes 134 and 135 handled below.
     */
    public static final int SHOW_UPLOAD_PIC_DIALOG = -1;

    private static class MHandler extends WeakHandler<TalentWebViewFragment> {
        public ProgressDialog mUploadDialog;
        private MHandler(TalentWebViewFragment fragment) {
            super(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            // getOwner can return null once the fragment is gone, and then the message is dropped.
            TalentWebViewFragment f = getOwner();
            if(f == null || f.mActivity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case SHOW_UPLOAD_PIC_DIALOG:
                    if(!f.mActivity.isFinishing()) {
                        mUploadDialog = MProgressDialog.dialog(f.mActivity, R.string.user_update_progress);
                    }
                    break;
                case 134:
                    if(mUploadDialog != null && !f.mActivity.isFinishing()) {
                        mUploadDialog.dismiss();
                    }
                    UIUtils.INSTANCE.showShortMessage(f.mWebView, R.string.user_update_upload_fail);
                    break;
                case 135:
                    UploadLiveData upload = (UploadLiveData) msg.getData().getSerializable("upload_live_path");
                    if(mUploadDialog != null && !f.mActivity.isFinishing()) {
                        mUploadDialog.dismiss();
                    }
                    if (upload == null) {
                        UIUtils.INSTANCE.showShortMessage(f.mWebView, R.string.load_data_error);
                        return;
                    }

                    // Comma-joined reply, e.g. type 1, position 2, url U and path P give
                    // "1,2,U,P".
                    String jsonStr = "";
                    jsonStr += String.valueOf(f.mUploadType) + ",";
                    jsonStr += f.mUploadPosition + ",";
                    jsonStr += upload.url + ",";
                    jsonStr += upload.path;

                    f.mWebView.nativeCallBackJs("uploadFileSuccess",jsonStr);
                    break;
            }

        }
    }
	@Override
	public void startUploadFile(int uploadType ,int position){

        PermissionUtil permissionUtil = new PermissionUtil(mActivity);
        // Nothing is opened unless the CAMERA permission request returns true. Type 1 opens
        // picture selection, type 2 opens the media picker, and any other type only records type
        // and position.
        if(permissionUtil.requestPermissions("android.permission.CAMERA")){
            mUploadType = uploadType;
            mUploadPosition = position;
            if (uploadType == 1){  //上传图片
                // Unique file name from the current time, e.g. images dir + "1700000000000.jpg".
                mSelectPath = Uri.fromFile(new File(FileHelper.getImagesDir() + System.currentTimeMillis() + ".jpg"));
                UIUtils.INSTANCE.showSystemPictureSelect(mActivity, mSelectPath);
            }else if (uploadType ==2){
                LoadMediaFileActivity.Companion.invoke(mActivity,true);
            }

        }



    }


	@Override
	public void refreshData() {
		mWebView.reload();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1000 is the picture selection result. An intent with no action, or an action
		// other than IMAGE_CAPTURE, carries the picked Uri. A null intent or a capture action
		// means the photo was written to mSelectPath.
		if(resultCode == Activity.RESULT_OK && requestCode == 1000){
            Uri resultUri = null;
            if ((data != null && data.getAction() == null) ||
                    (data != null && data.getAction() != null && !"android.media.action.IMAGE_CAPTURE".equals(data.getAction()))) {
                resultUri = data.getData();
            } else {
                resultUri = mSelectPath;
            }

            if(resultUri == null) {
                resultUri = mSelectPath;
            }
            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(ContextCompat.getColor(mActivity,R.color.black));

            options.setStatusBarColor(ContextCompat.getColor(mActivity,R.color.black));
            options.setCompressionQuality(90);
            options.setFreeStyleCropEnabled(true);

            // The crop result is written over mSelectPath and returns with UCrop's request code
            // 69.
            UCrop.of(resultUri, mSelectPath).withOptions(options).start(mActivity);

        }

        if(resultCode == Activity.RESULT_OK && requestCode == 69){
            if(data == null || mActivity == null){
                return;
            }
            Uri resultUri = UCrop.getOutput(data);
            if(resultUri == null) {
                return;
            }

            startUpload(UploadLiveData.UPLOAD_OTHER,resultUri.getPath());

        } else if (resultCode == 96){
            if(data != null){
                final Throwable cropError = UCrop.getError(data);
                UIUtils.INSTANCE.showShortMessage(mActivity, cropError == null ? getString(R.string.status_error) : cropError.getMessage());
            }else{
                UIUtils.INSTANCE.showShortMessage(mActivity, R.string.status_error);
            }
        } else if(data != null) {

            // A picked local media file skips cropping and is uploaded as UPLOAD_SNAP.
            if (resultCode == Activity.RESULT_OK && requestCode == LoadMediaFileActivity.Companion.getREQUEST_LOCAL_FILE()) {
                BaseMedia videoPath = (MediaFile) data.getSerializableExtra("media");
                if (videoPath == null) {
                    return;
                }
                startUpload(UploadLiveData.UPLOAD_SNAP,videoPath.path);
            }
        }

	}
}
