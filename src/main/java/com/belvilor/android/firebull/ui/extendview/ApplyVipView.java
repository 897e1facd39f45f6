/*
 * A form view for a VIP application. It collects contact details, an ID number with front and back
 * card photos, and optional third-party platform proof (up to 6 pictures and one video). It fills
 * a single ApplyInfo when getApplyInfo() is called. Picking a picture works in three steps: a
 * click records the source view in mSelectView and a fresh target Uri in mSelectPath, then opens
 * the picker. The host activity's onActivityResult must then call this view's onActivityResult.
 * That method starts a uCrop crop into mSelectPath and, once the crop result arrives, routes the
 * image back to the view recorded in mSelectView.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.MediaFile;
import com.belvilor.android.firebull.model.ApplyInfo;
import com.belvilor.android.firebull.ui.CommonWebviewActivity;
import com.belvilor.android.firebull.ui.LoadMediaFileActivity;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.ui.widget.PictureSelectView;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Acts as its own listener for the platform yes/no radio group, for the two PictureSelectViews'
 * add and delete callbacks, and for clicks on the standard link and the four card photo views.
 */
public class ApplyVipView extends LinearLayout implements RadioGroup.OnCheckedChangeListener, PictureSelectView.OnPictureSelectListener, View.OnClickListener {

    /**
     * Field initializers run right after super(...) in each constructor, so the Context passed to
     * any constructor must be a BaseActivity or this cast throws ClassCastException. It is the
     * activity used to launch the picker, the crop screen and the media chooser.
     */
    public BaseActivity mActivity = (BaseActivity) getContext();

    public EditText mNameEt;
    public EditText mCardCodeEt;
    public RadioGroup mCardTypeRg;
    public RelativeLayout mSelectCardFrontRl;
    public ImageView mSelectCardFrontIv;
    public RelativeLayout mSelectCardBehindRl;
    public ImageView mSelectCardBehindIv;
    public EditText mPhoneEt;

    public EditText mWeiXinEt;
    public EditText mQQEt;
    public EditText mNickNameEt;

    public RadioGroup mThirdPlatformRg;
    public EditText mPlatformNameEt;
    public EditText mPlatformIdEt;
    public EditText mPlatformFansEt;
    public PictureSelectView mPlatformPicView;
    public PictureSelectView mPlatformVideoView;

    public CheckBox mCheckbox;
    public TextView mStandardTv;
    public TextView mApplyTipTv;

    /**
     * Reused across calls to getApplyInfo, so each call overwrites the previous values in place
     * rather than returning a new object.
     */
    public ApplyInfo mApplyInfo;

