/*
 * Home video tab that hosts two HomeHotVideoFragment children, a "like" feed and a "hot" feed,
 * each in its own FrameLayout. Which container is VISIBLE is the only state deciding the current
 * child. Tapping a title swaps the containers, restyles the titles, loads the newly shown child,
 * and resumes it while pausing the other. Refresh, pause, resume, refer and video queries are
 * forwarded to the current child. A saved "flag_attention_subscribes" counter drives a tip beside
 * the like title and is reset when that tab is opened.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.model.CoinVideo;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.SearchActivity;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

/**
 * 视频主Fragment
 */
public class TabVideoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the arguments and handed to both children when they are created.
     */
    public long mRseq;

    private TextView mLikeTitleTv;
    private TextView mLikeTipTv;
    private TextView mHotVideoTitleTv;
    private ImageView mSearchIv;
    private FrameLayout mLikeContainer;
    private FrameLayout mHotContainer;

    public String info;
    private HomeHotVideoFragment mLikeFragment;

    private HomeHotVideoFragment mHotFragment;

    /**
     * Passed to HomeHotVideoFragment.getInstance to select which feed a child shows.
     */
    public static final int TYPE_LIKE = 1;
    public static final int TYPE_HOT = 2;
    public static TabVideoFragment getInstance(long rseq){
        TabVideoFragment videoListFragment = new TabVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("rseq", rseq);
        videoListFragment.setArguments(bundle);
        return videoListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mRseq stays 0.
        if(getArguments() != null){
            mRseq = getArguments().getLong("rseq");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_tab_home_fragment;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        mLikeTitleTv = (TextView) mRootView.findViewById(R.id.tv_attention_tab);
        mLikeTipTv = (TextView) mRootView.findViewById(R.id.tv_attention_tip);
        mHotVideoTitleTv = (TextView) mRootView.findViewById(R.id.tv_hot_tab);
        mSearchIv = (ImageView) mRootView.findViewById(R.id.iv_search);
        mLikeContainer = (FrameLayout) mRootView.findViewById(R.id.flayout_like_video);
        mHotContainer = (FrameLayout) mRootView.findViewById(R.id.flayout_hot_video);

        if(getChildFragmentManager() != null){
            FragmentTransaction fxn = getChildFragmentManager().beginTransaction();
            // Children already restored by the child fragment manager are reused. Only missing
            // ones are added, so recreation does not stack duplicate fragments in a container.
            mLikeFragment = (HomeHotVideoFragment) getChildFragmentManager().findFragmentById(R.id.flayout_like_video);
            mHotFragment = (HomeHotVideoFragment) getChildFragmentManager().findFragmentById(R.id.flayout_hot_video);
            if (mLikeFragment == null) {
                mLikeFragment = HomeHotVideoFragment.getInstance(mRseq, TYPE_LIKE);
                fxn.add(R.id.flayout_like_video, mLikeFragment);
            }
            if (mHotFragment == null) {
                mHotFragment = HomeHotVideoFragment.getInstance(mRseq, TYPE_HOT);
                fxn.add(R.id.flayout_hot_video, mHotFragment);
            }
            // commit can throw IllegalStateException once state is saved. Here the exception is
            // logged and view setup continues.
            try {
                fxn.commit();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        // The initial title styles and tip follow whichever container the layout makes visible.
        updateTabStatus();
        updateLikeTip();

        mHotVideoTitleTv.setOnClickListener(this);
        mSearchIv.setOnClickListener(this);
        mLikeTitleTv.setOnClickListener(this);
    }

    public void updateLikeTip() {
        // The tip shows only while the hot tab is visible and the counter is positive. For
        // example, a counter of 3 on the hot tab shows it; any value on the like tab hides it.
        if(mHotContainer.getVisibility() == View.VISIBLE) {
            if (PrefsUtil.getCommonIntPrefs("flag_attention_subscribes", 0) > 0) {
                mLikeTipTv.setVisibility(View.VISIBLE);
            } else{
                mLikeTipTv.setVisibility(View.GONE);
            }

        } else {
            mLikeTipTv.setVisibility(View.GONE);
        }
    }

    private void updateTabStatus(){
        // The visible container's title gets the selected style and the other gets the normal
        // style.
        if(mLikeContainer.getVisibility() == View.VISIBLE){
            mHotVideoTitleTv.setTextAppearance(mActivity, R.style.top_title_nor);
            mLikeTitleTv.setTextAppearance(mActivity, R.style.top_title_sel);
        } else {
            mHotVideoTitleTv.setTextAppearance(mActivity, R.style.top_title_sel);
            mLikeTitleTv.setTextAppearance(mActivity, R.style.top_title_nor);
        }
    }

    public void refreshData() {
        if(getCurrentFragment() != null){
            getCurrentFragment().onRefresh();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mLikeTitleTv) {
            // The branch runs only when the like container is hidden, so tapping the already
            // active tab does nothing.
            if (mLikeContainer.getVisibility() == View.GONE) {
                mLikeContainer.setVisibility(View.VISIBLE);
                mHotContainer.setVisibility(View.GONE);
                updateTabStatus();
                // Pending subscriptions force a full refresh and clear the counter. updateLikeTip
                // then hides the tip because the hot container is now GONE. With no pending
                // subscriptions, only the first load is requested.
                if (PrefsUtil.getCommonIntPrefs("flag_attention_subscribes", 0) > 0) {
                    PrefsUtil.saveCommonIntPrefs("flag_attention_subscribes", 0);
                    mLikeFragment.refreshData();
                    updateLikeTip();
                } else {
                    mLikeFragment.loadDataFirst();
                }
                // The child being shown is resumed and the one being hidden is paused, keeping
                // playback on the visible feed only.
                mLikeFragment.onFragmentResume();
                mHotFragment.onFragmentPause();
                if(mActivity instanceof MainActivity){
                    ((MainActivity) mActivity).updateVerticalIndex();
                }
            }
        } else if (view == mHotVideoTitleTv) {
            if (mHotContainer.getVisibility() == View.GONE) {
                mLikeContainer.setVisibility(View.GONE);
                mHotContainer.setVisibility(View.VISIBLE);
                updateTabStatus();
                // Unlike the like tab, the hot tab never forces a refresh on switching and only
                // asks for its first load.
                mHotFragment.loadDataFirst();
                mHotFragment.onFragmentResume();
                mLikeFragment.onFragmentPause();
                if(mActivity instanceof MainActivity){
                    ((MainActivity) mActivity).updateVerticalIndex();
                }
            }
        } else if (view == mSearchIv) {
            SearchActivity.invoke(mActivity);
        }
    }

    public void onFragmentResume() {
        if(getCurrentFragment() != null){
            getCurrentFragment().onFragmentResume();
        }
    }

    public void onFragmentPause() {
        super.onFragmentPause();
        if(getCurrentFragment() != null){
            getCurrentFragment().onFragmentPause();
        }
    }

    @Override
    public String getFragmentRefer() {
        // Falls back to "phome" when no current child exists.
        return getCurrentFragment() != null ? getCurrentFragment().getFragmentRefer() : "phome";
    }

    /**
     * Dereferences the current child directly, so callers need the children to exist, i.e.
     * initView must have run.
     */
    public CoinVideo getCurVideo() {
        return getCurrentFragment().getCurVideo();
    }

    /**
     * Returns 0f when there is no current child.
     */
    public float getGiftY() {
        return getCurrentFragment() != null ? getCurrentFragment().getGiftY() : 0f;
    }

    /**
     * Requires initView, since it reads the container visibility. Any state other than the like
     * container being VISIBLE, including both hidden, yields the hot child.
     */
    private HomeHotVideoFragment getCurrentFragment(){
        return mLikeContainer.getVisibility() == View.VISIBLE ? mLikeFragment : mHotFragment;
    }
}
