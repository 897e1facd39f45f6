/*
 * Builds the signed-in user's profile screen. initView binds the views, paints them from the
 * session user, routes their clicks to this fragment, starts a user-info refresh and a banner
 * request, and shows or hides optional entries based on string preferences. setUserInfo paints the
 * profile fields and runs again after each refresh; loadPersonInfo also re-runs on every fragment
 * resume, while showMsgCount reads badge counters from preferences in onResume. onClick dispatches
 * by view identity or view id, mostly opening other screens or web views, and two entries build
 * URLs signed with an MD5 of concatenated parameters.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.danikula.videocache.ProxyCacheUtils;
import com.fenneLin.views.YmConfig;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.firebull.task.ReadedTask;
import com.belvilor.android.firebull.task.UserInfoTask;
import com.belvilor.android.firebull.ui.ApplyForVipActivity;
import com.belvilor.android.firebull.ui.CommonWebviewActivity;
import com.belvilor.android.firebull.ui.EditProfileActivity;
import com.belvilor.android.firebull.ui.FollowingFollowerActivity;
import com.belvilor.android.firebull.ui.InviteFriendListActivity;
import com.belvilor.android.firebull.ui.MessageListActivity;
import com.belvilor.android.firebull.ui.RecommendWindowActivity;
import com.belvilor.android.firebull.ui.SettingsActivity;
import com.belvilor.android.firebull.ui.TaskListActivity;
import com.belvilor.android.firebull.ui.ThirdWebViewActivity;
import com.belvilor.android.firebull.ui.UserInfoActivity;
import com.belvilor.android.firebull.ui.UserWalletActivity;
import com.belvilor.android.firebull.ui.extendview.BannerView;
import com.belvilor.android.firebull.ui.widget.CircleImageView;
import com.belvilor.android.firebull.utils.DateHelper;
import com.belvilor.android.firebull.utils.MiitHelper;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.firebull.utils.UserUtil;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.Date;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Taken from the session once in initView; loadPersonInfo merges fresh server data into this
     * same object, so the following setUserInfo shows it. When it is null, most click branches and
     * loadPersonInfo do nothing.
     */
    public UserInfo mUserInfo;
    /**
     * Filled by the MiitHelper callback; until that callback runs it is null, and string
     * concatenation then puts the text "null" into both the game URL and its key string.
     */
    public String mOAID;
    public ImageButton mSettingBtn;
    public CircleImageView mUserPic;
    public ImageView mEditAvatarIv, mVipStatusIv;
    public TextView mUserNickNameTv, mAgeGenderTv, mCityTv;
    public TextView mUserLikeCountTv, mUserLikeTv, mUserFansCountTv, mUserFansTv;
    public TextView mUserPraiseCountTv, mUserRewardCountTv, mUserWalletTv;
    public TextView mUserWorksTv, mUserIntroTv, mSysMsgTv, mSysMsgCountTv, mInviteCountTv;
    public LinearLayout mInviteFriendLayout, mUserVipLayout, mLiveContributeLayout, mNetEaseNovelLayout, mShopLayout, mAdLayout, mLevelLayout, mTaskLayout;
    public BannerView mBannerView;

    public static MineFragment getInstance() {
        MineFragment myFragment = new MineFragment();
        return myFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_mine_fragment;
    }

    @Override
    public void initView() {
        // Must run before setUserInfo below, which reads this field.
        mUserInfo = Session.getInstance().getCurUserInfo();
        mSettingBtn = (ImageButton) mRootView.findViewById(R.id.img_setting);
        mUserPic = (CircleImageView) mRootView.findViewById(R.id.cir_user_pic);
        mEditAvatarIv = (ImageView) mRootView.findViewById(R.id.img_edit_avatar);
        mUserNickNameTv = (TextView) mRootView.findViewById(R.id.tv_user_name);
        mVipStatusIv = (ImageView) mRootView.findViewById(R.id.img_vip_status);
        mUserLikeCountTv = (TextView) mRootView.findViewById(R.id.tv_user_like_count);
        mUserLikeTv = (TextView) mRootView.findViewById(R.id.tv_user_like);
        mUserFansCountTv = (TextView) mRootView.findViewById(R.id.tv_user_fans_count);
        mUserFansTv = (TextView) mRootView.findViewById(R.id.tv_user_fans);
        mUserPraiseCountTv = (TextView) mRootView.findViewById(R.id.tv_user_praise_count);
        mUserRewardCountTv = (TextView) mRootView.findViewById(R.id.tv_user_reward_count);
        mUserIntroTv = (TextView) mRootView.findViewById(R.id.tv_user_intro);
        mAgeGenderTv = (TextView) mRootView.findViewById(R.id.tv_age_gender);
        mCityTv = (TextView) mRootView.findViewById(R.id.tv_city);
        mSysMsgTv = (TextView) mRootView.findViewById(R.id.tv_sys_msg);
        mUserWorksTv = (TextView) mRootView.findViewById(R.id.tv_user_works);
        mUserWalletTv = (TextView) mRootView.findViewById(R.id.tv_user_wallet);
        mSysMsgCountTv = (TextView) mRootView.findViewById(R.id.tv_sys_msg_num);
        mInviteFriendLayout = (LinearLayout) mRootView.findViewById(R.id.rl_invite_friend);
        mUserVipLayout = (LinearLayout) mRootView.findViewById(R.id.rl_vip_status);
        mLiveContributeLayout = (LinearLayout) mRootView.findViewById(R.id.rl_live_contribute);
        mNetEaseNovelLayout = (LinearLayout) mRootView.findViewById(R.id.rl_netease_novel);
        mShopLayout = (LinearLayout) mRootView.findViewById(R.id.rl_mine_shop);
        mAdLayout = (LinearLayout) mRootView.findViewById(R.id.rl_mine_ad);
        mLevelLayout = (LinearLayout) mRootView.findViewById(R.id.rl_mine_level);
        mTaskLayout = (LinearLayout) mRootView.findViewById(R.id.rl_mine_task);
        mInviteCountTv = (TextView) mRootView.findViewById(R.id.tv_invite_friend_count);
        mBannerView = (BannerView) mRootView.findViewById(R.id.banner_mine);


        // Paints session data right away, before the network refresh in loadPersonInfo returns.
        setUserInfo();
        mSettingBtn.setOnClickListener(this);
        mUserPic.setOnClickListener(this);
        mEditAvatarIv.setOnClickListener(this);
        mUserLikeCountTv.setOnClickListener(this);
        mUserLikeTv.setOnClickListener(this);
        mUserFansCountTv.setOnClickListener(this);
        mUserFansTv.setOnClickListener(this);
        mUserPraiseCountTv.setOnClickListener(this);
        mUserRewardCountTv.setOnClickListener(this);
        mSysMsgTv.setOnClickListener(this);
        mUserWorksTv.setOnClickListener(this);
        mUserWalletTv.setOnClickListener(this);
        mVipStatusIv.setOnClickListener(this);
        mInviteFriendLayout.setOnClickListener(this);
        mUserVipLayout.setOnClickListener(this);
        mLiveContributeLayout.setOnClickListener(this);
        mNetEaseNovelLayout.setOnClickListener(this);
        mShopLayout.setOnClickListener(this);
        mAdLayout.setOnClickListener(this);
        mLevelLayout.setOnClickListener(this);
        mTaskLayout.setOnClickListener(this);
        // These three rows have no fields, so onClick matches them by view id instead of by
        // reference.
        mRootView.findViewById(R.id.rlayout_mine_shop).setOnClickListener(this);
        mRootView.findViewById(R.id.rl_mine_game).setOnClickListener(this);
        mRootView.findViewById(R.id.rl_mine_game_community).setOnClickListener(this);

        loadPersonInfo();
        loadBannerInfo();

        // Each optional entry follows the same rule: hidden when its URL preference is null or
        // empty as StringUtil.isNull judges, shown otherwise, and its label replaced only when the
        // matching content preference is also set, so the layout's default text stays.
        if (StringUtil.isNull(PrefsUtil.getCommonStringPrefs("flag_game_community_url", ""))) {
            mRootView.findViewById(R.id.rl_mine_game_community).setVisibility(View.GONE);
        } else {
            mRootView.findViewById(R.id.rl_mine_game_community).setVisibility(View.VISIBLE);
            if (!StringUtil.isNull(PrefsUtil.getCommonStringPrefs("flag_game_community_content", ""))) {
                ((TextView) mRootView.findViewById(R.id.img_game_community_content)).setText(PrefsUtil.getCommonStringPrefs("flag_game_community_content", ""));
            }
        }

        if (StringUtil.isNull(PrefsUtil.getCommonStringPrefs("flag_third_ad_url", ""))) {
            mRootView.findViewById(R.id.rl_mine_game).setVisibility(View.GONE);
        } else {
            mRootView.findViewById(R.id.rl_mine_game).setVisibility(View.VISIBLE);
            if (!StringUtil.isNull(PrefsUtil.getCommonStringPrefs("flag_third_ad_content", ""))) {
                ((TextView) mRootView.findViewById(R.id.img_game_content)).setText(PrefsUtil.getCommonStringPrefs("flag_third_ad_content", ""));
            }
        }

        // Checked only here, so a preference change takes effect the next time initView runs, not
        // on resume.
        if (StringUtil.isNull(PrefsUtil.getCommonStringPrefs("flag_readbook_url", ""))) {
            mRootView.findViewById(R.id.rl_netease_novel).setVisibility(View.GONE);
        } else {
            mRootView.findViewById(R.id.rl_netease_novel).setVisibility(View.VISIBLE);
            if (!StringUtil.isNull(PrefsUtil.getCommonStringPrefs("flag_readbook_content", ""))) {
                ((TextView) mRootView.findViewById(R.id.tv_readbook_content)).setText(PrefsUtil.getCommonStringPrefs("flag_readbook_content", ""));
            }
        }

        MiitHelper miitHelper = new MiitHelper();
        // Asynchronous: a tap on the game row before this callback arrives builds its URL with a
        // null OAID.
        miitHelper.getDeviceIds(mActivity, (support, oaid) -> {
            mOAID = oaid;
        });
    }

    /**
     * Left empty; all loading starts from initView and onFragmentResume.
     */
    @Override
    public void initData() {

    }

    /**
     * Requests the operation list of type "mypage". The banner is hidden on auth failure, on a
     * request error, and on a null or empty list.
     */
    private void loadBannerInfo() {
        new GsonRequestWrapper<CardContent>() {
            @Override
            public String generalUrl() {
                ParamBuilder builder = new ParamBuilder();
                builder.append("type", "mypage");
                return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().OP_LIST);
            }

            @Override
            public void onAuthFailure(int i) {
                mBannerView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(CardContent opContent) {
                if (opContent == null || CommonUtil.isEmpty(opContent.opList)) {
                    mBannerView.setVisibility(View.GONE);
                    return;
                }
                // Only the first entry's heightRatio is changed to 0.4 before the list goes to the
                // banner.
                opContent.opList.get(0).heightRatio = 0.4f;
                mBannerView.setBannerList(opContent.opList);
                mBannerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(int errorCode, VolleyError arg0) {
                mBannerView.setVisibility(View.GONE);
            }
        }.start(CardContent.class);
    }

    /**
     * Does nothing without a session user. The callback may return after the screen has closed, so
     * it bails out when the activity is gone or finishing instead of touching its views.
     */
    private void loadPersonInfo() {
        if (mUserInfo != null) {
            new UserInfoTask().start(mUserInfo.uid, userInfo -> {
                if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                    return;
                }

                // Merges into mUserInfo in place rather than replacing the reference, then
                // repaints from it.
                UserUtil.updateUserInfo(mUserInfo, userInfo);
                setUserInfo();
            });
        }
    }

    /**
     * The profile part runs only with a user, but the shop and ad rows below are evaluated on
     * every call, even without one.
     */
    private void setUserInfo() {
        if (mUserInfo != null) {
            ImageLoaderUtil.loadImage(mUserInfo.picAddress, mUserPic);
            mUserNickNameTv.setText(mUserInfo.nickName);
            ((TextView) mRootView.findViewById(R.id.tv_user_room_id)).setText(String.format(mActivity.getString(R.string.user_room_id), mUserInfo.roomId));
            mUserIntroTv.setText(mUserInfo.signature);
            // Counts of zero or below show "0"; positive counts go through
            // CommonUtil.getFilterCount for display.
            mUserLikeCountTv.setText(mUserInfo.focusCount <= 0 ? "0" : CommonUtil.getFilterCount(mUserInfo.focusCount));
            mUserFansCountTv.setText(mUserInfo.fansCount <= 0 ? "0" : CommonUtil.getFilterCount(mUserInfo.fansCount));
            mUserPraiseCountTv.setText(mUserInfo.ownLikeCount <= 0 ? "0" : CommonUtil.getFilterCount(mUserInfo.ownLikeCount));
            mUserRewardCountTv.setText(mUserInfo.ownVoteCount <= 0 ? "0" : CommonUtil.getFilterCount(mUserInfo.ownVoteCount));

            mLiveContributeLayout.setVisibility(mUserInfo.isAnchor ? View.VISIBLE : View.GONE);

            // Gender chip rules: with no sex value the chip is hidden unless a birthday is set, in
            // which case it shows the age on a neutral background with no icon. Sex "0" gives the
            // woman icon, and any other non-empty value gives the man icon; for example sex "1"
            // with birthday 0 shows the man icon with empty text.
            if (StringUtil.isNull(mUserInfo.sex)) {
                mAgeGenderTv.setVisibility(View.GONE);
                // Clears an icon left by an earlier call, since this method repaints the same view
                // after each refresh.
                mAgeGenderTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                if ((mUserInfo.birthday != 0)) {
                    mAgeGenderTv.setVisibility(View.VISIBLE);
                    mAgeGenderTv.setBackgroundResource(R.drawable.bg_gender_none);
                    // The birthday is passed to Date as milliseconds since the epoch.
                    mAgeGenderTv.setText(DateHelper.getAge(new Date(mUserInfo.birthday)) + "岁");
                }
            } else {
                mAgeGenderTv.setVisibility(View.VISIBLE);
                int gender = "0".equals(mUserInfo.sex) ? R.mipmap.ic_gender_woman : R.mipmap.ic_gender_man;
                int bg = "0".equals(mUserInfo.sex) ? R.drawable.bg_gender_woman : R.drawable.bg_gender_man;
                mAgeGenderTv.setBackgroundResource(bg);
                mAgeGenderTv.setCompoundDrawablesRelativeWithIntrinsicBounds(gender, 0, 0, 0);
                if (mUserInfo.birthday == 0) {
                    mAgeGenderTv.setText("");
                } else {
                    mAgeGenderTv.setText(DateHelper.getAge(new Date(mUserInfo.birthday)) + "岁");
                }
            }
            if (StringUtil.isNull(mUserInfo.city)) {
                mCityTv.setVisibility(View.GONE);
            } else {
                mCityTv.setVisibility(View.VISIBLE);
                mCityTv.setText(mUserInfo.city);
            }
            // Levels 1 to 4 each map to one icon; zero or negative shows the unverified icon, and
            // a value above 4 leaves whatever image the view already had.
            if (mUserInfo.vip > 0) {
                if (mUserInfo.vip == 1) {
                    mVipStatusIv.setImageResource(R.mipmap.ic_original_v_big);
                } else if (mUserInfo.vip == 2) {
                    mVipStatusIv.setImageResource(R.mipmap.ic_yellow_v_big);
                } else if (mUserInfo.vip == 3) {
                    mVipStatusIv.setImageResource(R.mipmap.ic_blue_v_big);
                } else if (mUserInfo.vip == 4) {
                    mVipStatusIv.setImageResource(R.mipmap.ic_vip_talent);
                }
            } else {
                mVipStatusIv.setImageResource(R.mipmap.ic_unverified);
            }
            // llayout_mine_shop is driven by the user's showUserGoods flag, while mShopLayout
            // (rl_mine_shop) below is driven by preferences; they are separate views.
            mRootView.findViewById(R.id.llayout_mine_shop).setVisibility(mUserInfo.showUserGoods ? View.VISIBLE : View.GONE);

        }

        // Visibility, title and image come from preferences, which are re-read on every call.
        if (StringUtil.isNull(PrefsUtil.getCommonStringPrefs("sp_mine_shop_url", ""))) {
            mShopLayout.setVisibility(View.GONE);
        } else {
            mShopLayout.setVisibility(View.VISIBLE);
            TextView tvShopName = mRootView.findViewById(R.id.tv_shop_name);
            tvShopName.setText(PrefsUtil.getCommonStringPrefs("sp_mine_shop_title", ""));
            ImageView imgShopImage = mRootView.findViewById(R.id.img_shop_flag);
            ImageLoaderUtil.loadImage(PrefsUtil.getCommonStringPrefs("sp_mine_shop_image", ""), imgShopImage);
        }

        if (StringUtil.isNull(PrefsUtil.getCommonStringPrefs("sp_mine_ad_url", ""))) {
            mAdLayout.setVisibility(View.GONE);
        } else {
            mAdLayout.setVisibility(View.VISIBLE);
            TextView tvShopName = mRootView.findViewById(R.id.tv_mine_ad_name);
            tvShopName.setText(PrefsUtil.getCommonStringPrefs("sp_mine_ad_title", ""));
            ImageView imgShopImage = mRootView.findViewById(R.id.img_mine_ad_flag);
            ImageLoaderUtil.loadImage(PrefsUtil.getCommonStringPrefs("sp_mine_ad_image", ""), imgShopImage);
        }

    }

    /**
     * 显示消息数
     */
    private void showMsgCount() {

        // Guarded because the fields stay null until initView binds them. The badge sums nine
        // counters; for example 60 follows plus 50 likes gives 110, shown as "99+", and a total of
        // zero or less hides it.
        if (mSysMsgCountTv != null) {
            int msgCount = PrefsUtil.getCommonIntPrefs("flag_follows_count", 0)
                    + PrefsUtil.getCommonIntPrefs("flag_vote_count", 0)
                    + PrefsUtil.getCommonIntPrefs("flag_like_count", 0)
                    + PrefsUtil.getCommonIntPrefs("flag_comment_count", 0)
                    + PrefsUtil.getCommonIntPrefs("flag_notice_count", 0)
                    + PrefsUtil.getCommonIntPrefs("flag_share_money", 0)
                    + PrefsUtil.getCommonIntPrefs("flag_msg_get_gift", 0)
                    + PrefsUtil.getCommonIntPrefs("flag_msg_live", 0)
                    + PrefsUtil.getCommonIntPrefs("flag_huojing_hb_live", 0);
            if (msgCount <= 0) {
                mSysMsgCountTv.setVisibility(View.GONE);
            } else {
                mSysMsgCountTv.setVisibility(View.VISIBLE);
                mSysMsgCountTv.setText(msgCount > 99 ? "99+" : String.valueOf(msgCount));
            }
        }

        if (mInviteCountTv != null) {
            // The invite badge is counted separately and is reset to 0 when the invite row is
            // tapped.
            int msgCount = PrefsUtil.getCommonIntPrefs("flag_invite_count", 0);
            if (msgCount <= 0) {
                mInviteCountTv.setVisibility(View.GONE);
            } else {
                mInviteCountTv.setText(msgCount > 99 ? "99+" : String.valueOf(msgCount));
                mInviteCountTv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public String getFragmentRefer() {
        return "";
    }

    @Override
    public void onClick(View v) {
        // The first three checks are independent ifs outside the else-if chain below; none of
        // their views matches a later branch, so at most one action runs per tap.
        if (v == mUserPic || v == mEditAvatarIv) {
            if (mUserInfo == null) {
                UIUtils.INSTANCE.showShortMessage(mRootView, R.string.null_user_info);
            } else {
                EditProfileActivity.invoke(mActivity, mUserInfo);
            }
        }

        if (v == mUserFansCountTv || v == mUserFansTv) {
            //我的粉丝
            if (mUserInfo != null) {
                FollowingFollowerActivity.Companion.invoke(mActivity, FollowingFollowerActivity.Companion.getREQUEST_CODE_FOLLOWER(), mUserInfo);
            }
        }

        if (v == mUserLikeCountTv || v == mUserLikeTv) {
            //我的关注
            if (mUserInfo != null) {
                FollowingFollowerActivity.Companion.invoke(mActivity, FollowingFollowerActivity.Companion.getREQUEST_CODE_FOLLOWING(), mUserInfo);
            }

        }

        // Else-if chain: the first matching branch handles the tap. Branches that open web pages
        // pass a Message carrying the url, title and refer tag to the web view activity.
        if (v == mSettingBtn) {
            //设置
            SettingsActivity.invoke(mActivity);
        } else if (v == mSysMsgTv) {
            //消息
            MessageListActivity.invoke(mActivity);
        } else if (v == mUserWorksTv) {
            //作品
            if (mUserInfo != null) {
                UserInfoActivity.invoke(mActivity, mUserInfo);
            }
        } else if (v == mUserWalletTv) {
            //钱包
            UserWalletActivity.invoke(mActivity);
        } else if (v == mInviteFriendLayout) {
            //邀请好友
            InviteFriendListActivity.invoke(mActivity);

            /**清除邀请好友信息提示*/
            PrefsUtil.saveCommonIntPrefs("flag_invite_count", 0);
        } else if (v == mUserVipLayout) {
            //申请认证
            ApplyForVipActivity.invoke(mActivity);
        } else if (v == mLiveContributeLayout) {
            //直播贡献榜
            mLiveContributeLayout.setEnabled(false);
            // The row is disabled during this synchronous launch and enabled again right after.
            Message msg = new Message();
            msg.url = WaquAPI.getInstance().LIVE_TOP_CONTRIBUTE;
            msg.title = mActivity.getResources().getString(R.string.live_top_list);
            msg.refer = "contribution_list";
            CommonWebviewActivity.invoke(mActivity, msg);
            mLiveContributeLayout.setEnabled(true);
        } else if (v == mNetEaseNovelLayout) {
            //网易小说
            YmConfig.setTitleBarColors(Color.WHITE, Color.BLACK);
            // The reader is opened before the observer is set, and each tap installs a new
            // observer replacing nothing explicitly.
            YmConfig.openReader();
            YmConfig.setNovelReadObserver(new YmConfig.MNovelReadObserver() {
                @Override
                public void open() {
                    // Each open() callback posts a new ReadedTask; close() does nothing.
                    ReadedTask task = new ReadedTask();
                    task.post();
                }

                @Override
                public void close() {

                }
            });
        } else if (v == mShopLayout) {
            Message msg = new Message();
            // URL and title are read at tap time from the same keys setUserInfo used to decide
            // visibility, so an empty URL here means the row was hidden at the last repaint.
            msg.url = PrefsUtil.getCommonStringPrefs("sp_mine_shop_url", "");
            msg.title = PrefsUtil.getCommonStringPrefs("sp_mine_shop_title", "");
            msg.refer = "mine_shop";
            CommonWebviewActivity.invoke(mActivity, msg);
        } else if (v == mVipStatusIv) {
            //申请认证
            ApplyForVipActivity.invoke(mActivity);
        } else if (v == mAdLayout) {
            Message msg = new Message();
            msg.url = PrefsUtil.getCommonStringPrefs("sp_mine_ad_url", "");
            msg.title = PrefsUtil.getCommonStringPrefs("sp_mine_ad_title", "");
            msg.refer = "mine_ad";
            CommonWebviewActivity.invoke(mActivity, msg);
        } else if (v == mLevelLayout) {
            Message msg = new Message();
            msg.url = WaquAPI.getInstance().LIVE_MY_LEVEL;
            msg.title = mActivity.getResources().getString(R.string.app_my_level);
            msg.refer = "mine_level";
            CommonWebviewActivity.invoke(mActivity, msg);
        } else if (v == mTaskLayout) {
            TaskListActivity.invoke(mActivity);
        } else if (v.getId() == R.id.rl_mine_game && mUserInfo != null) {
            Message msg = new Message();
            String url = PrefsUtil.getCommonStringPrefs("flag_third_ad_url", "");
            String devID = DeviceUtil.getDeviceId();
            String dspapid = "YOUR_APP_ID";
            // Concatenation is left to right and already a String, so SDK_INT and 2 are appended
            // as text, not added: with SDK 30 the key contains "...302" followed by the uid, not
            // "...32". The order is app id, device id, OAID, SDK level, "2", uid, then the secret.
            String keyString = dspapid + devID + mOAID + Build.VERSION.SDK_INT + 2 + mUserInfo.uid + "YOUR_THIRD_AD_SECRET";
            //用MD5加密密钥串指定所有参数组成的字符串
            String keycode = ProxyCacheUtils.computeMD5(keyString);
            // The query repeats the signed fields, with ptype=2 matching the literal 2 in the key
            // and appsign carrying the uid. "?" is appended unconditionally, so a stored URL that
            // already has a query would get a second "?".
            url = url + "?ptype=2&deviceid=" + devID + "&androidosv=" + Build.VERSION.SDK_INT + "&appid=" + dspapid + "&msaoaid=" + mOAID + "&appsign=" + mUserInfo.uid + "&keycode=" + keycode;
            msg.url = url;
            msg.title = mActivity.getResources().getString(R.string.app_my_game);
            msg.refer = "mine_game";
            ThirdWebViewActivity.invoke(mActivity, msg);
        } else if (v.getId() == R.id.rl_mine_game_community && Session.getInstance().getCurUserInfo() != null) {
            Message msg = new Message();
            String gameUrl = PrefsUtil.getCommonStringPrefs("flag_game_community_url", "");
            // Picks the query separator: a URL without "?" gets "?", one with "?" not at the end
            // gets "&", and one ending in "?" is left as is. For example "a?b=1" becomes
            // "a?b=1&app_uid=...".
            if (gameUrl.contains("?")) {
                if (!gameUrl.endsWith("?")) {
                    gameUrl = gameUrl + "&";
                }
            } else {
                gameUrl = gameUrl + "?";
            }
            gameUrl = gameUrl + "app_uid=" + Session.getInstance().getCurUserInfo().uid + "&app_token=";
            String appKey = "YOUR_GAME_COMMUNITY_APP_KEY";
            // The token is the MD5 of the uid immediately followed by the app key, appended after
            // "app_token=".
            String token = ProxyCacheUtils.computeMD5(Session.getInstance().getCurUserInfo().uid + appKey);
            gameUrl = gameUrl + token;
            msg.url = gameUrl;
            msg.refer = "mine_game_community";
            msg.title = "火游社区";
            CommonWebviewActivity.invoke(mActivity, msg);
            Analytics.getInstance().event("btncli", "refer:puser_edit", "type:fire_game");
        } else if (v.getId() == R.id.rlayout_mine_shop) {
            // Passes mUserInfo as is, which may be null when no session user existed at initView.
            RecommendWindowActivity.invoke(mActivity, mUserInfo, "puser_h");
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Rolling is only stopped, and on resume restarted, when the banner reports it has been
        // shown; a hidden or never-loaded banner is left alone.
        if (mBannerView != null && mBannerView.hasShown()) {
            mBannerView.stopRoll();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Each fragment resume requests the user info again and repaints once it arrives.
        loadPersonInfo();

        if (mBannerView != null && mBannerView.hasShown()) {
            mBannerView.startRoll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Badge counts refresh on the Android onResume callback rather than on onFragmentResume.
        showMsgCount();
    }
}