    /**
     * Each of the three constructors repeats the same inflate, binding and listener setup. A
     * change to one must be copied to the other two, or views built from code and from XML will
     * behave differently.
     */
    public ApplyVipView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_verify_vip, this);
        mNameEt = (EditText) findViewById(R.id.et_name);
        mCardCodeEt = (EditText) findViewById(R.id.et_identity_code);
        mCardTypeRg = (RadioGroup) findViewById(R.id.rg_card_type);
        mSelectCardFrontRl = (RelativeLayout) findViewById(R.id.rl_select_card_front);
        mSelectCardFrontIv = (ImageView) findViewById(R.id.iv_select_card_front);
        mSelectCardBehindRl = (RelativeLayout) findViewById(R.id.rl_select_card_behind);
        mSelectCardBehindIv = (ImageView) findViewById(R.id.iv_select_card_behind);
        mPhoneEt = (EditText) findViewById(R.id.et_phone);

        mWeiXinEt = (EditText) findViewById(R.id.et_weixin);
        mQQEt = (EditText) findViewById(R.id.et_qq);
        mNickNameEt = (EditText) findViewById(R.id.et_nickname);

        mThirdPlatformRg = (RadioGroup) findViewById(R.id.rg_third_platform);
        mPlatformNameEt = (EditText) findViewById(R.id.et_platform_name);
        mPlatformIdEt = (EditText) findViewById(R.id.et_platform_id);
        mPlatformFansEt = (EditText) findViewById(R.id.et_platform_fans);
        mPlatformPicView = (PictureSelectView) findViewById(R.id.view_select_platform_pic);
        // The pictures view is given 6 and the video view 1 as their setMax values, each with its
        // own hint string.
        mPlatformPicView.setMax(6, getResources().getString(R.string.verify_other_pf_photo_size));
        mPlatformVideoView = (PictureSelectView) findViewById(R.id.view_select_platform_video);
        mPlatformVideoView.setMax(1, getResources().getString(R.string.verify_other_pf_video_time));

        mCheckbox = (CheckBox) findViewById(R.id.cb_apply_standard);
        mStandardTv = (TextView) findViewById(R.id.tv_apply_standard);
        mApplyTipTv = (TextView) findViewById(R.id.tv_apply_delay_tip);

        // identity and proof are created up front so getApplyInfo can write into them without a
        // null check on first use.
        mApplyInfo = new ApplyInfo();
        mApplyInfo.identity = new ApplyInfo.Identity();
        mApplyInfo.proof = new ApplyInfo.Proof();

        mThirdPlatformRg.setOnCheckedChangeListener(this);
        mPlatformPicView.setOnPictureSelectListener(this);
        mPlatformVideoView.setOnPictureSelectListener(this);
        mStandardTv.setOnClickListener(this);
        mSelectCardFrontRl.setOnClickListener(this);
        mSelectCardFrontIv.setOnClickListener(this);
        mSelectCardBehindRl.setOnClickListener(this);
        mSelectCardBehindIv.setOnClickListener(this);
        // Prefills the nickname from the session's current user; getApplyInfo trims whatever the
        // field holds at submit time.
        mNickNameEt.setText(Session.getInstance().getCurUserInfo().nickName);
    }


    /**
     * Slot index reported by the last onPictureAdd callback.
     */
    public int mAddPicturePos;
    /**
     * Set only by onPictureAdd. It stays null until then, and a crop result that matches neither
     * card view is dropped while it is null.
     */
    public PictureSelectView mPictureSelectView;

    private boolean isCheckedPlatform() {
        return mThirdPlatformRg.getCheckedRadioButtonId() == R.id.rb_third_platform_yes;
    }

    private boolean isSFZ() {
        return mCardTypeRg.getCheckedRadioButtonId() == R.id.rb_identity_card;
    }

    /**
     * Reads every field at call time, so the result reflects the form's current state. Identity
     * images are all-or-nothing: with only the front picked, both paths are sent as "". Proof is
     * filled only when the platform "yes" radio is checked; otherwise proof is set to null.
     */
    public ApplyInfo getApplyInfo() {
        mApplyInfo.isAgreeAgent = mCheckbox.isChecked();
        mApplyInfo.contact = mNameEt.getText().toString();
        mApplyInfo.phone = mPhoneEt.getText().toString();
        mApplyInfo.wechat = mWeiXinEt.getText().toString();
        mApplyInfo.qq = mQQEt.getText().toString();
        mApplyInfo.nickName = mNickNameEt.getText().toString().trim();

        // Any card type other than the identity-card radio, including no selection at all, is sent
        // as "other".
        mApplyInfo.identity.type = isSFZ() ? "sfz" : "other";
        mApplyInfo.identity.idNo = mCardCodeEt.getText().toString();
        if (!TextUtils.isEmpty(mFrontImgPath) && !TextUtils.isEmpty(mBackImgPath)) {
            mApplyInfo.identity.frontImgPath = mFrontImgPath;
            mApplyInfo.identity.backImgPath = mBackImgPath;
        } else {
            mApplyInfo.identity.frontImgPath = "";
            mApplyInfo.identity.backImgPath = "";
        }


        // This checks the radio itself rather than the section's visibility, so values typed
        // before switching to "no" are not sent.
        if (isCheckedPlatform()) {
            // Needed because a previous call with "no" selected left proof null.
            if (mApplyInfo.proof == null) mApplyInfo.proof = new ApplyInfo.Proof();
            mApplyInfo.proof.platform = mPlatformNameEt.getText().toString();
            mApplyInfo.proof.platformId = mPlatformIdEt.getText().toString();
            mApplyInfo.proof.fansCount = mPlatformFansEt.getText().toString();
            mApplyInfo.proof.proofsPath = mPlatformPicView.getPathList();

            // The video view's path list holds the thumbnail put there by replace(), while the
            // real video path lives in the view's tag. An empty list therefore means no video, and
            // the tag supplies the path to send.
            if (CommonUtil.isEmpty(mPlatformVideoView.getPathList())) {
                mApplyInfo.proof.videoPath = "";
            } else {
                mApplyInfo.proof.videoPath = (String) mPlatformVideoView.getTag();
            }
        } else {
            mApplyInfo.proof = null;
        }
        return mApplyInfo;
    }

    /**
     * Output Uri for the pending pick, named by the current time in milliseconds plus ".jpg"
     * inside the images directory. It serves as the camera target, as the fallback source and as
     * the crop destination.
     */
    public Uri mSelectPath;
    /**
     * Which view started the pending pick; compared by reference once the crop result arrives.
     */
    public View mSelectView;
    public String mFrontImgPath;
    public String mBackImgPath;

    /**
     * Views do not receive activity results on their own, so the host must forward them here.
     * Request 1000 is handled as a picked or captured picture, which is then sent to uCrop. The
     * crop result comes back as 69 and is routed by mSelectView. An error result of 96 is shown as
     * a toast. A local-media result fills the video slot.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            Uri uri = null;
            // A null result or the image-capture action means the camera wrote straight to
            // mSelectPath. Otherwise the gallery's returned Uri is used, falling back to
            // mSelectPath when it is null.
            if (null == data || (data.getAction() != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction()))) {
                uri = mSelectPath;
            } else {
                uri = data.getData();
                if (uri == null) {
                    uri = mSelectPath;
                }
            }

            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(ContextCompat.getColor(mActivity, R.color.black));
            options.setStatusBarColor(ContextCompat.getColor(mActivity, R.color.black));
            options.setCompressionQuality(90);
            options.setFreeStyleCropEnabled(true);
            // The crop reads from uri and writes to mSelectPath, so a camera shot is overwritten
            // in place by its cropped version. Output is compressed at quality 90, and free-style
            // cropping lets the user pick any aspect ratio.
            UCrop.of(uri, mSelectPath).withOptions(options).start(mActivity);
        }

        // 裁剪后的图片
        if (resultCode == Activity.RESULT_OK && requestCode == 69) {
            // Skipped when there is no result Intent or no activity; a null output Uri also ends
            // handling here.
            if (data != null && mActivity != null) {
                final Uri resultUri = UCrop.getOutput(data);
                if (resultUri == null) return;
                // The front placeholder and the front image both count as the front side. Swapping
                // visibility hides the placeholder and shows the loaded image, and later taps on
                // that image reopen the picker to replace it.
                if (mSelectView == mSelectCardFrontRl || mSelectView == mSelectCardFrontIv) {
                    mFrontImgPath = resultUri.getPath();
                    mSelectCardFrontRl.setVisibility(GONE);
                    mSelectCardFrontIv.setVisibility(VISIBLE);
                    ImageLoaderUtil.loadImage(mFrontImgPath, mSelectCardFrontIv);
                } else if (mSelectView == mSelectCardBehindRl || mSelectView == mSelectCardBehindIv) {
                    mBackImgPath = resultUri.getPath();
                    mSelectCardBehindRl.setVisibility(GONE);
                    mSelectCardBehindIv.setVisibility(VISIBLE);
                    ImageLoaderUtil.loadImage(mBackImgPath, mSelectCardBehindIv);
                } else if (mPictureSelectView instanceof PictureSelectView) {
                    mPictureSelectView.add(resultUri.getPath());
                }
            }
        } else if (resultCode == 96) {
            if (data != null) {
                Throwable cropError = UCrop.getError(data);
                UIUtils.INSTANCE.showShortMessage(mActivity, cropError == null ? mActivity.getString(R.string.status_error) : cropError.getMessage());
            } else {
                UIUtils.INSTANCE.showShortMessage(mActivity, R.string.status_error);
            }
        } else if (data != null && resultCode == Activity.RESULT_OK && requestCode == LoadMediaFileActivity.Companion.getREQUEST_LOCAL_FILE()) {
            final MediaFile file = (MediaFile) data.getSerializableExtra("media");
            if (file == null) return;
            // Any duration above 60000 is rejected with a toast, and the current video slot is
            // left unchanged.
            if (file.duration > 60000) {
                UIUtils.INSTANCE.showShortMessage(mActivity, getResources().getString(R.string.verify_other_pf_video_limit));
                return;
            }
            // Slot 0 shows the video's thumbnail, and the tag keeps the file path that
            // getApplyInfo sends as videoPath.
            mPlatformVideoView.replace(file.videoImgPath, 0);
            mPlatformVideoView.setTag(file.path);
        }

    }

    /**
     * Only the platform radio group is registered, so only it can reach here. "Yes" shows the
     * platform info section; any other id, including a cleared selection, hides it.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == mThirdPlatformRg) {
            if (checkedId == R.id.rb_third_platform_yes) {
                this.findViewById(R.id.llayout_platform_info).setVisibility(VISIBLE);
            } else {
                this.findViewById(R.id.llayout_platform_info).setVisibility(GONE);
            }
        }
    }

    /**
     * Each of the four card views makes a fresh timestamped target Uri and records itself as
     * mSelectView before opening the picker. The standard link instead opens the apply-standard
     * page in the in-app web view.
     */
    @Override
    public void onClick(View v) {
        if (v == mStandardTv) {
            Message message = new Message();
            message.title = getResources().getString(R.string.s_vip_apply_standard_title);
            message.url = WaquAPI.getInstance().APPLY_VIP_STANDARD;
            message.refer = "vip_standard";
            CommonWebviewActivity.invoke(getContext(), message);
        } else if (v == mSelectCardFrontRl) {
            mSelectView = mSelectCardFrontRl;
            mSelectPath = Uri.fromFile(new File(FileHelper.getImagesDir() + System.currentTimeMillis() + ".jpg"));
            UIUtils.INSTANCE.showSystemPictureSelect(mActivity, mSelectPath);
        } else if (v == mSelectCardFrontIv) {
            mSelectView = mSelectCardFrontIv;
            mSelectPath = Uri.fromFile(new File(FileHelper.getImagesDir() + System.currentTimeMillis() + ".jpg"));
            UIUtils.INSTANCE.showSystemPictureSelect(mActivity, mSelectPath);
        } else if (v == mSelectCardBehindRl) {
            mSelectView = mSelectCardBehindRl;
            mSelectPath = Uri.fromFile(new File(FileHelper.getImagesDir() + System.currentTimeMillis() + ".jpg"));
            UIUtils.INSTANCE.showSystemPictureSelect(mActivity, mSelectPath);
        } else if (v == mSelectCardBehindIv) {
            mSelectView = mSelectCardBehindIv;
            mSelectPath = Uri.fromFile(new File(FileHelper.getImagesDir() + System.currentTimeMillis() + ".jpg"));
            UIUtils.INSTANCE.showSystemPictureSelect(mActivity, mSelectPath);
        }
    }

    /**
     * Records the calling PictureSelectView in both mSelectView and mPictureSelectView so the crop
     * result is appended to it. The video view opens the local media chooser instead of the
     * picture picker, and its result arrives through the REQUEST_LOCAL_FILE branch.
     */
    @Override
    public void onPictureAdd(@NotNull View view, int position) {
        mAddPicturePos = position;
        mSelectView = mPictureSelectView = (PictureSelectView) view;
        if (view == mPlatformVideoView) {
            LoadMediaFileActivity.Companion.invoke(mActivity, true);
        } else {
            mSelectPath = Uri.fromFile(new File(FileHelper.getImagesDir() + System.currentTimeMillis() + ".jpg"));
            UIUtils.INSTANCE.showSystemPictureSelect(mActivity, mSelectPath);
        }

    }

    /**
     * Removes the picture by its path string through the view that reported the delete.
     */
    @Override
    public void onPictureDelete(@NotNull View view, @NotNull String pic, int position) {
        ((PictureSelectView) view).delete(pic);
    }

    /**
     * Sets the text of the tip shown below the form.
     */
    public void setApplyTip(String tip) {
        mApplyTipTv.setText(tip);
    }

    /**
     * Constructor used when inflating from XML; its setup matches the single-argument constructor.
     */
    public ApplyVipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_verify_vip, this);
        mNameEt = (EditText) findViewById(R.id.et_name);
        mCardCodeEt = (EditText) findViewById(R.id.et_identity_code);
        mCardTypeRg = (RadioGroup) findViewById(R.id.rg_card_type);
        mSelectCardFrontRl = (RelativeLayout) findViewById(R.id.rl_select_card_front);
        mSelectCardFrontIv = (ImageView) findViewById(R.id.iv_select_card_front);
        mSelectCardBehindRl = (RelativeLayout) findViewById(R.id.rl_select_card_behind);
        mSelectCardBehindIv = (ImageView) findViewById(R.id.iv_select_card_behind);
        mPhoneEt = (EditText) findViewById(R.id.et_phone);

        mWeiXinEt = (EditText) findViewById(R.id.et_weixin);
        mQQEt = (EditText) findViewById(R.id.et_qq);
        mNickNameEt = (EditText) findViewById(R.id.et_nickname);

        mThirdPlatformRg = (RadioGroup) findViewById(R.id.rg_third_platform);
        mPlatformNameEt = (EditText) findViewById(R.id.et_platform_name);
        mPlatformIdEt = (EditText) findViewById(R.id.et_platform_id);
        mPlatformFansEt = (EditText) findViewById(R.id.et_platform_fans);
        mPlatformPicView = (PictureSelectView) findViewById(R.id.view_select_platform_pic);
        mPlatformPicView.setMax(6, getResources().getString(R.string.verify_other_pf_photo_size));
        mPlatformVideoView = (PictureSelectView) findViewById(R.id.view_select_platform_video);
        mPlatformVideoView.setMax(1, getResources().getString(R.string.verify_other_pf_video_time));

        mCheckbox = (CheckBox) findViewById(R.id.cb_apply_standard);
        mStandardTv = (TextView) findViewById(R.id.tv_apply_standard);
        mApplyTipTv = (TextView) findViewById(R.id.tv_apply_delay_tip);

        mApplyInfo = new ApplyInfo();
        mApplyInfo.identity = new ApplyInfo.Identity();
        mApplyInfo.proof = new ApplyInfo.Proof();

        mThirdPlatformRg.setOnCheckedChangeListener(this);
        mPlatformPicView.setOnPictureSelectListener(this);
        mPlatformVideoView.setOnPictureSelectListener(this);
        mStandardTv.setOnClickListener(this);
        mSelectCardFrontRl.setOnClickListener(this);
        mSelectCardFrontIv.setOnClickListener(this);
        mSelectCardBehindRl.setOnClickListener(this);
        mSelectCardBehindIv.setOnClickListener(this);
        mNickNameEt.setText(Session.getInstance().getCurUserInfo().nickName);
    }

    /**
     * Constructor for a style attribute; its setup matches the other two.
     */
    public ApplyVipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_verify_vip, this);
        mNameEt = (EditText) findViewById(R.id.et_name);
        mCardCodeEt = (EditText) findViewById(R.id.et_identity_code);
        mCardTypeRg = (RadioGroup) findViewById(R.id.rg_card_type);
        mSelectCardFrontRl = (RelativeLayout) findViewById(R.id.rl_select_card_front);
        mSelectCardFrontIv = (ImageView) findViewById(R.id.iv_select_card_front);
        mSelectCardBehindRl = (RelativeLayout) findViewById(R.id.rl_select_card_behind);
        mSelectCardBehindIv = (ImageView) findViewById(R.id.iv_select_card_behind);
        mPhoneEt = (EditText) findViewById(R.id.et_phone);

        mWeiXinEt = (EditText) findViewById(R.id.et_weixin);
        mQQEt = (EditText) findViewById(R.id.et_qq);
        mNickNameEt = (EditText) findViewById(R.id.et_nickname);

        mThirdPlatformRg = (RadioGroup) findViewById(R.id.rg_third_platform);
        mPlatformNameEt = (EditText) findViewById(R.id.et_platform_name);
        mPlatformIdEt = (EditText) findViewById(R.id.et_platform_id);
        mPlatformFansEt = (EditText) findViewById(R.id.et_platform_fans);
        mPlatformPicView = (PictureSelectView) findViewById(R.id.view_select_platform_pic);
        mPlatformPicView.setMax(6, getResources().getString(R.string.verify_other_pf_photo_size));
        mPlatformVideoView = (PictureSelectView) findViewById(R.id.view_select_platform_video);
        mPlatformVideoView.setMax(1, getResources().getString(R.string.verify_other_pf_video_time));

        mCheckbox = (CheckBox) findViewById(R.id.cb_apply_standard);
        mStandardTv = (TextView) findViewById(R.id.tv_apply_standard);
        mApplyTipTv = (TextView) findViewById(R.id.tv_apply_delay_tip);

        mApplyInfo = new ApplyInfo();
        mApplyInfo.identity = new ApplyInfo.Identity();
        mApplyInfo.proof = new ApplyInfo.Proof();

        mThirdPlatformRg.setOnCheckedChangeListener(this);
        mPlatformPicView.setOnPictureSelectListener(this);
        mPlatformVideoView.setOnPictureSelectListener(this);
        mStandardTv.setOnClickListener(this);
        mSelectCardFrontRl.setOnClickListener(this);
        mSelectCardFrontIv.setOnClickListener(this);
        mSelectCardBehindRl.setOnClickListener(this);
        mSelectCardBehindIv.setOnClickListener(this);
        mNickNameEt.setText(Session.getInstance().getCurUserInfo().nickName);
    }

}
