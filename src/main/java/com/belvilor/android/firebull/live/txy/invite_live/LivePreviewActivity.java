/*
 * Runs the screen shown before a live broadcast: a camera preview with beauty and sticker effects,
 * a title field capped at 20 characters, a cover picker, and SD/HD and location toggles whose
 * states are saved in preferences. Tapping start checks the network and the cover. A local cover
 * is uploaded first and reported back through UploadLivePicHandler, then createChatRoom reuses or
 * creates a chat room, and createLive sends a CreateSessionTask. Its listener fills mLive and
 * gotoAvLive opens AvLiveActivity. mCoverPath, mChatRoomId, mLive and mPbLoading are shared across
 * these asynchronous steps, and the camera display follows onResume, onPause and finish.
 */
package com.belvilor.android.firebull.live.txy.invite_live;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEvent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sensetime.stmobile.utils.STLicenseUtils;
import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.WeakHandler;
import com.belvilor.android.firebull.content.LivePosterAvailableContent;
import com.belvilor.android.firebull.content.LiveUserInfoContent;
import com.belvilor.android.firebull.live.helper.LiveBeautyHelper;
import com.belvilor.android.firebull.live.model.BeautySticker;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.live.txy.invite_live.task.CreateSessionTask;
import com.belvilor.android.firebull.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.firebull.live.wq.st.STCameraDisplay;
import com.belvilor.android.firebull.ui.BaseBeautyActivity;
import com.belvilor.android.firebull.ui.LaunchActivity;
import com.belvilor.android.firebull.ui.dialog.MProgressDialog;
import com.belvilor.android.firebull.upload.controler.UploadLiveControler;
import com.belvilor.android.firebull.upload.model.UploadLiveData;
import com.belvilor.android.firebull.upload.service.UploadHelper;
import com.belvilor.android.firebull.utils.ShortcutsUtil;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the host for the beauty panel: LiveBeautyHelper overlays are added into
 * mContainerView, and switchBeauty and switchSticker forward their choices to the camera display.
 */
public class LivePreviewActivity extends BaseBeautyActivity implements View.OnClickListener {

	public FrameLayout mContainerView;

	public TextView mLiveBeautyTv;
	public EditText mLiveName;
	public TextView mLiveNameLimit;
	public ImageView mCoverImg;
	public TextView mLiveStartTv;
	public String mCoverPath;
	public LivePosterAvailableContent mPosterContent;
	public UploadLiveData mLiveData;
	public ProgressDialog mPbLoading;
	public TextView mLiveSwitchCameraTv;
	public ImageButton mCloseButton;
	/**
	 * Used both for the counter text and as the length at which afterTextChanged trims the title.
	 */
	public final int charMaxNum = 20;
	/**
	 * Holds the single mLiveData entry that is handed to UploadLiveControler as the upload list.
	 */
	public List<UploadLiveData> paths;
	public TextView mLiveRoleSwitch;// 直播类型选择
	public TextView mLocationSwitch;// 地位显示

	public boolean mActivateMic = true;
	public boolean mAutoShowCity = true;
	/**
	 * True shows the SD label and icon, false shows HD; the value is passed on to AvLiveActivity.
	 */
	public boolean mLiveRoleSd = true;

