/*
 * Lets the user edit a profile (nickname, signature, gender, birthday, city and avatar) and post
 * the changes to the server. Every edit goes into mNewUserInfo, a copy of the profile passed in
 * the intent, and its label is updated at once; the title bar's save action sends that copy
 * through saveInfo. An avatar is picked or captured, cropped square with UCrop, then queued on the
 * upload controller, whose messages reach MyHandler and record the server path that a later save
 * sends. City data is parsed from province.json on a background thread the first time the city row
 * is tapped. In onCreate, initView must run before initValue and initTimePicker because both read
 * mUserInfo.
 */
package com.belvilor.android.firebull.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.SensitiveWordManager;
import com.belvilor.android.firebull.components.WeakHandler;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.UserContent;
import com.belvilor.android.firebull.model.AreaAddress;
import com.belvilor.android.firebull.snap.UploadSnapHelper;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.ui.dialog.MProgressDialog;
import com.belvilor.android.firebull.ui.extendview.ProfileEditView;
import com.belvilor.android.firebull.ui.extendview.ProfileGenderView;
import com.belvilor.android.firebull.ui.widget.BaseTitleBar;
import com.belvilor.android.firebull.ui.widget.CircleImageView;
import com.belvilor.android.firebull.upload.controler.UploadLiveControler;
import com.belvilor.android.firebull.upload.model.UploadLiveData;
import com.belvilor.android.firebull.upload.service.UploadHelper;
import com.belvilor.android.firebull.utils.DateHelper;
import com.belvilor.android.firebull.utils.FileUtil;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;

public class EditProfileActivity extends BaseTitleBarActivity implements View.OnClickListener {

    /**
     * Sent by upload() to show the progress dialog. MyHandler also handles codes 134 (upload
     * failed) and 135 (upload finished), which come from the upload controller.
     */
    public static final int SHOW_UPLOAD_PIC_DIALOG = 1;

    public CircleImageView mAvatarView;
    public TextView mUserIdTv;
    public TextView mNickNameTv;
    public TextView mGenderTv;
    public TextView mBirthdayTv;
    public TextView mCityTv;
    public TextView mSignatureTv;
    public TimePickerView mTimePickerView;

    public ProgressDialog mEditDialog;
    /**
     * mUserInfo is the profile read from the intent and is only read; mNewUserInfo is the edited
     * copy whose fields saveInfo posts.
     */
    public UserInfo mUserInfo;
    public UserInfo mNewUserInfo;
    public Handler mHandler;
    public ProfileEditView mEditView;
    public ProfileGenderView mGenderView;
    /**
     * Set when the edit view is first built, so onDestroy releases the sensitive-word manager only
     * if it was initialised here.
     */
    public boolean mSensitiveWordManagerInited;
    /**
     * Prevents a second parse thread from starting while the first is still filling mProvinces and
     * mCitys.
     */
    private boolean mCityDataLoading;

    public OptionsPickerView mCityPickView;
    /**
     * Local file used as the camera's output, as the default crop source and as the crop
     * destination. Its name comes from the time initView ran.
     */
    public Uri mAvaTarPath;
    /**
     * Parallel lists filled by the parse thread: mCitys.get(i) holds the city names of
     * mProvinces.get(i).
     */
    public ArrayList<AreaAddress> mProvinces = new ArrayList<>();
    public ArrayList<ArrayList<String>> mCitys = new ArrayList<>();
    /**
     * Server path of the uploaded avatar. It stays null until a 135 message arrives, and saveInfo
     * sends "avatar" only when it is set.
     */
    public String mUploadPath;
    public BaseTitleBar mTitleBar;

    /**
     * Stores the profile under "extra_anchor", the key initView reads back with
     * getSerializableExtra.
     */
    public static void invoke(Context context, UserInfo params) {
        Intent intent = new Intent(context, EditProfileActivity.class);
        intent.putExtra("extra_anchor", params);
        context.startActivity(intent);
    }

    /**
     * Setting the field to null after dismissing makes a second call do nothing. The upload dialog
     * and the save dialog share this one field.
     */
    private void cancelProgressDialog() {
        if (mEditDialog != null && !isFinishing()) {
            mEditDialog.dismiss();
            mEditDialog = null;
        }
    }

