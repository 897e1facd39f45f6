/*
 * Lets the user apply for one of four verification types, each a fragment in a pager under a row
 * of tab layouts. onCreate starts LoadApplyInfoTask; on success the response is kept in mContent
 * and the pager is built, and a pending application with status 0 locks the pager to that
 * application's type. submitApply queues the application's local images and video with
 * UploadLiveControler and routes upload results to MHandler. MHandler copies each returned path
 * into mUploadApplyInfo, and when an item flagged isLast arrives it posts ApplyTask with the
 * filled-in info as JSON.
 */
package com.belvilor.android.firebull.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.EventHandler;
import com.belvilor.android.firebull.components.WeakHandler;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ApplyVipContent;
import com.belvilor.android.firebull.live.txy.view.LiveExistDialog;
import com.belvilor.android.firebull.model.ApplyInfo;
import com.belvilor.android.firebull.snap.UploadSnapHelper;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.ui.adapter.TabPagerAdapter;
import com.belvilor.android.firebull.ui.dialog.MProgressDialog;
import com.belvilor.android.firebull.ui.fragments.BaseFragment;
import com.belvilor.android.firebull.ui.fragments.TalentWebViewFragment;
import com.belvilor.android.firebull.ui.fragments.VipBlueAuthFragment;
import com.belvilor.android.firebull.ui.fragments.VipOriginalAuthFragment;
import com.belvilor.android.firebull.ui.fragments.VipYellowAuthFragment;
import com.belvilor.android.firebull.ui.widget.CustomViewPager;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.firebull.upload.controler.UploadLiveControler;
import com.belvilor.android.firebull.upload.model.UploadLiveData;
import com.belvilor.android.firebull.upload.service.UploadHelper;
import com.belvilor.android.firebull.utils.PermissionUtil;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 用户VIP认证.专家申请/原创视频认证
 */
public class ApplyForVipActivity extends BaseTitleBarActivity implements View.OnClickListener, LoadStatusView.OnLoadErrorListener, EventHandler.OnEventChangeListener {

    /**
     * Driven through the setStatus codes used in showLoadStatus, loadComplete and loadError; its
     * retry callbacks arrive in onError and onEmptyError.
     */
    public LoadStatusView mStatusView;
    /**
     * Tab rows; mVipInfoLayout contains them and is made visible only once showApplyView runs.
     */
    public LinearLayout mVipInfoLayout, mVipOriginalLayout, mVipTalentLayout, mVipYellowLayout, mVipBluelLayout;
    public CustomViewPager mViewPager;
    public TabPagerAdapter mAdapter;
    /**
     * Each constant is both the pager page index and the index in the adapter's fragment list, so
     * showApplyView must insert the fragments in this order.
     */
    public static final int POS_VIP_TALENT_AUTH = 0, POS_VIP_ORIGINAL_AUTH = 1, POS_VIP_YELLOW_AUTH = 2, POS_VIP_BLUE_AUTH = 3;
    public ApplyVipContent mContent;
    /**
     * Index of the selected page; it starts at POS_VIP_TALENT_AUTH. getRefer and onActivityResult
     * read it to find the visible fragment.
     */
    public int mCurrentIndex = 0;
    /**
     * Handler message code that opens the upload progress dialog; it is negative, so it cannot
     * clash with the upload codes 134 and 135 handled in the same switch.
     */
    public static final int SHOW_UPLOAD_PIC_DIALOG = -1;
    /**
     * Upload progress dialog; MHandler dismisses it when the last item finishes or when an upload
     * fails.
     */
    public ProgressDialog mEditDialog;

    /**
     * Created lazily by submitApply and reused by later submissions.
     */
    public MHandler mHandler;

    /**
     * Application currently being uploaded; MHandler writes each uploaded path into it and then
     * posts it.
     */
    public ApplyInfo mUploadApplyInfo;

    /**
     * Holds the activity only weakly, so a message that arrives after the activity is gone is
     * dropped by the null and isFinishing check instead of touching dead views.
     */
    private static class MHandler extends WeakHandler<ApplyForVipActivity> {

