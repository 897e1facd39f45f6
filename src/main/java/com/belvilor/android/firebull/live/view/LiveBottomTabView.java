/*
 * Builds the bottom action panel of a live room. Each constructor inflates
 * include_live_bottom_tab_view, keeps the current session user, finds the buttons and sends their
 * clicks, plus clicks on the panel itself, to onClick. setIsVisible picks which buttons appear
 * from a LiveUserInfoContent and common prefs flags. showView(boolean) sets one more button before
 * showing the panel. onClick passes each button to a helper or screen reached through the
 * inherited mAvLiveActivity and logs a "btncli" analytics event. Button visibility stays as the
 * layout declares it until setIsVisible is first called.
 */
package com.belvilor.android.firebull.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.danikula.videocache.ProxyCacheUtils;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.LiveUserInfoContent;
import com.belvilor.android.firebull.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.firebull.ui.AuctionRedenvelopeActivity;
import com.belvilor.android.firebull.ui.CommonWebviewActivity;
import com.belvilor.android.firebull.ui.TaskListActivity;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class LiveBottomTabView extends AbsBaseLiveView implements View.OnClickListener {

    public TextView mAuctionRedTv;//拍卖红包
    public TextView mFireDirllGifTv;//火钻礼物
    public TextView mFireTicketGifTv;//火票礼物
    public TextView mWinAllDirectionsTv;//赢取四方
    public TextView mGuardTv;//一键守护
    public TextView mFeedBullTv;//喂牛
    public ImageView mTaskTipTv;
    public RelativeLayout mTaskRl;
    public TextView mHuoyouTv;

    /**
     * Only the constructors here assign this, from the session at build time. setIsVisible reads
     * this copy, so a user change after construction is not seen until the field is set again.
     */
    public UserInfo mUserInfo;
    public TextView mDigFCTv;
    public TextView mGrabRedTv;


    /**
     * All three constructors run the same steps. The layout must be inflated into this view before
     * the findViewById calls, or every lookup would return null and the setOnClickListener calls
     * below would throw.
     */
    public LiveBottomTabView(Context context) {
        super(context);
        RelativeLayout.inflate(getContext(), R.layout.include_live_bottom_tab_view, this);

        mUserInfo = Session.getInstance().getCurUserInfo();

        mAuctionRedTv = (TextView) findViewById(R.id.tv_auction_red);
        mFireTicketGifTv = (TextView) findViewById(R.id.tv_fire_ticket_gift);
        mFireDirllGifTv = (TextView) findViewById(R.id.tv_fire_drill_gift);
        mWinAllDirectionsTv = (TextView) findViewById(R.id.tv_win_all_directions);
        mGuardTv = (TextView) findViewById(R.id.tv_guard);
        mFeedBullTv = (TextView) findViewById(R.id.tv_feed_bull);
        mDigFCTv = (TextView) findViewById(R.id.tv_dig_fc);
        mGrabRedTv = (TextView)findViewById(R.id.tv_grab_red);
        mTaskTipTv = (ImageView) findViewById(R.id.tv_task_tip);
        mTaskRl = (RelativeLayout) findViewById(R.id.rl_task);
        mHuoyouTv = (TextView) findViewById(R.id.tv_huoyou);
        // Listening on the root view makes a tap on the panel background, outside any button,
        // reach the v == this branch and close the panel.
        setOnClickListener(this);
        mAuctionRedTv.setOnClickListener(this);
        mFireTicketGifTv.setOnClickListener(this);
        mFireDirllGifTv.setOnClickListener(this);
        mWinAllDirectionsTv.setOnClickListener(this);
        mGuardTv.setOnClickListener(this);
        mFeedBullTv.setOnClickListener(this);
        mTaskRl.setOnClickListener(this);
        mHuoyouTv.setOnClickListener(this);
        mDigFCTv.setOnClickListener(this);
        mGrabRedTv.setOnClickListener(this);
    }

    public LiveBottomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(getContext(), R.layout.include_live_bottom_tab_view, this);
        mUserInfo = Session.getInstance().getCurUserInfo();

        mAuctionRedTv = (TextView) findViewById(R.id.tv_auction_red);
        mFireTicketGifTv = (TextView) findViewById(R.id.tv_fire_ticket_gift);
        mFireDirllGifTv = (TextView) findViewById(R.id.tv_fire_drill_gift);
        mWinAllDirectionsTv = (TextView) findViewById(R.id.tv_win_all_directions);
        mGuardTv = (TextView) findViewById(R.id.tv_guard);
        mFeedBullTv = (TextView) findViewById(R.id.tv_feed_bull);
        mDigFCTv = (TextView) findViewById(R.id.tv_dig_fc);
        mGrabRedTv = (TextView)findViewById(R.id.tv_grab_red);
        mTaskTipTv = (ImageView) findViewById(R.id.tv_task_tip);
        mTaskRl = (RelativeLayout) findViewById(R.id.rl_task);
        mHuoyouTv = (TextView) findViewById(R.id.tv_huoyou);
        setOnClickListener(this);
        mAuctionRedTv.setOnClickListener(this);
        mFireTicketGifTv.setOnClickListener(this);
        mFireDirllGifTv.setOnClickListener(this);
        mWinAllDirectionsTv.setOnClickListener(this);
        mGuardTv.setOnClickListener(this);
        mFeedBullTv.setOnClickListener(this);
        mTaskRl.setOnClickListener(this);
        mHuoyouTv.setOnClickListener(this);
        mDigFCTv.setOnClickListener(this);
        mGrabRedTv.setOnClickListener(this);
    }

    public LiveBottomTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RelativeLayout.inflate(getContext(), R.layout.include_live_bottom_tab_view, this);

        mUserInfo = Session.getInstance().getCurUserInfo();

        mAuctionRedTv = (TextView) findViewById(R.id.tv_auction_red);
        mFireTicketGifTv = (TextView) findViewById(R.id.tv_fire_ticket_gift);
        mFireDirllGifTv = (TextView) findViewById(R.id.tv_fire_drill_gift);
        mWinAllDirectionsTv = (TextView) findViewById(R.id.tv_win_all_directions);
        mGuardTv = (TextView) findViewById(R.id.tv_guard);
        mFeedBullTv = (TextView) findViewById(R.id.tv_feed_bull);
        mDigFCTv = (TextView)findViewById(R.id.tv_dig_fc);
        mGrabRedTv = (TextView)findViewById(R.id.tv_grab_red);
        mTaskTipTv = (ImageView) findViewById(R.id.tv_task_tip);
        mTaskRl = (RelativeLayout) findViewById(R.id.rl_task);
        mHuoyouTv = (TextView) findViewById(R.id.tv_huoyou);
        setOnClickListener(this);
        mAuctionRedTv.setOnClickListener(this);
        mFireTicketGifTv.setOnClickListener(this);
        mFireDirllGifTv.setOnClickListener(this);
        mWinAllDirectionsTv.setOnClickListener(this);
        mGuardTv.setOnClickListener(this);
        mFeedBullTv.setOnClickListener(this);
        mTaskRl.setOnClickListener(this);
        mHuoyouTv.setOnClickListener(this);
        mDigFCTv.setOnClickListener(this);
        mGrabRedTv.setOnClickListener(this);
    }

    /**
     * Views are matched by identity against the cached fields, so a click from any view without a
     * branch does nothing. Every branch except the community one calls hideView after starting its
     * action.
     */
    @Override
    public void onClick(View v) {
        if (v == this){
            hideView();
        } else if (v == mFeedBullTv){
            mAvLiveActivity.getLiveGameHelper().showFeedBullGameView();
            hideView();
            Analytics.getInstance().event("btncli", "type:feedbull_game");
        } else if (v == mTaskRl){
            // The task tip is hidden both here and in the hall fragment before the task list
            // opens.
            mTaskTipTv.setVisibility(GONE);
            mAvLiveActivity.getLiveHallFragment().setTaskTipGone();
            TaskListActivity.invoke(mAvLiveActivity);
            hideView();
            Analytics.getInstance().event("btncli", "type:task_cli");
        } else if (v == mGuardTv){
            mAvLiveActivity.getLiveGiftHelper().showGuardView();
            hideView();
            Analytics.getInstance().event("btncli", "type:guard_game");
        } else if (v == mWinAllDirectionsTv){
            mAvLiveActivity.getLiveGameHelper().showWinEightGameView();
            hideView();
            Analytics.getInstance().event("btncli", "type:eight_game");
        } else if (v == mFireTicketGifTv){
            // The fire-ticket and fire-drill buttons share showGameView and differ only in the
            // code they pass, 3 and 4.
            mAvLiveActivity.getLiveGameHelper().showGameView(3);
            hideView();
            Analytics.getInstance().event("btncli", "type:ft_game");
        } else if (v == mFireDirllGifTv){
            mAvLiveActivity.getLiveGameHelper().showGameView(4);
            hideView();
            Analytics.getInstance().event("btncli", "type:fb_game");
        } else if(v == mHuoyouTv){
            // The community branch opens a web page built from the
            // "flag_live_game_community_content" pref. Unlike the other branches, it leaves this
            // panel showing.
            Message msg = new Message();
            String url = PrefsUtil.getCommonStringPrefs("flag_live_game_community_content", "");
            // Picks the separator before the query params. A value with no "?" gets "?" added.
            // "p?x=1" gets "&" added. A value that already ends in "?" is left unchanged, so "p?"
            // becomes "p?app_uid=...".
            if (url.contains("?")) {
                if (!url.endsWith("?")) {
                    url += "&";
                }
            } else {
                url += "?";
            }
            // The uid is joined into the string as is, and app_token is left open so the hash
            // below fills its value.
            url += "app_uid=" + Session.getInstance().getCurUserInfo().uid+"&app_token=";
            // the token is the MD5 of the uid followed by a fixed salt
            url += ProxyCacheUtils.computeMD5(Session.getInstance().getCurUserInfo().uid + "APP_TOKEN_SALT_PLACEHOLDER");
            msg.url = url;
            msg.refer = "mine_game_community";
            msg.title = "火游社区";
            CommonWebviewActivity.invoke(mAvLiveActivity, msg);
            // This event also carries the activity's refer, which the other events here do not.
            Analytics.getInstance().event("btncli", "refer:" + mAvLiveActivity.getRefer(), "type:fire_game");
        } else if(v == mAuctionRedTv){
            AuctionRedenvelopeActivity.invoke(mAvLiveActivity);
            hideView();
            Analytics.getInstance().event("btncli", "type:auction_redpack");
        } else if(v == mDigFCTv){
            // Without a current live there is no lsid, so no page is opened. The panel still hides
            // and the event is still logged.
            if (mAvLiveActivity.getLive() != null) {
                // "lsid=" is appended directly after the FCMINING value, with no separator added
                // here. The second argument, 0.8f, is passed through to showOpView unchanged.
                mAvLiveActivity.getLiveGameHelper().showOpView(WaquAPI.getInstance().FCMINING +
                        "lsid=" + mAvLiveActivity.getLive().lsid, 0.8f);
            }
            hideView();
            Analytics.getInstance().event("btncli", "type:dig_fc");
        } else if (v == mGrabRedTv){
            if (mAvLiveActivity.getLive() != null) {
                // Same flow as the dig branch, but it uses the ROBPACKET value and passes 0.99f.
                mAvLiveActivity.getLiveGameHelper().showOpView(WaquAPI.getInstance().ROBPACKET +
                        "lsid=" + mAvLiveActivity.getLive().lsid, 0.99f);
            }
            hideView();
            Analytics.getInstance().event("btncli", "type:grab_red");
        }
    }

    /**
     * isZhiBO affects only the win-all-directions button. The other buttons keep whatever
     * setIsVisible last set before super.showView() shows the panel.
     */
    public void showView(boolean isZhiBO) {
        mWinAllDirectionsTv.setVisibility(isZhiBO ? View.VISIBLE : GONE);
        super.showView();
    }

    /**
     * Sets each button from its own condition, so calling this again after content or prefs change
     * brings the whole panel up to date. A null content hides the gift, guard and feed-bull
     * buttons but shows the auction, dig and grab buttons.
     */
    public void setIsVisible(LiveUserInfoContent content) {
        // Both gift buttons need a known user who is not the live creator, plus the matching
        // content field. For example, a null mUserInfo hides both gift buttons even when
        // content.bigWinner and content.fbGame are set.
        if (mUserInfo != null && !mUserInfo.isLiveCreater && content != null && content.bigWinner != null) {
            mFireTicketGifTv.setVisibility(VISIBLE);
        } else {
            mFireTicketGifTv.setVisibility(GONE);
        }

        if (mUserInfo != null && !mUserInfo.isLiveCreater && content != null && content.fbGame != null) {
            mFireDirllGifTv.setVisibility(VISIBLE);
        } else {
            mFireDirllGifTv.setVisibility(GONE);
        }

        // Guard and feed-bull depend only on their wrapper objects being present, not on the
        // user's role.
        if (content != null && content.guardWrapper != null){
            mGuardTv.setVisibility(VISIBLE);
        } else {
            mGuardTv.setVisibility(GONE);
        }

        if (content != null && content.feedBullWrapper != null) {
            mFeedBullTv.setVisibility(VISIBLE);
        } else {
            mFeedBullTv.setVisibility(GONE);
        }
        // The task row is controlled by "flag_task_open". The tip inside it is shown only when
        // "flag_task_mark" is also true. When the row is hidden, the tip's own visibility is left
        // as it was.
        if(PrefsUtil.getCommonBooleanPrefs("flag_task_open", false)){
            mTaskRl.setVisibility(View.VISIBLE);
            if (PrefsUtil.getCommonBooleanPrefs("flag_task_mark", false)) {
                mTaskTipTv.setVisibility(VISIBLE);
            } else {
                mTaskTipTv.setVisibility(GONE);
            }
        } else {
            mTaskRl.setVisibility(View.GONE);
        }

        // The community button is shown exactly when the same pref that onClick turns into a URL
        // is not empty.
        if (StringUtil.isNull(PrefsUtil.getCommonStringPrefs("flag_live_game_community_content", ""))) {
            mHuoyouTv.setVisibility(GONE);
        } else {
            mHuoyouTv.setVisibility(VISIBLE);
        }

        // The auction, dig and grab buttons are hidden only when content is present and its flag
        // is false. For example, a null content leaves all three visible, while content with
        // auctionRedpackOpen false hides the auction button.
        if(content != null && !content.auctionRedpackOpen){
            mAuctionRedTv.setVisibility(View.GONE);
        } else {
            mAuctionRedTv.setVisibility(View.VISIBLE);
        }

        if(content != null && !content.allGetFcOpen){
            mDigFCTv.setVisibility(View.GONE);
        } else {
            mDigFCTv.setVisibility(View.VISIBLE);
        }

        if(content != null && !content.robRedpackOpen){
            mGrabRedTv.setVisibility(View.GONE);
        } else {
            mGrabRedTv.setVisibility(View.VISIBLE);
        }
    }
}