    /**
     * Builds the picker data off the main thread, then posts showPickerView to the UI thread so
     * the picker is only built once both lists are full. For example, a province with 3 cities
     * adds a 3-name list to mCitys at that province's index.
     */
    private void initJsonDataInThread() {
        new Thread(() -> {
            ArrayList<AreaAddress> countries = parseData(FileUtil.getJson(mContext, "province.json"));
            mProvinces.addAll(countries);
            for (int i = 0; i < countries.size(); i++) {
                ArrayList<String> cities = new ArrayList<>();
                for (int c = 0; c < countries.get(i).city.size(); c++) {
                    cities.add(countries.get(i).city.get(c).name);// add all city
                }
                mCitys.add(cities);// add of city data
            }
            runOnUiThread(this::showPickerView);
        }).start();
    }

    private void initTimePicker() {
        // A date at or after the current instant is rejected with a message, and
        // mNewUserInfo.birthday is left unchanged.
        mTimePickerView = new TimePickerBuilder(this, (date, v) -> {
            if (date.getTime() >= System.currentTimeMillis()) {
                UIUtils.INSTANCE.showShortMessage(mAvatarView, "不能大于当前时间");
                return;
            }
            mNewUserInfo.birthday = date.getTime();
            mBirthdayTv.setText(DateHelper.formatCreateTime(mNewUserInfo.birthday, "yyyy年MM月dd日"));
        }).isDialog(true).build();
        // A birthday of 0 counts as unset, so the picker opens on its own default date.
        if (mUserInfo.birthday != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(mUserInfo.birthday));
            mTimePickerView.setDate(calendar);
        }

        Dialog mDialog = mTimePickerView.getDialog();