        private MHandler(ApplyForVipActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ApplyForVipActivity activity = getOwner();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case SHOW_UPLOAD_PIC_DIALOG:
                    if (!activity.isFinishing()) {
                        activity.mEditDialog = MProgressDialog.dialog(activity, R.string.user_update_progress);
                    }
                    break;
                // Upload result: the bundle carries an UploadLiveData under "upload_live_path",
                // and its data field says which part of the application the returned path belongs
                // to.
                case 135:
                    //认证上传
                    ApplyInfo info = activity.mUploadApplyInfo;
                    Bundle data = msg.getData();
                    UploadLiveData result = (UploadLiveData) data.getSerializable("upload_live_path");
                    // Example: with identity images only and no proof, two results arrive. The
                    // front path goes to identity.frontImg, then the back path goes to
                    // identity.backImg and, being flagged isLast, triggers ApplyTask.
                    if (result != null) {
                        if (result.data == UploadLiveData.UPLOAD_PLATFORM) {
                            // proof.proofs was created or cleared in submitApply before the upload
                            // started, so it exists when proof images come back.
                            info.proof.proofs.add(result.path);
                        } else if (result.data == UploadLiveData.UPLOAD_SFZ_BACK) {
                            info.identity.backImg = result.path;
                        } else if (result.data == UploadLiveData.UPLOAD_SFZ_FRONT) {
                            info.identity.frontImg =result.path;
                        } else if (result.data == UploadLiveData.UPLOAD_ZHIZHAO) {
                            info.ip.license =result.path;
                        } else if (UploadLiveData.UPLOAD_PLATFORM_VIDEO == result.data) {
                            // proof.videos is created in submitApply only when videoPath is set,
                            // which is also the only case in which a video is queued.
                            info.proof.videos.add(result.path);
                        } else {
                            //出现异常状况
                            if (activity.mEditDialog != null && !activity.isFinishing()) {
                                activity.mEditDialog.dismiss();
                            }
                            UIUtils.INSTANCE.showShortMessage(activity.mViewPager, R.string.load_data_error);
                            // Returns before the isLast check, so an unrecognised result never
                            // submits the application.
                            return;
                        }
                        // Only items flagged isLast in submitApply reach this branch; the progress
                        // dialog closes before ApplyTask shows its own.
                        if (result.isLast) {
                            if (activity.mEditDialog != null && !activity.isFinishing()) {
                                activity.mEditDialog.dismiss();
                            }
                            //最后一项上传完成，提交申请
                            new ApplyTask(activity, info).post();
                        }
                    } else {
                        //出现异常状况
                        if (activity.mEditDialog != null && !activity.isFinishing()) {
                            activity.mEditDialog.dismiss();
                        }
                        UIUtils.INSTANCE.showShortMessage(activity.mViewPager, R.string.load_data_error);
                    }
                    break;
                // Upload failure: closes the progress dialog and shows the failure text; nothing
                // is posted.
                case 134:
                    if (activity.mEditDialog != null && !activity.isFinishing()) {
                        activity.mEditDialog.dismiss();
                    }
                    UIUtils.INSTANCE.showShortMessage(activity.mViewPager, R.string.user_update_upload_fail);
                    break;
            }
        }
    }

    /**
     * Fetches the user's existing verification data. Each callback resolves the activity from the
     * weak reference and does nothing once the activity is gone or finishing.
     */
    private static class LoadApplyInfoTask extends GsonRequestWrapper<ApplyVipContent> {
        public WeakReference<ApplyForVipActivity> mOwner;

        private LoadApplyInfoTask(ApplyForVipActivity activity) {
            mOwner = new WeakReference<>(activity);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            ApplyForVipActivity activity = mOwner.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // During the first load the fragment list is still empty, so getRefer falls back to
            // "pauth_original" here.
            activity.showLoadStatus();
        }

        @Override
        public void onSuccess(ApplyVipContent response) {
            ApplyForVipActivity activity = mOwner.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // A response that arrives but is not flagged success is handled the same way as a
            // network error.
            if (response != null && response.success) {
                activity.loadComplete();
                // mContent has to be set before showApplyView, which reads the application's
                // status and type from it.
                activity.mContent = response;
                activity.showApplyView();
            } else {
                // After an error, the status view's retry calls onError or onEmptyError, and each
                // of those starts a fresh task.
                activity.loadError();
            }
        }

        @Override
        public void onError(int errorNo, VolleyError volleyError) {
            ApplyForVipActivity activity = mOwner.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.loadError();
        }

        @Override
        public void onAuthFailure(int errorNo) {
            ApplyForVipActivity activity = mOwner.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.loadError();
        }

        @Override
        public String generalUrl() {
            // GET request whose query comes from ParamBuilder's default parameter list.
            return WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().GET_APPLY_VIP_INFO);
        }
    }

    /**
     * Posts the completed application. mDialog is created in onPreExecute and dismissed in each
     * result callback.
     */
    private static class ApplyTask extends GsonRequestWrapper<ApplyVipContent> {

        public ApplyInfo mApplyInfo;
        public WeakReference<ApplyForVipActivity> mWeak;
        public ProgressDialog mDialog;

        private ApplyTask(ApplyForVipActivity activity, ApplyInfo info) {
            mWeak = new WeakReference<>(activity);
            mApplyInfo = info;
        }

        @Override
        public void onSuccess(ApplyVipContent response) {
            ApplyForVipActivity activity = mWeak.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            mDialog.dismiss();
            // On success a toast is shown and the activity closes; otherwise the server's msg is
            // shown when it is non-empty, else the generic verify_fail text.
            if (response != null && response.success) {
                UIUtils.INSTANCE.showShortMessage(activity, activity.getString(R.string.verify_success));
                activity.finish();
            } else {
                String hint = activity.getString(R.string.verify_fail);
                if (response != null && !StringUtil.isNull(response.msg)) {
                    hint = response.msg;
                }
                UIUtils.INSTANCE.showShortMessage(activity, hint);
            }
        }

        @Override
        public void onError(int errorNo, VolleyError volleyError) {
            ApplyForVipActivity activity = mWeak.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            mDialog.dismiss();
            UIUtils.INSTANCE.showShortMessage(activity, activity.getString(R.string.verify_fail));
        }

        @Override
        public void onAuthFailure(int errorNo) {
            ApplyForVipActivity activity = mWeak.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            mDialog.dismiss();
            UIUtils.INSTANCE.showShortMessage(activity, activity.getString(R.string.verify_fail));
        }

        @Override
        public void onPreExecute() {
            ApplyForVipActivity activity = mWeak.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            mDialog = MProgressDialog.dialog(activity, R.string.verify_submit);
        }

        @Override
        public ArrayMap<String, String> getPostParams() {
            ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
            // The whole ApplyInfo, including the server paths MHandler filled in, is sent as one
            // JSON string under "application".
            params.put("application", JsonUtil.toJson(mApplyInfo));
            return params;
        }

        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().APPLY_VIP;
        }

        /**
         * Called from MHandler once the result of an item flagged isLast arrives.
         */
        public void post() {
            start(1, ApplyVipContent.class);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_apply_vip);
        // initView must run before registerListener, which sets listeners on the views that
        // initView binds.
        initView();
        registerListener();
        new LoadApplyInfoTask(this).start(ApplyVipContent.class);
        // Paired with the unregister in onDestroy, so events stop reaching a destroyed activity.
        EventHandler.INSTANCE.regist(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHandler.INSTANCE.unRegist(this);
    }

    @Override
    public String getRefer() {

        // The refer comes from the visible fragment, so it changes as the user switches tabs.
        BaseFragment fragment = getFragment(mCurrentIndex);

        if (fragment != null) {
            return fragment.getFragmentRefer();
        } else {
            return "pauth_original";
        }
    }

    private void initView() {
        initTitleBar(1).setTitle(getString(R.string.s_vip_auth_title)).setWhiteStyle();
        mVipInfoLayout = (LinearLayout) findViewById(R.id.ll_vip_info);
        mVipOriginalLayout = (LinearLayout) findViewById(R.id.ll_vip_original_tab);
        mVipTalentLayout = (LinearLayout) findViewById(R.id.ll_vip_talent_tab);
        mVipYellowLayout = (LinearLayout) findViewById(R.id.ll_vip_yellow_tab);
        mVipBluelLayout = (LinearLayout) findViewById(R.id.ll_vip_blue_tab);
        mViewPager = (CustomViewPager) findViewById(R.id.v_view_pager);
        mStatusView = (LoadStatusView) findViewById(R.id.v_load_status);
        mAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // Asks for the camera permission as soon as the screen opens, before any tab is shown.
        new PermissionUtil(this).requestPermissions(Manifest.permission.CAMERA);
        // Highlights the talent tab, since mCurrentIndex is still 0 at this point.
        updateTabView();
    }

    public static void invoke(Activity context) {
        Intent intent = new Intent(context, ApplyForVipActivity.class);
        context.startActivity(intent);
    }

    private void registerListener() {
        mVipOriginalLayout.setOnClickListener(this);
        mVipTalentLayout.setOnClickListener(this);
        mVipYellowLayout.setOnClickListener(this);
        mVipBluelLayout.setOnClickListener(this);
        mStatusView.setLoadErrorListener(this);
    }

    /**
     * 页面加载数据中...
     */
    private void showLoadStatus() {
        mStatusView.setStatus(0, getRefer());
    }

    private void loadError() {
        mStatusView.setStatus(4, getRefer());
    }

    private void loadComplete() {
        mStatusView.setStatus(3, getRefer());
    }

    private void showApplyView() {
        mVipInfoLayout.setVisibility(View.VISIBLE);
        // Insert order fixes the page order as talent, original, yellow, blue, which matches the
        // POS constants.
        mAdapter.getFragmentList().add(POS_VIP_TALENT_AUTH, TalentWebViewFragment.getInstance());
        mAdapter.getFragmentList().add(POS_VIP_ORIGINAL_AUTH, VipOriginalAuthFragment.getInstance());
        mAdapter.getFragmentList().add(POS_VIP_YELLOW_AUTH, VipYellowAuthFragment.getInstance());
        mAdapter.getFragmentList().add(POS_VIP_BLUE_AUTH, VipBlueAuthFragment.getInstance());
        //如果正在审核中,不允许切换tab
        if (mContent != null && mContent.application != null) {
            ApplyInfo info = mContent.application;
            // Example: status 0 with type 2 sets mCurrentIndex to 2 and locks swiping, so the
            // pager opens on the yellow page; a type outside 1 to 3 keeps the talent page but
            // still locks it.
            if (info.status == 0) {
                mViewPager.setForbidScroll(true);
                switch (info.type) {
                    case 1:
                        mCurrentIndex = POS_VIP_ORIGINAL_AUTH;
                        break;
                    case 2:
                        mCurrentIndex = POS_VIP_YELLOW_AUTH;
                        break;
                    case 3:
                        mCurrentIndex = POS_VIP_BLUE_AUTH;
                        break;
                }
            }
        }
        // The adapter is set only after the fragment list is filled, and setCurrentItem follows so
        // the chosen page is shown.
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mCurrentIndex);
        // The listener is added after setCurrentItem, so the initial page does not go through its
        // pause and resume calls; updateTabView below highlights that page instead.
        mViewPager.addOnPageChangeListener(new TabPageChangeListener());
        updateTabView();
    }

    private class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Read before mCurrentIndex is overwritten, so the page being left gets
            // onFragmentPause and the new page gets onFragmentResume.
            BaseFragment previousFragment = getFragment(mCurrentIndex);
            if (previousFragment != null) {
                previousFragment.onFragmentPause();
            }
            mCurrentIndex = position;
            BaseFragment currentFragment = getFragment(mCurrentIndex);
            if (currentFragment != null) {
                currentFragment.onFragmentResume();
            }
            updateTabView();
        }
    }

    /**
     * Returns null when the list is empty or position is at or past its end, as it is before
     * showApplyView has filled the list.
     */
    private BaseFragment getFragment(int position) {
        BaseFragment fragment = null;
        List<BaseFragment> fragments = mAdapter.getFragmentList();
        if (!CommonUtil.isEmpty(fragments) && position < fragments.size()) {
            fragment = fragments.get(position);
        }
        return fragment;
    }

    /**
     * Highlights exactly one tab for indexes 0 to 3; any other index leaves all backgrounds
     * unchanged.
     */
    private void updateTabView() {
        if (mCurrentIndex == POS_VIP_ORIGINAL_AUTH) {
            updateView(true, mVipOriginalLayout);
            updateView(false, mVipYellowLayout);
            updateView(false, mVipBluelLayout);
            updateView(false, mVipTalentLayout);
        } else if (mCurrentIndex == POS_VIP_YELLOW_AUTH) {
            updateView(false, mVipOriginalLayout);
            updateView(true, mVipYellowLayout);
            updateView(false, mVipBluelLayout);
            updateView(false, mVipTalentLayout);
        } else if (mCurrentIndex == POS_VIP_BLUE_AUTH) {
            updateView(false, mVipOriginalLayout);
            updateView(false, mVipYellowLayout);
            updateView(true, mVipBluelLayout);
            updateView(false, mVipTalentLayout);
        } else if (mCurrentIndex == POS_VIP_TALENT_AUTH) {
            updateView(false, mVipOriginalLayout);
            updateView(false, mVipYellowLayout);
            updateView(false, mVipBluelLayout);
            updateView(true, mVipTalentLayout);
        }
    }

    private void updateView(boolean selected, LinearLayout layout) {
        if (selected) {
            layout.setBackgroundColor(this.getResources().getColor(R.color.color_1aff8114));
        } else {
            layout.setBackgroundColor(this.getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onClick(View v) {
        // Matches the swipe lock set in showApplyView, so a pending application cannot change tab
        // by tapping either.
        if (mContent != null && mContent.application != null && mContent.application.status == 0) {
            //已经提交审核的，无法更改
            return;
        }
        // When the page actually changes, TabPageChangeListener updates mCurrentIndex and the
        // highlight.
        if (v == mVipOriginalLayout) {
            mViewPager.setCurrentItem(POS_VIP_ORIGINAL_AUTH);
        } else if (v == mVipYellowLayout) {
            mViewPager.setCurrentItem(POS_VIP_YELLOW_AUTH);
        } else if (v == mVipBluelLayout) {
            mViewPager.setCurrentItem(POS_VIP_BLUE_AUTH);
        } else if (v == mVipTalentLayout) {
            mViewPager.setCurrentItem(POS_VIP_TALENT_AUTH);
        }
    }

    @Override
    public void onError() {
        // Retry from the status view simply reloads the data; onEmptyError below does the same.
        new LoadApplyInfoTask(this).start(ApplyVipContent.class);
    }

    @Override
    public void onEmptyError() {
        new LoadApplyInfoTask(this).start(ApplyVipContent.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the visible fragment; the other pages never receive them.
        Fragment f = getFragment(mCurrentIndex);
        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    public ApplyVipContent getApplyVipContent() {
        return mContent;
    }

    public LiveExistDialog mPayDialog;

    //展示充值对话框
    public void showRechargeDialog() {
        // A single dialog is reused; if it is already showing, it is dismissed before being shown
        // again with the texts below.
        if (mPayDialog == null) {
            mPayDialog = new LiveExistDialog(this);
        } else if (mPayDialog.isShowing()) {
            mPayDialog.dismiss();
        }

        // Logged once each time the dialog is shown.
        Analytics.getInstance().event("chipps", "refer:recharge_dia_mic");
        mPayDialog.showDialog(-1, getString(R.string.s_buy_ticket_tip), getString(R.string.app_recharge), getString(R.string.s_not_recharge), new LiveExistDialog.LiveDialogListener() {
            @Override
            public void cancleListener() {
                if (!isFinishing()) {
                    mPayDialog.dismiss();
                }
            }

            @Override
            public void posListener() {
                if (!isFinishing()) {
                    mPayDialog.dismiss();
                }
                // PayActivity opens after the dismiss, and the analytics event then records the
                // recharge tap.
                PayActivity.invoke(ApplyForVipActivity.this);
                Analytics.getInstance().event("btncli", "refer:recharge_dia_mic", "type:recharge");
            }
        });
    }

    /**
     * Items are queued in this order: identity front and back, the studio license, the proof
     * video, then each proof image. The isLast flag marks where MHandler submits: the back image
     * when there is no proof, the license whenever ownerType is "studio", and the final proof
     * image.
     */
    public void submitApply(ApplyInfo info) {
        if (mHandler == null) {
            mHandler = new MHandler(this);
        }
        // Stored before any upload starts, because MHandler reads it as results come in.
        mUploadApplyInfo = info;
        // The dialog is shown through a handler message rather than being opened directly here.
        mHandler.sendEmptyMessage(SHOW_UPLOAD_PIC_DIALOG);
        //暂停上传任务
        UploadSnapHelper.INSTANCE.stopUpload();

        if (info.identity != null) {
            UploadLiveData data = new UploadLiveData();
            // pos takes the controller list's size at the moment before this item is added.
            data.pos = UploadLiveControler.getInstance().list.size();
            data.path = info.identity.frontImgPath;
            data.type = UploadLiveData.UPLOAD_OTHER;
            data.data = UploadLiveData.UPLOAD_SFZ_FRONT;
            UploadLiveControler.getInstance().addContent(data);

            data = new UploadLiveData();
            data.pos = UploadLiveControler.getInstance().list.size();
            data.path = info.identity.backImgPath;
            data.type = UploadLiveData.UPLOAD_OTHER;
            data.data = UploadLiveData.UPLOAD_SFZ_BACK;
            UploadLiveControler.getInstance().addContent(data);

            if (info.proof == null) {
                //标记为最后一张上传的图片
                data.isLast = true;
            }
        }
        // Only a "studio" owner uploads a license image.
        if (info.ip != null && info.ip.ownerType.equals("studio")) {
            UploadLiveData data = new UploadLiveData();
            data.pos = UploadLiveControler.getInstance().list.size();
            data.path = info.ip.licensePath;
            data.type = UploadLiveData.UPLOAD_OTHER;
            data.data = UploadLiveData.UPLOAD_ZHIZHAO;
            data.isLast = true;
            UploadLiveControler.getInstance().addContent(data);
        }

        if (info.proof != null) {
            if (StringUtil.isNotNull(info.proof.videoPath)) {
                // The list is created only when there is a video to upload, and MHandler appends
                // the uploaded video path to it.
                info.proof.videos = new ArrayList<>();
                UploadLiveData data = new UploadLiveData();
                data.pos = UploadLiveControler.getInstance().list.size();
                data.path = info.proof.videoPath;
                data.type = UploadLiveData.UPLOAD_SNAP;
                data.data = UploadLiveData.UPLOAD_PLATFORM_VIDEO;
                UploadLiveControler.getInstance().addContent(data);
            }

            // An existing list is cleared rather than kept, so a repeated submission does not
            // carry paths from an earlier one.
            if (info.proof.proofs == null) {
                info.proof.proofs = new ArrayList<>(info.proof.proofsPath.size());
            } else {
                info.proof.proofs.clear();
            }
            for (int i = 0; i < info.proof.proofsPath.size(); i++) {
                UploadLiveData data = new UploadLiveData();
                // Unlike the items above, pos here is the index within proofsPath. Example: three
                // proof paths get pos 0, 1 and 2, and only pos 2 is flagged isLast.
                data.pos = i;
                data.path = info.proof.proofsPath.get(i);
                data.type = UploadLiveData.UPLOAD_OTHER;
                data.data = UploadLiveData.UPLOAD_PLATFORM;
                if (i == info.proof.proofsPath.size() - 1) {
                    data.isLast = true;
                }
                UploadLiveControler.getInstance().addContent(data);
            }
        }
        // The handler is attached before startUpload, so every result from this run reaches
        // MHandler.
        UploadLiveControler.getInstance().setHandler(mHandler);
        UploadHelper.getInstance().startUpload();
    }

    @Override
    public void onEventChange(@NotNull EventHandler.Event event) {
        // Copies the session user's current ticket count into mContent; before the first
        // successful load there is nothing to update.
        switch (event.getWhat()) {
            case 1011:
                if (mContent != null) {
                    //充值成功后，最新的门票数量重新获取
                    mContent.remainFT = Session.getInstance().getCurUserInfo().ticketCount;
                }
                break;
            default:
                break;
        }
    }
}