	public Live mLive;
	public String mChatRoomId;
	/**
	 * 美颜sdk
	 */
	public STCameraDisplay mCameraDisplay;
	public LiveBeautyHelper mBeautyHelper;
	/**
	 * Set from the cover result; when true, onResume switches the preview back to mCameraID.
	 */
	public boolean hasBGUseCamera = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_preview);
		fullScreenWithText();
		// Must be non-null, because initView, createChatRoom, getLiveSource and the session
		// listener all read it without a check.
		mPosterContent = (LivePosterAvailableContent)getIntent().getSerializableExtra("content");
		if (mPosterContent == null) {
			CommonUtil.showToast(getString(R.string.load_data_error));
			finish();
			return;
		}
		initView();

		//鉴权
		if (!STLicenseUtils.checkLicense(mContext)) {
			UIUtils.INSTANCE.showLongMessage(mContext, R.string.camera_st_expired);
		}

		mCameraDisplay = new STCameraDisplay(this, (GLSurfaceView) findViewById(R.id.gl_camera_preview), null, 1);
		mCameraDisplay.enableBeautify(true);
		mCameraDisplay.onResume();
	}

	public static void invoke(Context context, LivePosterAvailableContent content) {
		Intent intent = new Intent(context, LivePreviewActivity.class);
		intent.putExtra("content", content);
		context.startActivity(intent);
	}

	private void initView() {
		paths = new ArrayList<>();
		mLiveData = new UploadLiveData();
		mContainerView = findViewById(R.id.v_live_container);
		mLiveBeautyTv = findViewById(R.id.tv_beauty_live);
		mLiveName = findViewById(R.id.tv_create_live_name);
		mLiveName.addTextChangedListener(new EditChangedListener());
		mCoverImg = findViewById(R.id.iv_add_cover);
		mLiveNameLimit = findViewById(R.id.live_name_count_limit);
		mLiveStartTv = findViewById(R.id.tv_start_live);
		mCloseButton = findViewById(R.id.ib_live_close);
		mLiveRoleSwitch = findViewById(R.id.tv_role_switch);
		mLocationSwitch = findViewById(R.id.tv_location_switch);
		mLiveSwitchCameraTv = findViewById(R.id.tv_camera_switch);
		// Restores the toggles from the same keys that onClick writes, so the choices carry over
		// between visits.
		mLiveRoleSd = PrefsUtil.getCommonBooleanPrefs("flag_live_role_switch", mLiveRoleSd);
		mAutoShowCity = PrefsUtil.getCommonBooleanPrefs("flag_live_auto_city", mAutoShowCity);
		checkLiveRole();
		checkLocationView();
		this.mLiveNameLimit.setText(String.format("0/%1$s", charMaxNum));

		//根据是否有封面进行显示
		if(!TextUtils.isEmpty(mPosterContent.poster)){
			this.mCoverPath = mPosterContent.poster;
			paths.clear();
			ImageLoaderUtil.loadImage(mCoverPath, this.mCoverImg, R.mipmap.ic_live_picture_add);
		} else {
			this.mCoverImg.setImageResource(R.mipmap.ic_live_picture_add);
		}

		this.mCoverImg.setOnClickListener(this);
		this.mLiveStartTv.setOnClickListener(this);
		this.mCloseButton.setOnClickListener(this);
		this.mLiveBeautyTv.setOnClickListener(this);
		mLocationSwitch.setOnClickListener(this);
		mLiveRoleSwitch.setOnClickListener(this);
		mLiveSwitchCameraTv.setOnClickListener(this);
	}

	@Override
	public boolean isNeedBeauty() {
		return true;
	}

	@Override
	public BeautySticker getSelectedSticker() {

		return null;
	}

	@Override
	public void switchBeauty(int beautyFaceId, int intensity) {
		// Intensity is scaled down by ten, so 7 becomes 0.7f.
		mCameraDisplay.setBeautyParam(beautyFaceId, intensity / 10f);
	}

	@Override
	public void switchSticker(String stickerPath) {
		// An empty path turns stickers off and clears the shown one; any other path turns them on
		// with that sticker.
		if (TextUtils.isEmpty(stickerPath)) {
			mCameraDisplay.enableSticker(false);
			mCameraDisplay.setShowSticker(null);
		} else {
			mCameraDisplay.enableSticker(true);
			mCameraDisplay.setShowSticker(stickerPath);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		mCameraDisplay.setSensorEvent(event);
	}

	private class EditChangedListener implements TextWatcher {
		public CharSequence temp;
		public int editStart;
		public int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			this.temp = s;
		}

		@Override
		public void onTextChanged (CharSequence s, int start, int before, int count) {
			// Shows the current length against the cap, e.g. "5/20" after five characters.
			mLiveNameLimit.setText(String.format("%1$s/" + charMaxNum, s.length()));
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = mLiveName.getSelectionStart();
			editEnd = mLiveName.getSelectionEnd();
			// Past the cap, removes from one before the selection start to the selection end, so
			// with the cursor at 21 and no selection, delete(20, 21) drops the 21st character; the
			// text and cursor are then set again.
			if (temp.length() > charMaxNum) {
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				mLiveName.setText(s);
				mLiveName.setSelection(tempSelection);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the stored fields.
		if (v == mCloseButton) {
			finish();
		} else if (v == mCoverImg) {//插入封面
			LiveCoverPicActivity.invoke(mContext, mCoverPath);
		} else if (v == mLocationSwitch) {
			mAutoShowCity = !mAutoShowCity;
			PrefsUtil.saveCommonBooleanPrefs("flag_live_auto_city", mAutoShowCity);
			checkLocationView();
		} else if (v == mLiveStartTv) {
			shareAndStartLive();
		} else if (v == mLiveBeautyTv) {
			// Created on the first tap and reused; gotoAvLive reads its sticker and gets null if
			// the panel was never opened.
			if (mBeautyHelper == null) {
				mBeautyHelper = new LiveBeautyHelper(this);
			}
			mBeautyHelper.showBeautyView();
		} else if (v == mLiveSwitchCameraTv) {
			this.mCameraDisplay.switchCamera();
		} else if (v == mLiveRoleSwitch) {
			mLiveRoleSd = !mLiveRoleSd;
			PrefsUtil.saveCommonBooleanPrefs("flag_live_role_switch", mLiveRoleSd);
			checkLiveRole();
		}
	}

	private void checkLiveRole() {
		mLiveRoleSwitch.setText(mLiveRoleSd ? R.string.app_video_sd : R.string.app_video_hd);
		mLiveRoleSwitch.setCompoundDrawablesRelativeWithIntrinsicBounds(mLiveRoleSd ?
				R.mipmap.ic_live_sd : R.mipmap.ic_live_hd, 0, 0, 0);
	}

	private void checkLocationView() {
		if (mAutoShowCity) {
			mLocationSwitch.setText(R.string.action_open_location);
			mLocationSwitch.setTextColor(getResources().getColor(R.color.white));
			mLocationSwitch.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_location_white, 0, 0, 0);
		} else {
			mLocationSwitch.setText(R.string.action_close_location);
			mLocationSwitch.setTextColor(getResources().getColor(R.color.gray));
			mLocationSwitch.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_location_gray, 0, 0, 0);
		}
	}

	private void shareAndStartLive() {
		// Each early return happens before the progress dialog is shown, so nothing needs to be
		// dismissed.
		if (!NetworkUtil.isConnected(mContext)) {
			UIUtils.INSTANCE.showShortMessage(mContext, R.string.no_net_error);
			return;
		}

		// A cover is required before going live.
		if (StringUtil.isNull(this.mCoverPath)) {
			UIUtils.INSTANCE.showShortMessage(mContext, R.string.publish_plz_poster);
			return;
		}

		paths.clear();
		paths.add(mLiveData);
		// Every later outcome path dismisses this dialog through cancelProgressDialog.
		this.mPbLoading = MProgressDialog.dialog(mContext, R.string.live_started);
		// A cover starting with "http" is treated as already remote and goes straight to room
		// creation; any other path is uploaded first.
		if (this.mCoverPath.startsWith("http")) {
			createChatRoom();
		} else {
			// Any running upload is stopped before the new list and handler are set, so results
			// reach this handler.
			UploadHelper.getInstance().stop();
			UploadLiveControler.getInstance().setList(this.paths);
			UploadLiveControler.getInstance().setHandler(new UploadLivePicHandler(this));
			UploadHelper.getInstance().startUpload();
		}
	}

	/**
	 * Passes upload results to the activity and drops them when the owner is gone or already
	 * finishing.
	 */
	private static class UploadLivePicHandler extends WeakHandler<LivePreviewActivity> {

		private UploadLivePicHandler(LivePreviewActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			LivePreviewActivity owner = getOwner();
			if (owner != null && !owner.isFinishing()) {
				switch (msg.what) {
					// 135 is handled as success, with the result read from the "upload_live_path"
					// extra; 134 is handled as failure, and any other code is ignored.
					case 135:
						UploadLiveData suc_data = (UploadLiveData) msg.getData().getSerializable("upload_live_path");
						owner.uploadLivePicResult(true, suc_data);
						break;
					case 134:
						owner.uploadLivePicResult(false, null);
						break;
				}
			}
		}
	}

	/**
	 * On success the local cover file is deleted and mCoverPath becomes the uploaded url, so
	 * createLive and gotoAvLive both use the remote address.
	 */
	private void uploadLivePicResult(boolean isUpSuc, UploadLiveData response) {
		cancelProgressDialog();
		if (isUpSuc && response != null && !TextUtils.isEmpty(response.url)) {
			File file = new File(this.mCoverPath);
			if (file.exists()) {
				FileHelper.delete(this.mCoverPath);
			}
			this.mCoverPath = response.url;
			createChatRoom();
		} else {
			UIUtils.INSTANCE.showShortMessage(mContext, R.string.live_upload_pic_fail);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mCameraDisplay != null) {
			mCameraDisplay.onResume();
			// When the cover result reported a camera change, the preview is switched back to its
			// own stored camera id.
			if (mCameraDisplay != null && hasBGUseCamera) {
				mCameraDisplay.switchCamera(mCameraDisplay.mCameraID);
			}
		}
	}

	@Override
	public void onPause() {
		// finish() already releases the camera display, so it is only paused here when the screen stays
		if (mCameraDisplay != null && !isFinishing()) {
			mCameraDisplay.onPause();
		}
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 132 with extras is handled; it replaces the single upload entry with a
		// poster entry for the returned "photo_path".
		if (resultCode == 132 && data != null && data.getExtras() != null) {
			this.paths.clear();
			this.mLiveData.type = this.mLiveData.data = UploadLiveData.UPLOAD_LIVE_POSTER;
			hasBGUseCamera = data.getBooleanExtra("hasChangeCamera", hasBGUseCamera);
			this.mCoverPath = data.getStringExtra("photo_path");
			this.mLiveData.path = this.mCoverPath;
			this.paths.add(mLiveData);
			// Remote covers load with the add-picture placeholder, while local files load without
			// one.
			if (this.mCoverPath.startsWith("http")) {
				ImageLoaderUtil.loadImage(mCoverPath, this.mCoverImg, R.mipmap.ic_live_picture_add);
			} else {
				ImageLoaderUtil.loadImage(mCoverPath, this.mCoverImg);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// canBack returns false after closing an open overlay, so the press is used up and the
		// screen stays.
		if (!canBack())
			return;

		super.onBackPressed();
	}

	@Override
	public void finish() {
		// onCreate may finish before the camera display is created
		if (mCameraDisplay != null) {
			mCameraDisplay.onPause();
			mCameraDisplay.onDestroy();
		}
		super.finish();
	}

	private void createChatRoom() {
		// A chat room id carried in the content is reused; otherwise a new group is requested,
		// using the current time in milliseconds as a decimal string for its id.
		if (!TextUtils.isEmpty(this.mPosterContent.chatRoomId)) {
			this.mChatRoomId = this.mPosterContent.chatRoomId;
			createLive();
		} else {
			final String chatRoomId = String.valueOf(System.currentTimeMillis());

			TIMGroupManager.getInstance().createAVChatroomGroup(chatRoomId, new TIMValueCallBack<String>() {

				@Override
				public void onError(int code, String desc) {
					LogUtil.d("---chat error: " + code + " s: " + desc);
					cancelProgressDialog();
					// For these codes the app shows a message, relaunches from LaunchActivity,
					// finishes the application and exits the process; any other code only shows
					// the message.
					if (code == 6013 || code == 6014 || code == 6205 || code == 6207 || code == 6208) {
						// 这些错误码时重启应用
						UIUtils.INSTANCE.showShortMessage(mContext, R.string.live_create_room_fail);
						LaunchActivity.invoke(mContext);//清除后重新加载
						BullApplication.getInstance().finish();
						System.exit(0);
					} else {
						UIUtils.INSTANCE.showShortMessage(mContext, R.string.live_create_room_fail);
					}
				}

				@Override
				public void onSuccess(String roomId) {
					LogUtil.d("---chat room id: " + roomId);
					// The id returned by the callback replaces the one that was requested, and
					// createLive uses it.
					mChatRoomId = roomId;
					createLive();
				}
			});
		}

	}

	private void createLive() {
		// The title is trimmed, and the source comes from getLiveSource; the response is parsed as
		// LiveUserInfoContent and delivered to MCreateSessionListener.
		CreateSessionTask task = new CreateSessionTask(mContext, mCoverPath, mLiveName.getText().toString().trim(),
				String.valueOf(0), mChatRoomId, true, "", getLiveSource(), true, mActivateMic, mAutoShowCity, false,
				new MCreateSessionListener(this));
		task.start(1, LiveUserInfoContent.class);
	}

	private String getLiveSource() {
		// Returns "tencent" when there is no publish config, its source is empty, or mActivateMic
		// is true; only otherwise is the configured source used.
		return mPosterContent.publish == null || StringUtil.isNull(mPosterContent.publish.publishSource) || mActivateMic ? "tencent" : mPosterContent.publish.publishSource;
	}

	/**
	 * Keeps the activity only through a weak reference, so a pending task does not keep a closed
	 * screen reachable; callbacks after finishing are ignored.
	 */
	private static class MCreateSessionListener implements CreateSessionTask.CreateSeesionListener {
		public WeakReference<LivePreviewActivity> mOwner;

		private MCreateSessionListener(LivePreviewActivity owner) {
			mOwner = new WeakReference<>(owner);
		}

		@Override
		public void onCreateSessionFail() {
			final LivePreviewActivity owner = mOwner.get();
			if (owner != null && !owner.isFinishing()) {
				owner.cancelProgressDialog();
			}
		}

		@Override
		public void onCreateSessionSuccess(LiveUserInfoContent rsp) {
			final LivePreviewActivity owner = mOwner.get();
			if (owner != null && !owner.isFinishing()) {
				owner.cancelProgressDialog();
				if (rsp == null) {
					UIUtils.INSTANCE.showShortMessage(owner, R.string.load_data_error);
					return;
				}

				// The server's live record gets the chat room id and hard-code flag; a non-tencent
				// source also copies fps, bitrate, publish url and source from the publish config.
				if (rsp.live != null) {
					owner.mLive = rsp.live;
					owner.mLive.chatroomId = owner.mChatRoomId;
					owner.mLive.hardCodeAble = owner.mPosterContent.hardCodeAble;
					if ("tencent".equals(owner.getLiveSource())) {
						owner.mLive.source = "tencent";
					} else if (owner.mPosterContent.publish != null) {
						owner.mLive.fps = owner.mPosterContent.publish.fps;
						owner.mLive.bitRate = owner.mPosterContent.publish.bitRate;
						owner.mLive.publishUrl = owner.mPosterContent.publish.publishUrl;
						owner.mLive.source = owner.mPosterContent.publish.publishSource;
					}
				}

				// A failed response shows the server message, or a fallback string when the
				// message is null.
				if (rsp.success) {
					owner.gotoAvLive();
				} else {
					String msg = rsp.msg;
					msg = msg == null ? owner.getString(R.string.record_video_fail) : msg;
					UIUtils.INSTANCE.showShortMessage(owner, msg);
				}
			}
		}

	}

	private void cancelProgressDialog() {
		// Nulling the field after dismissing makes repeat calls do nothing.
		if (this.mPbLoading != null && !this.isFinishing()) {
			this.mPbLoading.dismiss();
			this.mPbLoading = null;
		}
	}

	private void gotoAvLive() {
		cancelProgressDialog();
		if (!NetworkUtil.isConnected(this.mContext)) {
			CommonUtil.showToast(this.mContext, R.string.net_error, Toast.LENGTH_LONG);
		} else {
			ShortcutsUtil.hideSoftInput(this, this.mLiveName);
			// A missing live record or a roomId of 0 is treated as invalid data.
			if (this.mLive == null || this.mLive.roomId == 0) {
				UIUtils.INSTANCE.showShortMessage(this.mContext, R.string.load_data_error);
			} else {
				this.mLive.thumbnailUrl = this.mCoverPath;
				// Stores the live's lsid under the current user.
				PrefsUtil.setLiveLsid(Session.getInstance().getCurUserInfo(), "live_lsid", mLive.lsid);

				// finish pauses and destroys the camera display before the live screen starts;
				// mCameraID is still read from it afterwards.
				finish();
				BeautySticker sticker = mBeautyHelper != null ? mBeautyHelper.getBeautySticker() : null;
				AvLiveActivity.start(mContext, true, this.mLive, sticker, 0,
						mPosterContent == null || mPosterContent.useLocalAr,
						mLiveRoleSd, this.mCameraDisplay.mCameraID);
			}
		}
	}

	@Override
	public void removeView(AbsBaseLiveView view) {
		if (this.mContainerView != null && view != null) {
			// Detaches the view from whatever parent holds it, not only from the container.
			ViewGroup mParent = (ViewGroup)view.getParent();
			if (mParent != null) {
				mParent.removeView(view);
			}
		}
	}

	@Override
	public void addView(AbsBaseLiveView view) {
		ViewGroup mParent = (ViewGroup)view.getParent();
		// Adds only a detached view, so the same overlay is never added twice.
		if (mParent == null) {
			this.mContainerView.addView(view);
		}
	}

	@Override
	public boolean canBack() {
		// Back first closes the first overlay in the container; the screen closes only when the
		// container is empty.
		if (this.mContainerView.getChildCount() > 0) {
			this.removeView((AbsBaseLiveView)this.mContainerView.getChildAt(0));
			return false;
		}

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (StringUtil.isNotNull(this.mCoverPath) && this.mCoverPath.startsWith("http")) {
			if (new File(this.mCoverPath).exists()) {
				this.deleteFile(this.mCoverPath);
			}
		}
	}

	@Override
	public String getRefer() {
		// Tag this screen reports as its referrer.
		return "clive";
	}
}