        if (mDialog != null) {

            // Makes the picker content span the full width and sit at the bottom of its dialog,
            // with no side margins.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            mTimePickerView.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.1f);
            }
        }
    }

    /**
     * Copies the five editable fields so that edits never touch mUserInfo. The avatar is not
     * copied; a new one is tracked through mUploadPath. The handler is created here, before any
     * upload can post to it.
     */
    private void initValue() {
        mNewUserInfo = new UserInfo();
        mNewUserInfo.nickName = mUserInfo.nickName;
        mNewUserInfo.sex = mUserInfo.sex;
        mNewUserInfo.birthday = mUserInfo.birthday;
        mNewUserInfo.city = mUserInfo.city;
        mNewUserInfo.signature = mUserInfo.signature;
        mHandler = new MyHandler(this);
        ImageLoaderUtil.loadImage(mUserInfo.picAddress, mAvatarView);
        mUserIdTv.setText(String.valueOf(mUserInfo.roomId));
        mNickNameTv.setText(mUserInfo.nickName);
        // A null or empty sex is shown as not displayed, "0" as female, and any other value as
        // male. showGenderView uses the same mapping.
        if (StringUtil.isNull(mUserInfo.sex)) {
            mGenderTv.setText("不显示");
        } else {
            mGenderTv.setText("0".equalsIgnoreCase(mUserInfo.sex) ? "女" : "男");
        }
        mBirthdayTv.setText(DateHelper.formatCreateTime(mUserInfo.birthday, "yyyy年MM月dd日"));
        if (StringUtil.isNotNull(mUserInfo.city)) {
            mCityTv.setText(mUserInfo.city);
        }
        mSignatureTv.setText(mUserInfo.signature);
    }

    private void initView() {
        // The title bar's action text is the save button; onClick tells it apart from the profile
        // rows by comparing references.
        mUserInfo = (UserInfo) getIntent().getSerializableExtra("extra_anchor");
        mTitleBar = initTitleBar(1).setTitle(R.string.app_edit_profile).setActionText(R.string.app_save);
        mTitleBar.mTextAction.setTextColor(ContextCompat.getColor(mContext, R.color.red_normal));
        mTitleBar.mTextAction.setOnClickListener(this);
        mAvatarView = findViewById(R.id.avatarView);
        mUserIdTv = findViewById(R.id.uidTv);
        mNickNameTv = findViewById(R.id.nickNameTv);
        mGenderTv = findViewById(R.id.genderTv);
        mBirthdayTv = findViewById(R.id.birthdayTv);
        mCityTv = findViewById(R.id.tv_city);
        mSignatureTv = findViewById(R.id.signatureTv);
        mAvaTarPath = Uri.fromFile(new File(FileHelper.getImagesDir() + System.currentTimeMillis() + ".jpg"));
        mAvatarView.setOnClickListener(this);
        mNickNameTv.setOnClickListener(this);
        mGenderTv.setOnClickListener(this);
        mBirthdayTv.setOnClickListener(this);
        mCityTv.setOnClickListener(this);
        mSignatureTv.setOnClickListener(this);
    }

    /**
     * Posts nick, autograph and birthday on every save; birthday is the millisecond value as a
     * string, "0" if never set. Avatar, sex and city are added only when non-null. On success the
     * screen closes; on failure it shows the server's msg, or a generic failure text when there is
     * none.
     */
    private void saveInfo() {
        showProgressDialog(R.string.record_video_before_crop);
        new GsonRequestWrapper<UserContent>() {
            @Override
            public String generalUrl() {
                return WaquAPI.getInstance().UPDATE_INFO;
            }

            @Override
            public ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> paramsMap = PostParams.getPostParams(WaquAPI.getInstance().UPDATE_INFO);
                paramsMap.put("nick", mNewUserInfo.nickName);
                paramsMap.put("autograph", mNewUserInfo.signature);
                if (mUploadPath != null) {
                    paramsMap.put("avatar", mUploadPath);
                }
                if (mNewUserInfo.sex != null) {
                    paramsMap.put("sex", mNewUserInfo.sex);
                }
                paramsMap.put("birthday", String.valueOf(mNewUserInfo.birthday));
                if (mNewUserInfo.city != null) {
                    paramsMap.put("city", mNewUserInfo.city);
                }
                return paramsMap;
            }

            @Override
            public void onAuthFailure(int errorCode) {
                cancelProgressDialog();
                UIUtils.INSTANCE.showShortMessage(mAvatarView, R.string.user_update_fail);
            }

            @Override
            public void onError(int errorCode, VolleyError error) {
                cancelProgressDialog();
                UIUtils.INSTANCE.showShortMessage(mAvatarView, R.string.user_update_fail);
            }

            @Override
            public void onSuccess(UserContent content) {
                cancelProgressDialog();
                if (content != null && content.success) {
                    UIUtils.INSTANCE.showShortMessage(mContext, R.string.user_update_success);
                    finish();
                } else {
                    UIUtils.INSTANCE.showShortMessage(mAvatarView,
                            (content != null && content.msg != null) ? content.msg : getString(R.string.user_update_fail));
                }
            }
        }.start(1, UserContent.class);
    }

    private void showAreaDialog() {
        if (mCityPickView == null) {
            // The first tap only starts loading; the picker shows itself when loading ends. A
            // second tap before it is built does nothing while that load is running.
            if (!mCityDataLoading) {
                mCityDataLoading = true;
                initJsonDataInThread();
            }
        } else if (mContext != null && !mContext.isFinishing()) {
            mCityPickView.show();
        }
    }

    /**
     * The edit view and its listener are built once and reused. The listener's second argument
     * carries the entered text in both modes and is routed by editMode. Each call attaches the
     * view to rl_root again; onBackPressed and the save action test getParent() to tell whether it
     * is showing.
     */
    private void showEditView(int mode) {
        if (mEditView == null) {
            mEditView = new ProfileEditView(this);
            mEditView.setOnEditProfileListener((editMode, nickName) -> {
                if (editMode == ProfileEditView.MODE_NICKNAME) {
                    mNewUserInfo.nickName = nickName;
                    mNickNameTv.setText(nickName);
                } else if (editMode == ProfileEditView.MODE_SIGNATURE) {
                    mNewUserInfo.signature = nickName;
                    mSignatureTv.setText(nickName);
                }
            });
            SensitiveWordManager.getInstance().initSensitiveWords();
            mSensitiveWordManagerInited = true;
        }
        // Called on every tap before the mode is set and the view is added to rl_root.
        mEditView.hideView();
        mEditView.setMode(mode);
        ((ViewGroup) findViewById(R.id.rl_root)).addView(mEditView);
    }

    /**
     * Built once and reattached to rl_root on each tap, like the edit view. The chosen sex is
     * stored as given, and its label uses the same mapping as initValue.
     */
    private void showGenderView() {
        if (mGenderView == null) {
            mGenderView = new ProfileGenderView(this);
            mGenderView.setOnSelectGenderListener(sex -> {
                mNewUserInfo.sex = sex;
                if (StringUtil.isNull(sex)) {
                    mGenderTv.setText("不显示");
                } else {
                    mGenderTv.setText("0".equalsIgnoreCase(sex) ? "女" : "男");
                }
            });
        }
        mGenderView.hideView();
        ((ViewGroup) findViewById(R.id.rl_root)).addView(mGenderView);
    }

    private void showPickerView() {// 弹出选择器
        // options1 indexes mProvinces and options2 indexes that province's city list, so a
        // province text "P" and a city "C" give "P.C". That string becomes both the label and
        // mNewUserInfo.city.
        mCityPickView = new OptionsPickerBuilder(this, (options1, options2, options3, v) -> {
            //返回的分别是三个级别的选中位置
            String tx = mProvinces.get(options1).getPickerViewText()
                    + "." + mCitys.get(options1).get(options2);
            mCityTv.setText(tx);
            mNewUserInfo.city = tx;
        }).setTitleText("选择城市")
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.BLACK)
                .setSubCalSize(20)
                .build();

        mCityPickView.setPicker(mProvinces, mCitys);//二级选择器
        mCityPickView.show();
    }

    /**
     * When the activity is finishing, the field keeps its previous value and no dialog is shown.
     */
    private void showProgressDialog(int resId) {
        if (!isFinishing()) {
            mEditDialog = MProgressDialog.dialog(mContext, resId);
        }
    }

    /**
     * Shows the dialog through the handler, stops any snap upload, queues the cropped file at
     * position 0 as UPLOAD_OTHER, then registers mHandler so the controller can report back before
     * starting the upload.
     */
    private void upload() {
        mHandler.sendEmptyMessage(SHOW_UPLOAD_PIC_DIALOG);
        UploadSnapHelper.INSTANCE.stopUpload();
        UploadLiveData uploadData = new UploadLiveData();
        uploadData.pos = 0;
        uploadData.path = mAvaTarPath.getPath();
        uploadData.type = UploadLiveData.UPLOAD_OTHER;
        UploadLiveControler.getInstance().addContent(uploadData);
        UploadLiveControler.getInstance().setHandler(mHandler);
        UploadHelper.getInstance().startUpload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 1000: picture picked from the gallery or taken by the camera
        if (resultCode == RESULT_OK && requestCode == 1000) {
            // A camera capture writes to mAvaTarPath, so that path is the default. A gallery pick
            // supplies a content Uri in data, and mAvaTarPath is used again if that Uri is null.
            Uri resultUri = mAvaTarPath;
            if (data != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction())) {
                resultUri = data.getData();
                if (resultUri == null) {
                    resultUri = mAvaTarPath;
                }
            }
            UCrop.Options options = new UCrop.Options();
            // 顶部工具栏的颜色
            options.setToolbarColor(ContextCompat.getColor(mContext, R.color.black));
            // 系统状态栏颜色
            options.setStatusBarColor(ContextCompat.getColor(mContext, R.color.black));
            // 100 is the highest compression quality. The crop is square (1:1), at most 512x512,
            // and overwrites mAvaTarPath.
            options.setCompressionQuality(100);
            // 图片裁剪框拖动
            options.setFreeStyleCropEnabled(true);
            UCrop.of(resultUri, mAvaTarPath)
                    .withOptions(options)
                    //设置图片裁剪的比例
                    .withAspectRatio(1, 1)
                    //设置图片输出的大小
                    .withMaxResultSize(512, 512)
                    //跳转到图片裁剪界面
                    .start(mContext);
        }
        // Treated as the crop result: the output Uri comes from UCrop.getOutput and is decoded
        // into a bitmap for the preview.
        if (resultCode == RESULT_OK && requestCode == 69) {
            if (data != null && mContext != null) {
                Bitmap bmp = null;
                Uri cropUri = UCrop.getOutput(data);
                try {
                    // If decoding throws, bmp stays null and the preview is cleared, but upload()
                    // still sends the file at mAvaTarPath.
                    bmp = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), cropUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mAvatarView.setImageBitmap(bmp);
                upload();
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            if (data != null) {
                Throwable cropError = UCrop.getError(data);
                if (cropError != null) {
                    UIUtils.INSTANCE.showShortMessage(mContext, cropError.getMessage());
                }
            } else {
                UIUtils.INSTANCE.showShortMessage(mContext, R.string.status_error);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an attached overlay, checking the gender view before the edit view. It
        // leaves the screen only when neither is attached.
        if (mGenderView != null && mGenderView.getParent() != null) {
            mGenderView.hideView();
        } else if (mEditView != null && mEditView.getParent() != null) {
            mEditView.hideView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mAvatarView) {
            UIUtils.INSTANCE.showSystemPictureSelect(this, mAvaTarPath);

        } else if (v == mNickNameTv) {
            showEditView(ProfileEditView.MODE_NICKNAME);

        } else if (v == mGenderTv) {
            showGenderView();
        } else if (v == mBirthdayTv) {
            mTimePickerView.show();
        } else if (v == mCityTv) {
            showAreaDialog();
        } else if (v == mSignatureTv) {
            showEditView(ProfileEditView.MODE_SIGNATURE);
        } else if (v == mTitleBar.mTextAction) {
            // Save does nothing while either overlay is attached to the layout.
            if (mGenderView != null && mGenderView.getParent() != null) {
                return;
            }
            if (mEditView != null && mEditView.getParent() != null) {
                return;
            }
            saveInfo();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        initView();
        initValue();
        initTimePicker();
    }

    @Override
    public void onDestroy() {
        // Releases only what showEditView initialised.
        if (mSensitiveWordManagerInited) {
            SensitiveWordManager.getInstance().release();
        }
        super.onDestroy();
    }

    /**
     * Converts each array element to an AreaAddress with Gson. Any exception ends the loop, and
     * the method returns the entries parsed so far. Invalid or empty JSON yields an empty list,
     * which leaves the city picker empty.
     */
    public ArrayList<AreaAddress> parseData(String json) {
        ArrayList<AreaAddress> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(json);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                AreaAddress entity = gson.fromJson(data.optJSONObject(i).toString(), AreaAddress.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    @Override
    public String getRefer() {
        return "pedit_p";
    }

    /**
     * getOwner() returning null means the activity is gone. The handler then clears all pending
     * messages instead of handling them, and it does the same when the activity is finishing.
     */
    private static class MyHandler extends WeakHandler<EditProfileActivity> {

        private MyHandler(EditProfileActivity actty) {
            super(actty);
        }

        @Override
        public void handleMessage(Message msg) {
            EditProfileActivity actty = getOwner();
            if (actty == null || actty.isFinishing()) {
                removeCallbacksAndMessages(null);
                return;
            }
            switch (msg.what) {
                case SHOW_UPLOAD_PIC_DIALOG:
                    actty.showProgressDialog(R.string.user_update_progress);
                    break;
                // upload failed
                case 134:
                    // Upload failed: the dialog closes, a message is shown, and mUploadPath keeps
                    // its previous value.
                    actty.cancelProgressDialog();
                    UIUtils.INSTANCE.showShortMessage(actty.mAvatarView, R.string.user_update_upload_fail);
                    break;
                // upload finished
                case 135:
                    // Upload finished: the path read under "upload_live_path" becomes the avatar
                    // sent by the next save. If the bundle has no entry, mUploadPath is unchanged.
                    actty.cancelProgressDialog();
                    UploadLiveData data = (UploadLiveData) msg.getData().getSerializable("upload_live_path");
                    if (data != null) {
                        actty.mUploadPath = data.path;
                    }
                    break;
            }
        }
    }
}
