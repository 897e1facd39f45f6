/*
 * Shows one user's profile: header fields, follow, report and live-room actions, and a tab pager
 * of four video lists. The host calls updateUserData to show a user or resetData to clear the
 * screen. Both snap the app bar back open and rebuild the pager and header through
 * initViewPagerAndHeader, which calls updateHeaderAndTitle. When a reload is requested,
 * UserInfoTask fetches fresh data, and loadUserInfoSuccess re-renders only if the same uid is
 * still shown. mShowUserInfo is shared by the click handlers, the follow-event listener and
 * ReportTask, and initView must run first because every update method writes to views it assigns.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.EventHandler;
import com.belvilor.android.firebull.components.UserFollower;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.LiveUserInfoContent;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.firebull.live.txy.LiveUtil;
import com.belvilor.android.firebull.live.txy.invite_live.task.LiveInfoTask;
import com.belvilor.android.firebull.task.UserInfoTask;
import com.belvilor.android.firebull.ui.FollowingFollowerActivity;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.PlayVideoActivity;
import com.belvilor.android.firebull.ui.RecommendWindowActivity;
import com.belvilor.android.firebull.ui.UserHeaderDetailActivity;
import com.belvilor.android.firebull.ui.adapter.TabPagerAdapter;
import com.belvilor.android.firebull.ui.widget.CircleImageView;
import com.belvilor.android.firebull.utils.DateHelper;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Acts as its own click, app-bar offset, global event and user-info listener, so every callback
 * reads and writes the same mShowUserInfo and view fields.
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener, EventHandler.OnEventChangeListener, UserInfoTask.LoadUserInfoListener {

    /**
     * Keys passed to UserVideoListFragment.getInstance to pick each tab's list; the pager order is
     * publish, like, vote, share.
     */
    public static final String TYPE_LIKE = "type_like";
    public static final String TYPE_PUBLISH = "type_publish";
    public static final String TYPE_SEARCH = "type_search";
    public static final String TYPE_VOTE = "type_vote";
    public static final String TYPE_SHARE = "type_share";

    public CircleImageView mUserPic;
    public ImageButton mBackBtn;
    public ImageButton mReportIb;

    public TextView mTitleView;
    public TextView mUserNickNameTv;
    public ImageView mVipStatusIv;
    public TextView mUserRoomIdTv;
    public TextView mUserIntroTv;
    public TextView mUserLikeCountTv;
    public TextView mUserFansCountTv;
    public TextView mUserPraiseCountTv;
    public TextView mUserPraiseTv;
    public TextView mUserRewardCountTv;
    public TextView mUserRewardTv;
    public TextView mLikeTv;

    public TextView mAgeGenderTv;
    public TextView mCityTv;

    public AppBarLayout mAppBarLayout;

    public String info;

    /**
     * Scroll distance in pixels at which the collapsed title reaches full opacity; set once in
     * initView and used as the divisor in onOffsetChanged.
     */
    public int mMaxOffset;

    public ImageView mLiveStatusIv;

    public TabPagerAdapter mPagerAdapter;

    public UserInfo mShowUserInfo;//用户显示的信息

    /**
     * Rebuilt on every initViewPagerAndHeader call with four children whose indexes match the tab
     * positions.
     */
    public List<BaseFragment> mFragments;

    /**
     * Tab index whose child last received onFragmentResume; it starts at 0 and is not reset when
     * the pager is rebuilt.
     */
    public int mCurrentIndex;

    public RelativeLayout mRecommendRl;
    public TextView mRecommendTv;

    /**
     * Takes no arguments; the user to show is supplied later through updateUserData or resetData.
     */
    public static UserCenterFragment getInstance() {
        return new UserCenterFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_user_center_fragment;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        //头部最大位移
        mMaxOffset = mActivity.getResources().getDimensionPixelSize(R.dimen.user_center_header_height)
                - mActivity.getResources().getDimensionPixelSize(R.dimen.user_center_tool_bar_height) * 2
                - ScreenUtil.dip2px(mActivity, 30.0F);

        mTitleView = (TextView) mRootView.findViewById(R.id.tv_user_name);
        mAppBarLayout = (AppBarLayout) mRootView.findViewById(R.id.app_bar_user_center);
        mAppBarLayout.addOnOffsetChangedListener(this);

        mBackBtn = (ImageButton) mRootView.findViewById(R.id.img_news);
        if (mActivity instanceof PlayVideoActivity) {//播放详情界面跳转过来，不显示返回按钮
            mBackBtn.setVisibility(View.GONE);
        } else {
            mBackBtn.setVisibility(View.VISIBLE);
        }

        mUserPic = (CircleImageView) mRootView.findViewById(R.id.cir_user_pic);
        mUserNickNameTv = (TextView) mRootView.findViewById(R.id.tv_small_user_name);
        mVipStatusIv = (ImageView) mRootView.findViewById(R.id.img_vip_status);
        mUserRoomIdTv = (TextView) mRootView.findViewById(R.id.tv_user_room_id);
        mUserIntroTv = (TextView) mRootView.findViewById(R.id.tv_user_intro);
        mRecommendRl = (RelativeLayout) mRootView.findViewById(R.id.rl_recommend);
        mRecommendTv = (TextView) mRootView.findViewById(R.id.tv_recommend);
        mAgeGenderTv = (TextView) mRootView.findViewById(R.id.tv_age_gender);
        mCityTv = (TextView) mRootView.findViewById(R.id.tv_city);
        mLikeTv = (TextView) mRootView.findViewById(R.id.tv_like);
        mLiveStatusIv = (ImageView) mRootView.findViewById(R.id.img_user_list_status);

        mUserLikeCountTv = (TextView) mRootView.findViewById(R.id.tv_user_like_count);
        mUserFansCountTv = (TextView) mRootView.findViewById(R.id.tv_user_fans_count);
        mUserPraiseCountTv = (TextView) mRootView.findViewById(R.id.tv_user_praise_count);
        mUserPraiseTv = (TextView) mRootView.findViewById(R.id.tv_user_praise);
        mUserRewardCountTv = (TextView) mRootView.findViewById(R.id.tv_user_reward_count);
        mUserRewardTv = (TextView) mRootView.findViewById(R.id.tv_user_reward);

        mReportIb = (ImageButton) mRootView.findViewById(R.id.img_settings_report);
        // Every clickable header view shares this fragment's onClick, which tells them apart by
        // comparing view identity.
        mReportIb.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mUserPic.setOnClickListener(this);
        mLikeTv.setOnClickListener(this);
        mLiveStatusIv.setOnClickListener(this);
        mUserLikeCountTv.setOnClickListener(this);
        mUserFansCountTv.setOnClickListener(this);
        mUserPraiseCountTv.setOnClickListener(this);
        mUserPraiseTv.setOnClickListener(this);
        mUserRewardCountTv.setOnClickListener(this);
        mUserRewardTv.setOnClickListener(this);
        mRecommendRl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Most branches need mShowUserInfo, because resetData clears it while the views stay
        // clickable.
        if (v == mLikeTv) {//关注
            if (mShowUserInfo != null) {
                // The new follow state is not applied here; it comes back through onEventChange
                // with event 1001.
                UserFollower.INSTANCE.doFollowAction(mShowUserInfo, true, getFragmentRefer());
            }
        } else if (v == mUserFansCountTv) {//粉丝
            if (mShowUserInfo != null) {
                FollowingFollowerActivity.Companion.invoke(mActivity, FollowingFollowerActivity.Companion.getREQUEST_CODE_FOLLOWER(), mShowUserInfo);
            }
        } else if (v == mUserLikeCountTv) {//关注
            if (mShowUserInfo != null) {
                FollowingFollowerActivity.Companion.invoke(mActivity, FollowingFollowerActivity.Companion.getREQUEST_CODE_FOLLOWING(), mShowUserInfo);
            }
        } else if (v == mUserPic) {
            if (mShowUserInfo != null && StringUtil.isNotNull(mShowUserInfo.picAddress)) {
                UserHeaderDetailActivity.Companion.invoke(mActivity, mShowUserInfo.picAddress, mUserPic);
            }
        } else if (v == mBackBtn) {
            // What the back button does depends on the host: MainActivity switches to its fragment
            // index 1, PlayVideoActivity returns to POS_PLAY, and any other activity is finished.
            if (mActivity instanceof MainActivity) {
                ((MainActivity) mActivity).showFragment(1);
            } else if (mActivity instanceof PlayVideoActivity) {
                ((PlayVideoActivity) mActivity).showFragment(PlayVideoActivity.POS_PLAY);
            } else {
                mActivity.finish();
            }
        } else if (v == mReportIb) {
            userReport();
        } else if (v == mLiveStatusIv) {
            // On mobile data a confirmation dialog appears first. The static MainActivity flag is
            // set only inside the confirm callback, so after one confirmation later taps in this
            // process enter directly.
            if (NetworkUtil.isMobileAvailable() && !MainActivity.mHasShowMobileDialog) {
                UIUtils.INSTANCE.showYesNoDialog(mActivity, mActivity.getString(R.string.live_mobile_enter_room), mActivity.getString(R.string.app_sure), view -> {
                    MainActivity.mHasShowMobileDialog = true;
                    getLiveInfoData();
                });
            } else {
                getLiveInfoData();
            }
        } else if (v == mRecommendRl) {
            if (mShowUserInfo != null) {
                // Uses the same refer string that getFragmentRefer falls back to.
                RecommendWindowActivity.invoke(mActivity, mShowUserInfo, "puser_o");
            }
        }
    }

    /**
     * Looks up the live room for mShowUserInfo.lsid. It is reached only from mLiveStatusIv, which
     * updateHeaderAndTitle shows only when lsid is non-empty. A live status of 100 opens the room,
     * any other status shows the closed toast, and null content is handled like a failed request.
     */
    private void getLiveInfoData() {
        new LiveInfoTask(mActivity, mShowUserInfo.lsid, true, new LiveInfoTask.LiveInfoListener() {
            @Override
            public void onGetLiveInfoFail() {
                CommonUtil.showToast(mActivity, R.string.live_info_fail_retry, Toast.LENGTH_LONG);
            }

            @Override
            public void onGetLiveInfoSuccess(LiveUserInfoContent content) {
                if (content != null && content.live != null) {
                    Live live = content.live;
                    // 100 表示正在直播
                    if (live.liveStatus == 100) {
                        LiveUtil.gotoLive(mActivity, live);
                    } else {
                        CommonUtil.showToast(mActivity, R.string.live_has_closed, Toast.LENGTH_SHORT);
                    }
                } else {
                    CommonUtil.showToast(mActivity, R.string.live_info_fail_retry, Toast.LENGTH_LONG);
                }
            }
        }).start(LiveUserInfoContent.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unRegist in onDestroy, so the EventHandler singleton keeps this fragment
        // only for its lifetime.
        EventHandler.INSTANCE.regist(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHandler.INSTANCE.unRegist(this);
    }

    @Override
    public void onEventChange(@NotNull EventHandler.Event event) {
        // 1001: 关注状态变化
        if (event.getWhat() == 1001 && event.getObj() != null) {
            if (mShowUserInfo == null) {
                return;
            }
            // Events for other users are dropped. Only isFocus is copied across, so the rest of
            // the shown object, including counts from a reload, is kept.
            if (!((UserInfo) event.getObj()).uid.equals(mShowUserInfo.uid)) {
                return;
            }
            mShowUserInfo.isFocus = ((UserInfo) event.getObj()).isFocus;
            updateLikeStatus();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // An offset of 0 means the header is fully expanded, so the title is hidden. Otherwise the
        // alpha grows with the scroll: an offset of -70 with mMaxOffset 140 gives 0.5.
        if (verticalOffset == 0) {
            mTitleView.setAlpha(0);
        } else {
            float alpha = Math.abs(verticalOffset) / (float) mMaxOffset;
            mTitleView.setAlpha(alpha);
        }
    }

    /**
     * Clears the shown user, snaps the app bar back open and rebuilds the pager and header with
     * placeholder values.
     */
    public void resetData() {
        mShowUserInfo = null;
        // 恢复AppBarLayout的位置
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams()).getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
            int topAndBottomOffset = appBarLayoutBehavior.getTopAndBottomOffset();
            if (topAndBottomOffset != 0) {
                appBarLayoutBehavior.setTopAndBottomOffset(0);
            }
        }
        initViewPagerAndHeader(null);
    }

    /**
     * 更新用户，更新头部信息
     */
    public void updateUserData(UserInfo userInfo, boolean needReloadUserInfo) {
        // Must be assigned before initViewPagerAndHeader, because the child list fragments are
        // built from this field, not from the argument.
        mShowUserInfo = userInfo;

        // 恢复AppBarLayout的位置
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams()).getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
            int topAndBottomOffset = appBarLayoutBehavior.getTopAndBottomOffset();
            if (topAndBottomOffset != 0) {
                appBarLayoutBehavior.setTopAndBottomOffset(0);
            }
        }

        initViewPagerAndHeader(userInfo);

        // Starts an asynchronous refresh whose result arrives in loadUserInfoSuccess; with a null
        // user or false flag the header keeps the passed data.
        if (mShowUserInfo != null && needReloadUserInfo) {
            new UserInfoTask().start(mShowUserInfo.uid, this);
        }
    }

    @Override
    public void loadUserInfoSuccess(UserInfo userInfo) {
        // The callback can arrive after the host has closed, when writing to views and resources
        // is no longer meaningful.
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        // A response for a user that is no longer shown is ignored.
        if (mShowUserInfo == null || userInfo == null || !mShowUserInfo.uid.equals(userInfo.uid)) {
            return;
        }
        // Replaces the shown object and re-renders only the header. The pager is not rebuilt, so
        // the tab fragments keep the object they were created with.
        mShowUserInfo = userInfo;
        updateHeaderAndTitle(mShowUserInfo);
    }


    /**
     * 初始化ViewPager ,Header
     */
    private void initViewPagerAndHeader(UserInfo userInfo) {

        // Each call creates a new fragment list and adapter. The header is updated before
        // setAdapter, so the adapter already holds the tab titles when the TabLayout reads them.
        ViewPager mViewPager = (ViewPager) mRootView.findViewById(R.id.viewpager_user_center);

        mFragments = new ArrayList<>();
        mFragments.add(UserVideoListFragment.getInstance(TYPE_PUBLISH, mShowUserInfo));
        mFragments.add(UserVideoListFragment.getInstance(TYPE_LIKE, mShowUserInfo));
        mFragments.add(UserVideoListFragment.getInstance(TYPE_VOTE, mShowUserInfo));
        mFragments.add(UserVideoListFragment.getInstance(TYPE_SHARE, mShowUserInfo));

        mPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        mPagerAdapter.setFragmentList(mFragments);
        updateHeaderAndTitle(userInfo);
        mViewPager.setAdapter(mPagerAdapter);
        TabLayout mTabLayout = (TabLayout) mRootView.findViewById(R.id.tab_user);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Pauses the previously selected child, if its index is still in range, before
                // resuming the newly selected one, so only one tab is active at a time.
                if (mCurrentIndex >= 0 && mCurrentIndex < mFragments.size()) {
                    mFragments.get(mCurrentIndex).onFragmentPause();
                }
                mCurrentIndex = position;
                mFragments.get(position).onFragmentResume();
            }
        });
    }

    /**
     * 更新头部信息&首页标题
     */
    public void updateHeaderAndTitle(UserInfo userInfo) {

        // Overwrites the shared field, so any object passed here becomes the user that clicks,
        // events and reports act on.
        mShowUserInfo = userInfo;

        List<String> titleList = new ArrayList<>();

        // A null user clears every text field to an empty string; format strings are filled only
        // when a user exists.
        mTitleView.setText(mShowUserInfo == null ? "" : mShowUserInfo.nickName);
        mUserNickNameTv.setText(mShowUserInfo == null ? "" : mShowUserInfo.nickName);
        mRecommendTv.setText(mShowUserInfo == null ? "" : String.format(mActivity.getString(R.string.user_recommend), mShowUserInfo.nickName));
        mUserRoomIdTv.setText(mShowUserInfo == null ? "" : String.format(mActivity.getString(R.string.user_room_id), mShowUserInfo.roomId));
        mUserIntroTv.setText(mShowUserInfo == null ? "" : mShowUserInfo.signature);

        // Empty state: placeholder avatar, zero counts, and the follow, report, VIP, city, age,
        // live and shop elements hidden. Tab titles are formatted with an empty count.
        if (mShowUserInfo == null) {
            mUserPic.setImageResource(R.mipmap.ic_user);
            mUserLikeCountTv.setText("0");
            mUserFansCountTv.setText("0");
            mUserPraiseCountTv.setText("0");
            mUserRewardCountTv.setText("0");

            mLikeTv.setText(mActivity.getString(R.string.tab_attention));

            mVipStatusIv.setVisibility(View.GONE);
            mCityTv.setVisibility(View.GONE);
            mAgeGenderTv.setVisibility(View.GONE);

            titleList.add(String.format(mActivity.getString(R.string.user_publish_count), ""));
            titleList.add(String.format(mActivity.getString(R.string.user_like_count), ""));
            titleList.add(String.format(mActivity.getString(R.string.user_vote_count), ""));
            titleList.add(String.format(mActivity.getString(R.string.user_share_count), ""));

            mReportIb.setVisibility(View.GONE);
            mLikeTv.setVisibility(View.GONE);

            mLiveStatusIv.setVisibility(View.GONE);
            mRootView.findViewById(R.id.llayout_shop_recommend).setVisibility(View.GONE);
        } else {
            ImageLoaderUtil.loadImage(mShowUserInfo.picAddress, mUserPic);
            // Zero or negative counts are shown as the literal "0"; positive values are formatted
            // through CommonUtil.getFilterCount.
            mUserLikeCountTv.setText(mShowUserInfo.focusCount <= 0 ? "0" : CommonUtil.getFilterCount(mShowUserInfo.focusCount));
            mUserFansCountTv.setText(mShowUserInfo.fansCount <= 0 ? "0" : CommonUtil.getFilterCount(mShowUserInfo.fansCount));
            mUserPraiseCountTv.setText(mShowUserInfo.ownLikeCount <= 0 ? "0" : CommonUtil.getFilterCount(mShowUserInfo.ownLikeCount));
            mUserRewardCountTv.setText(mShowUserInfo.ownVoteCount <= 0 ? "0" : CommonUtil.getFilterCount(mShowUserInfo.ownVoteCount));

            // With no sex value, the gender icon is removed and the age badge is shown only when
            // birthday is nonzero, on the neutral background. Birthday is read as epoch
            // milliseconds by new Date(long).
            if (StringUtil.isNull(mShowUserInfo.sex)) {
                mAgeGenderTv.setVisibility(View.GONE);
                mAgeGenderTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                if (mShowUserInfo.birthday != 0) {
                    mAgeGenderTv.setVisibility(View.VISIBLE);
                    mAgeGenderTv.setBackgroundResource(R.drawable.bg_gender_none);
                    mAgeGenderTv.setText(DateHelper.getAge(new Date(mShowUserInfo.birthday)) + "岁");
                }

            } else {
                mAgeGenderTv.setVisibility(View.VISIBLE);
                // The value "0" selects the woman icon and background; any other non-empty value
                // selects the man variants.
                int genderDraw = "0".equals(mShowUserInfo.sex) ? R.mipmap.ic_gender_woman : R.mipmap.ic_gender_man;
                int genderBgRes = "0".equals(mShowUserInfo.sex) ? R.drawable.bg_gender_woman : R.drawable.bg_gender_man;
                mAgeGenderTv.setBackgroundResource(genderBgRes);
                mAgeGenderTv.setCompoundDrawablesRelativeWithIntrinsicBounds(genderDraw, 0, 0, 0);

                if (mShowUserInfo.birthday == 0) {
                    mAgeGenderTv.setText("");
                } else {
                    mAgeGenderTv.setText(DateHelper.getAge(new Date(mShowUserInfo.birthday)) + "岁");
                }
            }

            if (StringUtil.isNull(mShowUserInfo.city)) {
                mCityTv.setVisibility(View.GONE);
            } else {
                mCityTv.setVisibility(View.VISIBLE);
                mCityTv.setText(mShowUserInfo.city);
            }

            // Any positive vip value shows the badge, and values 1 to 4 pick its icon. A positive
            // value outside that range leaves the badge visible with whatever image it last had.
            if (mShowUserInfo.vip > 0) {//vip status
                mVipStatusIv.setVisibility(View.VISIBLE);
                if (mShowUserInfo.vip == 1) {
                    mVipStatusIv.setImageResource(R.mipmap.ic_original_v_big);
                } else if (mShowUserInfo.vip == 2) {
                    mVipStatusIv.setImageResource(R.mipmap.ic_yellow_v_big);
                } else if (mShowUserInfo.vip == 3) {
                    mVipStatusIv.setImageResource(R.mipmap.ic_blue_v_big);
                } else if (mShowUserInfo.vip == 4) {
                    mVipStatusIv.setImageResource(R.mipmap.ic_vip_talent);
                }
            } else {
                mVipStatusIv.setVisibility(View.GONE);
            }

            // A count of zero or less is passed as an empty string, so that tab's title shows no
            // number.
            titleList.add(String.format(mActivity.getString(R.string.user_publish_count), mShowUserInfo.pubCount <= 0 ? "" : CommonUtil.getFilterCount(mShowUserInfo.pubCount)));
            titleList.add(String.format(mActivity.getString(R.string.user_like_count), mShowUserInfo.likeCount <= 0 ? "" : CommonUtil.getFilterCount(mShowUserInfo.likeCount)));
            titleList.add(String.format(mActivity.getString(R.string.user_vote_count), mShowUserInfo.voteCount <= 0 ? "" : CommonUtil.getFilterCount(mShowUserInfo.voteCount)));
            titleList.add(String.format(mActivity.getString(R.string.user_share_count), mShowUserInfo.shareCount <= 0 ? "" : CommonUtil.getFilterCount(mShowUserInfo.shareCount)));

            // On the signed-in user's own profile, report and follow are hidden, and
            // updateLikeStatus is never called.
            if (Session.getInstance().isCurrentUser(mShowUserInfo.uid)) {
                mReportIb.setVisibility(View.GONE);
                mLikeTv.setVisibility(View.GONE);
            } else {
                mReportIb.setVisibility(View.VISIBLE);
                mLikeTv.setVisibility(View.VISIBLE);
                updateLikeStatus();
            }

            // The live icon depends on lsid being present; the shop block follows showUserGoods,
            // which updateHeaderHeight also reads.
            mLiveStatusIv.setVisibility(StringUtil.isNotNull(mShowUserInfo.lsid) ? View.VISIBLE : View.GONE);
            mRootView.findViewById(R.id.llayout_shop_recommend).setVisibility(mShowUserInfo.showUserGoods ? View.VISIBLE : View.GONE);
        }

        // The titles are pushed after the list is complete, and notifyDataSetChanged makes the
        // attached TabLayout pick them up.
        mPagerAdapter.setTitleList(titleList);
        mPagerAdapter.notifyDataSetChanged();

        // Must run after mShowUserInfo is assigned above, because the height choice reads that
        // field.
        updateHeaderHeight();
    }

    /**
     * 根据是否显示商品设置头部高度
     */
    private void updateHeaderHeight() {
        // The "_new" dimension pair is the default. The other pair is used only when a user is
        // shown with showUserGoods set, so the header height matches whether the shop block is
        // visible.
        int h1 = mActivity.getResources().getDimensionPixelSize(R.dimen.user_center_header_height_new);
        int h2 = mActivity.getResources().getDimensionPixelSize(R.dimen.user_center_tool_layout_height_new);
        if (mShowUserInfo != null && mShowUserInfo.showUserGoods) {
            h1 = mActivity.getResources().getDimensionPixelSize(R.dimen.user_center_header_height);
            h2 = mActivity.getResources().getDimensionPixelSize(R.dimen.user_center_tool_layout_height);
        }

        mAppBarLayout.getLayoutParams().height = h1;
        mRootView.findViewById(R.id.coll_tool_layout).getLayoutParams().height = h2;
    }

    /**
     * 更新关注按钮状态
     */
    private void updateLikeStatus() {
        // Dereferences mShowUserInfo without a check; both callers call it only after confirming
        // it is non-null. A followed user gets the unfollow text and style, otherwise the follow
        // text and style.
        if (mShowUserInfo.isFocus) {
            mLikeTv.setText(mActivity.getString(R.string.me_un_follow));
            mLikeTv.setBackgroundResource(R.drawable.bg_unlike_btn);
        } else {
            mLikeTv.setText(mActivity.getString(R.string.tab_attention));
            mLikeTv.setBackgroundResource(R.drawable.bg_like_btn);
        }
    }

    @Override
    public void onFragmentResume() {
        // Forwards the resume to the child at mCurrentIndex, only when the list holds exactly four
        // entries.
        if (!CommonUtil.isEmpty(mFragments) && mFragments.size() == 4) {
            mFragments.get(mCurrentIndex).onFragmentResume();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public String getFragmentRefer() {
        // Delegates to the current child only when mFragments holds exactly three entries; in
        // every other case it returns the fixed "puser_o".
        if (CommonUtil.isEmpty(mFragments) || mFragments.size() != 3) {
            return "puser_o";
        } else {
            return mFragments.get(mCurrentIndex).getFragmentRefer();
        }
    }

    /**
     * 用户举报
     */
    private void userReport() {
        // Without a shown user there is no uid to report, so no dialog is offered.
        if (mShowUserInfo == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // The chosen item's text itself is sent as the report reason.
        final String[] data = mActivity.getResources().getStringArray(R.array.report_user_content);
        builder.setCancelable(true);
        builder.setItems(data, (dialog, which) -> new ReportTask(this, data[which]).start(1, ResultInfoContent.class));

        // Checked after the builder is prepared and before create and show, so no dialog is shown
        // on a host that is closing.
        if (mActivity.isFinishing()) {
            return;
        }

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Static and holding only a weak reference, so a pending request does not keep the fragment
     * alive. Every callback returns early once the fragment is collected or its activity is
     * finishing.
     */
    private static class ReportTask extends GsonRequestWrapper<ResultInfoContent> {

        public WeakReference<UserCenterFragment> mOwner;
        public String reason;

        private ReportTask(UserCenterFragment uc, String reason) {
            this.reason = reason;
            mOwner = new WeakReference<>(uc);
        }

        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().REPORT;
        }

        /**
         * Parameters are built when the request is sent, not when the task is created, so wid is
         * the uid shown at that moment. Returns null once the owner is gone.
         */
        @Override
        public ArrayMap<String, String> getPostParams() {
            UserCenterFragment uc = mOwner.get();
            if (uc == null || uc.mActivity == null || uc.mActivity.isFinishing()) {
                return null;
            }
            ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
            params.put("reason", reason);
            params.put("wid", uc.mShowUserInfo.uid);
            params.put("category", "anchor");
            params.put("type", "firebullUser");
            return params;
        }

        @Override
        public void onAuthFailure(int errorCode) {
            UserCenterFragment uc = mOwner.get();
            if (uc == null || uc.mActivity == null || uc.mActivity.isFinishing()) {
                return;
            }

            CommonUtil.showToast(uc.mActivity.getString(R.string.s_report_fail));
            // Besides the failure toast, an error code of 403 also logs the user out, passing the
            // fragment's refer.
            if (errorCode == 403) {
                BullApplication.getInstance().logout(uc.getFragmentRefer());
            }
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            UserCenterFragment uc = mOwner.get();
            if (uc == null || uc.mActivity == null || uc.mActivity.isFinishing()) {
                return;
            }
            CommonUtil.showToast(uc.mActivity.getString(R.string.s_report_fail));
        }


        @Override
        public void onSuccess(ResultInfoContent content) {
            UserCenterFragment uc = mOwner.get();
            if (uc == null || uc.mActivity == null || uc.mActivity.isFinishing()) {
                return;
            }

            // A successful result shows the success toast. Otherwise a non-empty server message
            // takes precedence over the generic failure text.
            if (content != null && content.success) {
                CommonUtil.showToast(uc.mActivity.getString(R.string.s_report_success));
            } else {
                String message = uc.mActivity.getString(R.string.s_report_fail);
                if (content != null && StringUtil.isNotNull(content.msg)) {
                    message = content.msg;
                }
                CommonUtil.showToast(message);
            }
        }
    }
}
