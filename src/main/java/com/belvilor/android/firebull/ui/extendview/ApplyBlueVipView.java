/*
 * Builds and drives a blue-V verification application form. It inflates the layout, registers
 * itself as listener on the radio groups, picture pickers and card image slots, and copies the
 * entered values into one reused ApplyInfo when asked. Picking an image is a round trip through
 * the host activity: a click or onPictureAdd records which view asked and a target file URI, and
 * the activity must then pass its results to onActivityResult. That method first starts a UCrop
 * crop, then sends the cropped path back to the recorded view. Videos come from
 * LoadMediaFileActivity, and the chosen file path is kept as the video view's tag; getApplyInfo
 * fills only the sections that match the current radio choices.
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
 * 申请蓝V认证的表单 View
 */
public class ApplyBlueVipView extends LinearLayout implements
        RadioGroup.OnCheckedChangeListener, PictureSelectView.OnPictureSelectListener, View.OnClickListener {

    /**
     * Assigned during field initialisation from getContext(), so a context that is not a
     * BaseActivity makes construction throw ClassCastException. This activity is what receives the
     * picker, crop and media results.
     */
    public BaseActivity mActivity = (BaseActivity) getContext();

    // ip name
    public EditText mIpNameEt;
    public RadioGroup mIpTypeRg;

    // studio *****
    public View mStudioLayout;
    // studio name
    public EditText mStudioNameEt;

    // studio owner
    public EditText mStudioLeaderEt;

    // certificate type
    public RadioGroup mStudioCardRg;
    // certificate no
    public EditText mStudioCardNoEt;

    // certificate front
    public RelativeLayout mSelectCardFrontRl;
    /**
     * Preview for the front card side; it becomes visible after a crop and replaces the
     * placeholder layout.
     */
    public ImageView mSelectCardFrontIv;
    /**
     * Set only after a front-side crop in onActivityResult; getApplyInfo sends it only when
     * mBackImgPath is also set.
     */
    public String mFrontImgPath; // 正面

    /**
     * Placeholder for the back card side; it is hidden once a back image has been cropped.
     */
    public RelativeLayout mSelectCardBehindRl;
    public ImageView mSelectCardBehindIv;
    /**
     * Set only after a back-side crop; it pairs with mFrontImgPath in getApplyInfo.
     */
    public String mBackImgPath; // 反面

    // company *****
    public View mCompanyLayout;
    // company name
    public EditText mCompanyNameEt;

    // company owner
    public EditText mCompanyLeaderEt;

    // select license
    public PictureSelectView mCompanyPicView;

    // contact info
    // contact phone no
    public EditText mPhoneEt;

    // weixin
    public EditText mWeiXinEt;

    // qq
    public EditText mQQEt;

    // nickname
    public EditText mNickNameEt;

    // third platform
    public RadioGroup mThirdPlatformRg;
    // platform name
    public EditText mPlatformNameEt;
    // platform id
    public EditText mPlatformIdEt;

    public EditText mPlatformFansEt;

    // 所属平台
    public PictureSelectView mPlatformPicView;
    // 平台证明视频
    public PictureSelectView mPlatformVideoView;
    // check standard
    public CheckBox mCheckbox;
    // standard
    public TextView mStandardTv;
    // apply vip tip
    public TextView mApplyTipTv;

    /**
     * Created once in init and returned by every getApplyInfo call, so callers always get the same
     * instance, and each call overwrites or nulls its sections rather than rebuilding them.
     */
    public ApplyInfo mApplyInfo;

    /*******************************selected picture*********************************/
    public Uri mSelectPath;
    /**
     * Together with mSelectPath above, the picker that last asked for an image; onActivityResult
     * adds or replaces its cropped file.
     */
    public PictureSelectView mPictureSelectView;
    /**
     * Slot index from the last onPictureAdd, used only when the company license picker is replaced
     * in place.
     */
    public int mAddPicturePos;
    /**
     * Which view started the current pick. onActivityResult compares it against the four card
     * views to decide where a cropped image goes, so it must be set before the picker opens.
     */
    public View mSelectView;

    /**
     * Every constructor funnels into init, so instances inflated from XML and instances created in
     * code get the same wiring.
     */
    public ApplyBlueVipView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Inflates into this view itself, so the findViewById calls below search the included
        // layout's children.
        inflate(context, R.layout.include_apply_blue_vip_view, this);
        // initial view
        mIpNameEt = (EditText) findViewById(R.id.et_ip_name);
        mIpTypeRg = (RadioGroup) findViewById(R.id.rg_ip_type);

        // studio
        mStudioLayout = findViewById(R.id.v_apply_blue_v_studio);
        mStudioNameEt = (EditText) findViewById(R.id.et_studio_name);
        mStudioLeaderEt = (EditText) findViewById(R.id.et_studio_leader);
        mStudioCardRg = (RadioGroup) findViewById(R.id.rg_studio_card_type);
        mStudioCardNoEt = (EditText) findViewById(R.id.et_studio_identity_code);
        // 正面
        mSelectCardFrontRl = (RelativeLayout) findViewById(R.id.rl_select_card_front);
        mSelectCardFrontIv = (ImageView) findViewById(R.id.iv_select_card_front);
        // 反面
        mSelectCardBehindRl = (RelativeLayout) findViewById(R.id.rl_select_card_behind);
        mSelectCardBehindIv = (ImageView) findViewById(R.id.iv_select_card_behind);

        // company
        mCompanyLayout = findViewById(R.id.v_apply_blue_v_company);
        mCompanyNameEt = (EditText) findViewById(R.id.et_company_name);
        mCompanyLeaderEt = (EditText) findViewById(R.id.et_company_leader);
        // 营业执照图片
        mCompanyPicView = (PictureSelectView) findViewById(R.id.v_select_company_pic);
        //tip
        mCompanyPicView.setMax(1, getResources().getString(R.string.verify_other_pf_video_time));

        // contact info
        // contact phone no
        mPhoneEt = (EditText) findViewById(R.id.et_phone);

        // weixin
        mWeiXinEt = (EditText) findViewById(R.id.et_weixin);

        // qq
        mQQEt = (EditText) findViewById(R.id.et_qq);

        // nickname
        mNickNameEt = (EditText) findViewById(R.id.et_nickname);

        // platform
        mThirdPlatformRg = (RadioGroup) findViewById(R.id.rg_third_platform);
        // platform name
        mPlatformNameEt = (EditText) findViewById(R.id.et_platform_name);
        // platform id
        mPlatformIdEt = (EditText) findViewById(R.id.et_platform_id);
        // platform fans count
        mPlatformFansEt = (EditText) findViewById(R.id.et_platform_fans);
        // 所属平台
        mPlatformPicView = (PictureSelectView) findViewById(R.id.view_select_platform_pic);
        //tip
        mPlatformPicView.setMax(6, getResources().getString(R.string.verify_other_pf_photo_size));
        // 平台证明视频
        mPlatformVideoView = (PictureSelectView) findViewById(R.id.view_select_platform_video);
        //tip
        mPlatformVideoView.setMax(1, getResources().getString(R.string.verify_other_pf_video_time));

        // standard
        mCheckbox = (CheckBox) findViewById(R.id.cb_apply_standard);
        mStandardTv = (TextView) findViewById(R.id.tv_apply_standard);
        mApplyTipTv = (TextView)findViewById(R.id.tv_apply_delay_tip);

        // set listener
        mIpTypeRg.setOnCheckedChangeListener(this);
        // All three groups share onCheckedChanged, which tells them apart by identity. The
        // card-type group changes nothing there but is read later by isCheckSFZ.
        mStudioCardRg.setOnCheckedChangeListener(this);
        mThirdPlatformRg.setOnCheckedChangeListener(this);
        mCompanyPicView.setOnPictureSelectListener(this);
        mPlatformPicView.setOnPictureSelectListener(this);
        mPlatformVideoView.setOnPictureSelectListener(this);
        mStandardTv.setOnClickListener(this);
        // Both the placeholder and the image of each card side open the picker, so an image can be
        // picked again after its placeholder is hidden.
        mSelectCardFrontRl.setOnClickListener(this);
        mSelectCardFrontIv.setOnClickListener(this);
        mSelectCardBehindRl.setOnClickListener(this);
        mSelectCardBehindIv.setOnClickListener(this);

        // ip is created here because getApplyInfo writes into it without a null check, while
        // identity and proof are created lazily.
        mApplyInfo = new ApplyInfo();
        mApplyInfo.ip = new ApplyInfo.IpInfo();

        // Prefills the nickname from the signed-in session user; getApplyInfo trims it when
        // reading it back.
        mNickNameEt.setText(Session.getInstance().getCurUserInfo().nickName);
    }

    public ApplyBlueVipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ApplyBlueVipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setApplyTip(String applyTip){
        mApplyTipTv.setText(applyTip);
    }

    /**
     * is check sfz
     *
     * @return is sfz
     */
    private boolean isCheckSFZ() {
        // Any other checked id, including -1 when nothing is checked, counts as not-sfz, which
        // getApplyInfo maps to "other".
        return mStudioCardRg.getCheckedRadioButtonId() == R.id.rb_identity_card;
    }

    /**
     * is check studio ip type
     *
     * @return check
     */
    private boolean isCheckStudio() {
        // With no button checked the id is -1, so the form is treated as the company type.
        return mIpTypeRg.getCheckedRadioButtonId() == R.id.rb_ip_studio;
    }

    /**
     * is check platform
     *
     * @return is check
     */
    private boolean isCheckedPlatform() {
        // Only the yes button counts; no selection reads as no, and getApplyInfo then drops the
        // proof section.
        return mThirdPlatformRg.getCheckedRadioButtonId() == R.id.rb_third_platform_yes;
    }

    /**
     * Shows exactly one of the studio and company sections and ties the platform section to the
     * studio choice. It runs only from onCheckedChanged, so the layout's own visibility holds
     * until the ip-type group changes.
     */
    private void switchIpType() {
        if (isCheckStudio()) {
            mStudioLayout.setVisibility(View.VISIBLE);
            mCompanyLayout.setVisibility(View.GONE);

            // 工作室显示所属平台
            findViewById(R.id.v_apply_blue_v_platform).setVisibility(View.VISIBLE);
        } else {
            mStudioLayout.setVisibility(View.GONE);
            mCompanyLayout.setVisibility(View.VISIBLE);

            // 公司隐藏所属平台
            findViewById(R.id.v_apply_blue_v_platform).setVisibility(View.GONE);
        }
    }

    /**
     * Copies the form into mApplyInfo on each call without validating it. Empty fields come back
     * as empty strings, and sections that do not apply are set to null so data from an earlier
     * choice is not sent.
     */
    public ApplyInfo getApplyInfo() {
        mApplyInfo.isAgreeAgent = mCheckbox.isChecked();

        mApplyInfo.ip.name = mIpNameEt.getText().toString();

        if (isCheckStudio()) {
            // studio owner type
            mApplyInfo.ip.ownerType = "personal";
            mApplyInfo.ip.ownerName = mStudioNameEt.getText().toString();

            mApplyInfo.contact = mStudioLeaderEt.getText().toString();

            if (mApplyInfo.identity == null) {
                mApplyInfo.identity = new ApplyInfo.Identity();
            }
            mApplyInfo.identity.type = isCheckSFZ() ? "sfz" : "other";
            mApplyInfo.identity.idNo = mStudioCardNoEt.getText().toString();

            // The two card images are kept only as a pair: if either side is missing, both paths
            // are blanked to empty strings.
            if (!TextUtils.isEmpty(mFrontImgPath) && !TextUtils.isEmpty(mBackImgPath)) {
                mApplyInfo.identity.frontImgPath = mFrontImgPath;
                mApplyInfo.identity.backImgPath = mBackImgPath;
            } else {
                mApplyInfo.identity.frontImgPath = "";
                mApplyInfo.identity.backImgPath = "";
            }

        } else {
            mApplyInfo.contact = mCompanyLeaderEt.getText().toString();

            // company owner type
            mApplyInfo.ip.ownerType = "studio";
            mApplyInfo.ip.ownerName = mCompanyNameEt.getText().toString();
            // Only the first picked license path is used; with nothing picked, the license path is
            // an empty string rather than null.
            if (!CommonUtil.isEmpty(mCompanyPicView.getPathList())) {
                mApplyInfo.ip.licensePath = mCompanyPicView.getPathList().get(0);
            } else {
                mApplyInfo.ip.licensePath = "";
            }

            // 公司不需要 证件
            mApplyInfo.identity = null;
        }

        mApplyInfo.phone = mPhoneEt.getText().toString();
        mApplyInfo.wechat = mWeiXinEt.getText().toString();
        mApplyInfo.qq = mQQEt.getText().toString();
        mApplyInfo.nickName = mNickNameEt.getText().toString().trim();

        if (isCheckedPlatform()) {
            if (mApplyInfo.proof == null) {
                mApplyInfo.proof = new ApplyInfo.Proof();
            }
            mApplyInfo.proof.platform = mPlatformNameEt.getText().toString();
            mApplyInfo.proof.platformId = mPlatformIdEt.getText().toString();
            // The video path below is read from the view tag, which onActivityResult sets to the
            // picked file's path and onPictureDelete clears, so it is null when no video is
            // chosen.
            mApplyInfo.proof.fansCount = mPlatformFansEt.getText().toString();
            //所属平台截图
            mApplyInfo.proof.proofsPath = mPlatformPicView.getPathList();
            //平台视频地址
            mApplyInfo.proof.videoPath = (String) mPlatformVideoView.getTag();
        } else {
            mApplyInfo.proof = null;
        }

        return mApplyInfo;
    }


    @Override
    public void onPictureAdd(@NotNull View view, int position) {
        // Records the requesting picker and slot before leaving the screen, since the result
        // arrives later in onActivityResult. Setting mSelectView to the picker means a card slot
        // recorded by an earlier pick cannot match.
        mAddPicturePos = position;
        mSelectView = mPictureSelectView = (PictureSelectView) view;
        if (view == mPlatformVideoView) {
            // 视频
            LoadMediaFileActivity.Companion.invoke(mActivity, true);
        } else {
            // 图片
            mSelectPath = Uri.fromFile(new File(FileHelper.getImagesDir() + System.currentTimeMillis() + ".jpg"));
            // This timestamped file under the images directory is the camera output target and
            // later also the crop destination.
            UIUtils.INSTANCE.showSystemPictureSelect(mActivity, mSelectPath);
        }
    }

    @Override
    public void onPictureDelete(@NotNull View view, @NotNull String s, int i) {
        ((PictureSelectView) view).delete(s);
        // For the video picker the stored path in the tag is cleared too, so getApplyInfo stops
        // sending a deleted video.
        if (view == mPlatformVideoView) {
            mPlatformVideoView.setTag(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000: 选图返回, 进入裁剪
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            // Defaults to the camera output file. A result whose action is not image capture
            // carries its own URI in getData, and that URI is used instead when present.
            Uri selectPath = mSelectPath;
            if (data != null && (data.getAction() == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction()))) {
                selectPath = data.getData();
                if (selectPath == null) {
                    selectPath = mSelectPath;
                }
            }


            // Crops from the picked source into mSelectPath, overwriting that file; UCrop returns
            // its result to mActivity under its own request code.
            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(ContextCompat.getColor(mActivity, R.color.black));
            options.setStatusBarColor(ContextCompat.getColor(mActivity, R.color.black));
            options.setCompressionQuality(90);
            options.setFreeStyleCropEnabled(true);
            UCrop.of(selectPath, mSelectPath).withOptions(options).start(mActivity);
        }
        // 69: 裁剪完成, 96: 裁剪出错
        if (resultCode == Activity.RESULT_OK && requestCode == 69) {
            if (data == null) {
                return;
            }
            if (mActivity == null) {
                return;
            }

            // Each early return leaves any previous image in place when the crop yields no output.
            Uri outputUri = UCrop.getOutput(data);
            if (outputUri == null) {
                return;
            }

            // Routing by view identity: a card side swaps its placeholder for a preview of the
            // crop, and any other cropped image goes to the recorded picker.
            if (mSelectView == mSelectCardFrontRl || mSelectView == mSelectCardFrontIv) {     //正面
                mFrontImgPath = outputUri.getPath();
                mSelectCardFrontRl.setVisibility(View.GONE);
                mSelectCardFrontIv.setVisibility(View.VISIBLE);
                ImageLoaderUtil.loadImage(mFrontImgPath, mSelectCardFrontIv);
            } else if (mSelectView == mSelectCardBehindRl || mSelectView == mSelectCardBehindIv) {    //反面
                mBackImgPath = outputUri.getPath();
                mSelectCardBehindRl.setVisibility(View.GONE);
                mSelectCardBehindIv.setVisibility(View.VISIBLE);
                ImageLoaderUtil.loadImage(mBackImgPath, mSelectCardBehindIv);
            } else {    //营业执照
                // The license picker is replaced at the tapped slot, while the platform picker
                // appends the new path.
                if (mPictureSelectView == mCompanyPicView) {
                    mPictureSelectView.replace(outputUri.getPath(), mAddPicturePos);
                } else {    //所属平台
                    mPictureSelectView.add(outputUri.getPath());
                }
            }
        } else if (resultCode == 96) {
            // Matches on the result code alone. The message falls back to the generic error string
            // when UCrop supplies no throwable, and when there is no data at all.
            if (data != null) {
                int defaultErrMsg = R.string.status_error;
                Throwable t = UCrop.getError(data);
                UIUtils.INSTANCE.showShortMessage(mActivity, t == null ? mActivity.getString(defaultErrMsg) : t.getMessage());
            } else {
                UIUtils.INSTANCE.showShortMessage(mActivity, R.string.status_error);
            }
        } else if (data != null && resultCode == Activity.RESULT_OK && requestCode == LoadMediaFileActivity.Companion.getREQUEST_LOCAL_FILE()) {
            {
                // The media picker returns a serialized MediaFile under the "media" extra; without
                // one, nothing changes.
                MediaFile mf = (MediaFile) data.getSerializableExtra("media");
                if (mf == null) {
                    return;
                }

                // The limit 60 * 1000 = 60000 treats duration as milliseconds, so a clip longer
                // than one minute is rejected with a message and the current video stays.
                if (mf.duration > 60 * 1000) {
                    UIUtils.INSTANCE.showShortMessage(mActivity,
                            getResources().getString(R.string.verify_other_pf_video_limit));
                    return;
                }

                // Slot 0 shows the video's thumbnail, while the tag holds the actual video path
                // that getApplyInfo reads.
                mPlatformVideoView.replace(mf.videoImgPath, 0);
                mPlatformVideoView.setTag(mf.path);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The third-platform group shows or hides the platform detail block straight from the new
        // id; other groups besides ip type fall through with no effect.
        if (radioGroup == mIpTypeRg) {
            switchIpType();
        } else if (radioGroup == mThirdPlatformRg) {
            if (i == R.id.rb_third_platform_yes) {
                findViewById(R.id.llayout_platform_info).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.llayout_platform_info).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The standard link opens the rules page in the shared web view. Each card-side click
        // records itself as mSelectView and a fresh target file before opening the picker, and
        // onActivityResult resolves both later.
        if (view == mStandardTv) {
            // 蓝V认证申请标准
            Message m = new Message();
            m.title = getResources().getString(R.string.s_vip_apply_standard_title);
            m.url = WaquAPI.getInstance().APPLY_VIP_STANDARD;
            m.refer = "vip_standard";
            CommonWebviewActivity.invoke(getContext(), m);
        } else if (view == mSelectCardFrontRl) {
            // 选择 正面
            mSelectView = mSelectCardFrontRl;
            // A new timestamped name for each pick keeps a crop from overwriting the file already
            // shown in the other card slot.
            mSelectPath = Uri.fromFile(new File(FileHelper.getImagesDir() + System.currentTimeMillis() + ".jpg"));
            UIUtils.INSTANCE.showSystemPictureSelect(mActivity, mSelectPath);
        } else if (view == mSelectCardFrontIv) {
            // 选择 正面
            mSelectView = mSelectCardFrontIv;
            mSelectPath = Uri.fromFile(new File(FileHelper.getImagesDir() + System.currentTimeMillis() + ".jpg"));
            UIUtils.INSTANCE.showSystemPictureSelect(mActivity, mSelectPath);
        } else if (view == mSelectCardBehindRl) {
            // 选择 反面
            mSelectView = mSelectCardBehindRl;
            mSelectPath = Uri.fromFile(new File(FileHelper.getImagesDir() + System.currentTimeMillis() + ".jpg"));
            UIUtils.INSTANCE.showSystemPictureSelect(mActivity, mSelectPath);
        } else if (view == mSelectCardBehindIv) {
            // 选择 反面
            mSelectView = mSelectCardBehindIv;
            mSelectPath = Uri.fromFile(new File(FileHelper.getImagesDir() + System.currentTimeMillis() + ".jpg"));
            UIUtils.INSTANCE.showSystemPictureSelect(mActivity, mSelectPath);
        }
    }
}
