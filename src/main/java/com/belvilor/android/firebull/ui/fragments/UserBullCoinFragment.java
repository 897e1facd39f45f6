/*
 * Runs the bull coin collection screen: a FireBullProductionView, a background image, an
 * operations banner and one-time guide overlays. Every resume reloads the diamond list and fetches
 * banner data through LoadInfoTask, and pause and resume stop and restart the animation and the
 * banner rolling. The two guides share a single ViewStub and are controlled by two boolean prefs
 * that default to true. The invite guide appears only after the collect guide has been dismissed,
 * either right after that dismissal or when the diamond view reports it is empty.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ProjectIntroContent;
import com.belvilor.android.firebull.ui.extendview.BannerView;
import com.belvilor.android.firebull.ui.extendview.FireBullProductionView;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Banner;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 火牛币收集界面
 */
public class UserBullCoinFragment extends BaseFragment implements FireBullProductionView.OnEmptyDiamondListener {

    /**
     * Read from the "rseq" argument in onCreate.
     */
    public long mRseq;
    public BannerView mOpBannerView;

    /**
     * Shared by both guides; a ViewStub can be inflated only once, so the stub and its inflated
     * view are kept here for reuse.
     */
    public ViewStub viewStub;

    public View guideView;

    public FireBullProductionView mFireDiamondView;

    public String info;

    /**
     * Stored in arguments, so the value survives fragment recreation.
     */
    public static UserBullCoinFragment getInstance(long rseq) {
        UserBullCoinFragment userVideoListFragment = new UserBullCoinFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("rseq", rseq);
        userVideoListFragment.setArguments(bundle);
        return userVideoListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes creation through getInstance, since otherwise getArguments is null.
        mRseq = getArguments().getLong("rseq");
    }

    @Override
    public boolean onBackPressed() {
        // When the diamond view's own back handling returns false, this returns false without
        // calling the base handling.
        if (mFireDiamondView != null && !mFireDiamondView.onBackPressed()) {
            return false;
        }
        return super.onBackPressed();
    }

    private void checkGuideCollectView() {
        if(PrefsUtil.getCommonBooleanPrefs("flag_guide_get_diamond", true)){
            viewStub = (ViewStub)mRootView.findViewById(R.id.vs_get_diamond_guide);
            guideView = viewStub.inflate();
            final ImageView ivDiamondGuide = (ImageView)guideView.findViewById(R.id.iv_diamond_guide);
            RelativeLayout rlDiamondGuide = (RelativeLayout) guideView.findViewById(R.id.rl_diamond_guide);
            // The guide area takes 70% of the screen height, e.g. 1920 px gives 1344 px.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(ScreenUtil.getScreenHeight(mActivity)*0.7));
            rlDiamondGuide.setLayoutParams(lp);
            rlDiamondGuide.setVisibility(View.VISIBLE);
            ivDiamondGuide.setOnClickListener(v -> {
                //关闭收集提示
                PrefsUtil.saveCommonBooleanPrefs("flag_guide_get_diamond", false);
                // The invite guide follows directly only while its flag is still true; otherwise
                // the whole overlay is hidden.
                if(mFireDiamondView != null && PrefsUtil.getCommonBooleanPrefs("flag_guide_invite_friend", true)) {
                    //展示邀请提示
                    checkGuideInviteView();
                } else {
                    // After inflation, setVisibility on the ViewStub is applied to the inflated
                    // view, so this hides the overlay.
                    viewStub.setVisibility(View.GONE);
                }
            });
        }
    }

    private void checkGuideInviteView() {
        //若收集提示还未关闭，则只展示收集提示；否则，展示邀请提示，不再展示收集提示
        if(PrefsUtil.getCommonBooleanPrefs("flag_guide_get_diamond", true)) {
            // The collect guide has priority and keeps this call from showing anything, including
            // when called from diamondEmpty.
            return;
        }
        if(PrefsUtil.getCommonBooleanPrefs("flag_guide_invite_friend", true)){
            if(viewStub == null) {
                viewStub = (ViewStub) mRootView.findViewById(R.id.vs_get_diamond_guide);
            }
            // Inflates only when the collect guide never did, avoiding a second inflate that
            // ViewStub rejects.
            if(guideView == null) {
                guideView = viewStub.inflate();
            }
            viewStub.setVisibility(View.VISIBLE);
            RelativeLayout rvlv = (RelativeLayout) guideView.findViewById(R.id.llayout_invite_friend);
            RelativeLayout rlDiamondGuide = (RelativeLayout) guideView.findViewById(R.id.rl_diamond_guide);
            // Hides the collect part inside the shared overlay so that only the invite part shows.
            rlDiamondGuide.setVisibility(View.GONE);
            rvlv.setVisibility(View.VISIBLE);
            rvlv.setOnClickListener(view -> {
                viewStub.setVisibility(View.GONE);
                //关闭提示
                PrefsUtil.saveCommonBooleanPrefs("flag_guide_invite_friend", false);
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_bull_coin;
    }

    @Override
    public void initView() {
        mFireDiamondView = (FireBullProductionView) mRootView.findViewById(R.id.v_fire_diamond);
        ImageView bgImage = (ImageView) mRootView.findViewById(R.id.iv_bg);
        // The listener makes diamondEmpty able to show the invite guide.
        mFireDiamondView.setOnEmptyDiamondListener(this);
        mOpBannerView = (BannerView)mRootView.findViewById(R.id.op_banner);
        ImageLoaderUtil.loadImage(R.mipmap.bg_firebull_diamond, bgImage);
        checkGuideCollectView();
    }

    @Override
    public void initData() {

    }

    @Override
    public String getFragmentRefer() {
        return "pmining";
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if(mFireDiamondView != null) {
            mFireDiamondView.pauseAnimator();
        }
        if(mOpBannerView != null) {
            // Rolling is stopped and started only after the banner has been shown.
            if(mOpBannerView.hasShown()){
                mOpBannerView.stopRoll();
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Data reloads on every resume, not only the first one.
        loadData();
        if(mFireDiamondView != null) {
            mFireDiamondView.startAnimator();
        }
        if(mOpBannerView != null) {
            if(mOpBannerView.hasShown()){
                mOpBannerView.startRoll();
            }
        }
    }

    private void loadData() {
        if(mFireDiamondView != null) {
            mFireDiamondView.loadDiamondList();
        }
        // A new request object is made per load, and it holds the fragment only weakly.
        new LoadInfoTask(this).start(ProjectIntroContent.class);
    }

    private void showBanner(List<Banner> ops) {
        // A null or empty list hides the banner.
        if (CommonUtil.isEmpty(ops)) {
            mOpBannerView.hideBanner();
        }else {
            mOpBannerView.setBannerList(ops);
        }
    }

    @Override
    public void diamondEmpty() {
        checkGuideInviteView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mFireDiamondView != null) {
            mFireDiamondView.releaseSound();
        }
    }

    /**
     * Fetches the banner data. Each callback returns early if the fragment is collected, has no
     * context, or its Activity is finishing.
     */
    private static class LoadInfoTask extends GsonRequestWrapper<ProjectIntroContent> {

        public WeakReference<UserBullCoinFragment> mOwner;

        private LoadInfoTask(UserBullCoinFragment f) {
            mOwner = new WeakReference<>(f);
        }

        @Override
        public String generalUrl() {
            ParamBuilder paramBuilder = new ParamBuilder();
            return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().GET_CONSULTANTS_LIST_URL);
        }

        @Override
        public void onSuccess(ProjectIntroContent projectConsultantsContent) {
            UserBullCoinFragment f = mOwner.get();
            // Casts the context to Activity, so the fragment must be hosted by an Activity.
            if (f == null || f.getContext() == null || ((Activity) f.getContext()).isFinishing()) {
                return;
            }
            // Hidden when the content is null or both lists are empty. If advisers is non-empty
            // and op is empty, the empty op list reaches showBanner, which also hides the banner.
            if (projectConsultantsContent == null || (CommonUtil.isEmpty(projectConsultantsContent.advisers) && CommonUtil.isEmpty(projectConsultantsContent.op))) {
                f.showBanner(null);
            } else {
                if (!CommonUtil.isEmpty(projectConsultantsContent.op)) {
                    // Only the first banner's heightRatio is reset to 0 before display.
                    projectConsultantsContent.op.get(0).heightRatio = 0f;
                }
                f.showBanner(projectConsultantsContent.op);
            }
        }

        @Override
        public void onError(int resultCode, VolleyError error) {
            UserBullCoinFragment f = mOwner.get();
            if (f == null || f.getContext() == null || ((Activity) f.getContext()).isFinishing()) {
                return;
            }
            f.showBanner(null);
        }

        @Override
        public void onAuthFailure(int errorCode) {
            UserBullCoinFragment f = mOwner.get();
            if (f == null || f.getContext() == null || ((Activity) f.getContext()).isFinishing()) {
                return;
            }
            // Only a 403 logs out, with this fragment's refer "pmining"; other codes are ignored.
            if (errorCode == 403) {
                BullApplication.getInstance().logout(f.getFragmentRefer());
            }
        }
    }
}
