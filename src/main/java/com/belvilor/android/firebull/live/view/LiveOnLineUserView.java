/*
 * Shows a live room's audience as a paged, pull-to-refresh list, plus a row of links to the mute
 * and kick lists that only the room's creating anchor sees. Showing the panel, pulling down, or
 * tapping retry on the status view requests page one and replaces the list. Scrolling to the end
 * requests the next page from the previous response's lastPos and appends it. Each request runs as
 * a LoadDataTask that holds the view weakly, and every callback drops its result once the view is
 * gone or its activity is finishing. setLiveInfo supplies the chatroom id that scopes the query
 * and decides whether the mute/kick row appears.
 */
package com.belvilor.android.firebull.live.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.UserContent;
import com.belvilor.android.firebull.live.txy.ForbidListActivity;
import com.belvilor.android.firebull.live.txy.LiveKickActivity;
import com.belvilor.android.firebull.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class LiveOnLineUserView extends AbsBaseLiveView implements LoadStatusView.OnLoadErrorListener, View.OnClickListener, BullRecyclerView.OnPullDownListener {
    public BullRecyclerView mListView;
    public SimpleRecAdapter mAdapter;
    public LoadStatusView mStatusView;
    public SwipeRefreshLayout mRefreshLayout;
    /**
     * Room whose chatroomId scopes the member query; it stays null until setLiveInfo, and requests
     * made before then carry no groupId.
     */
    public Live mLive;
    /**
     * Session user captured once in init; later session changes are not seen by the mute/kick row
     * check.
     */
    public UserInfo mUserInfo;
    /**
     * Last response received; its lastPos is the start offset for the next page, and -1 there
     * stops further paging.
     */
    public UserContent mContent;
    public LinearLayout mForbidLayout;
    public TextView mNoSpeakingTv;
    public TextView mKickingTv;

    public LiveOnLineUserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LiveOnLineUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveOnLineUserView(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.include_live_online_users_view, this);
        mUserInfo = Session.getInstance().getCurUserInfo();
        mListView = (BullRecyclerView) findViewById(R.id.v_list);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
        mListView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mListView.setSwipeRefreshLayout(mRefreshLayout);
        mAdapter = new SimpleRecAdapter(getContext(), 13, "paudience");
        mListView.setAdapter(mAdapter);
        mStatusView.setLoadErrorListener(this);
        mStatusView.setStatusBackgroudColor(getContext().getResources().getColor(R.color.transparent));
        mForbidLayout = (LinearLayout) findViewById(R.id.ll_forbid_layout);
        mNoSpeakingTv = (TextView) findViewById(R.id.tv_no_speaking_list);
        mKickingTv = (TextView) findViewById(R.id.tv_kick_list);
        // A click on the root view itself closes the panel (see onClick), while the two text views
        // open the mute list and the kick list.
        this.setOnClickListener(this);
        mNoSpeakingTv.setOnClickListener(this);
        mKickingTv.setOnClickListener(this);
        // This view is also the list's pull-down and load-more listener, so onRefresh and onMore
        // below are called by the list.
        mListView.setOnLoadMoreListener(this);
    }

    @Override
    public void onRefresh() {
        // A pull-down always reloads from offset 0 and replaces the adapter contents.
        if (mAdapter == null) {
            return;
        }
        getData(1);
    }

    @Override
    public void onMore() {
        // Pages only when a previous response exists and did not mark the end with lastPos -1. For
        // example, if the first page returned lastPos 10, the next request is sent with start=10.
        if (mContent != null && -1 != mContent.lastPos) {
            mListView.setShowFooter();
            getData(2);
        }
    }

    @Override
    public void showView() {
        // Each time the panel is shown it reloads page one and reports a page start with the
        // live's lsid (empty if no live is set) and the activity's refer sequence.
        super.showView();
        getData(1);
        Analytics.getInstance().onPageStart("refer:paudience", "info:" + (mLive == null ? "" : mLive.lsid), "rseq:" + mAvLiveActivity.getReferSeq());
    }

    @Override
    public void onError() {
        getData(1);
    }

    @Override
    public void onEmptyError() {
        getData(1);
    }

    /**
     * loadType 1 fetches from the start and replaces the list; any other value (2 is used)
     * continues from mContent.lastPos and appends.
     */
    private void getData(int loadType) {
        new LoadDataTask(this, loadType).start(UserContent.class);
    }

    public void updateAnchorStatus(Anchor anchor) {
        // Copies the follow state onto the first list row with the same uid and redraws only that
        // row; it does nothing for an empty uid or an empty list. Every item is cast to Anchor, so
        // the adapter must hold only Anchor objects, though null entries are skipped.
        if (anchor == null || StringUtil.isNull(anchor.uid) || mAdapter == null || CommonUtil.isEmpty(mAdapter.getList())) {
            return;
        }
        List datas = mAdapter.getList();
        for (int i = 0; i < datas.size(); i++) {
            Anchor ac = (Anchor) datas.get(i);
            if (ac != null && anchor.uid.equals(ac.uid)) {
                ac.isFocus = anchor.isFocus;
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * One request for a page of group members. A new instance is made per load, so mLoadType stays
     * fixed for all of its callbacks, and the weak reference lets the view be collected while a
     * request is in flight.
     */
    private static class LoadDataTask extends GsonRequestWrapper<UserContent> {

        public int mLoadType = 2;
        public WeakReference<LiveOnLineUserView> mWeak;

        private LoadDataTask(LiveOnLineUserView userView, int loadType) {
            mLoadType = loadType;
            mWeak = new WeakReference<LiveOnLineUserView>(userView);
        }

        /**
         * True when the view has been collected or its activity is missing or finishing; each
         * callback checks this first and then does nothing.
         */
        private boolean hasDetached(LiveOnLineUserView userView){
            return userView==null || userView.mBeautyActivity==null|| userView.mBeautyActivity.isFinishing();
        }

        @Override
        public String generalUrl() {
            LiveOnLineUserView userView = mWeak.get();
            // With no live view to read from, an empty URL is returned.
            if(hasDetached(userView)){
                return "";
            }
            ParamBuilder params = new ParamBuilder();
            // 直播间id
            if (userView.mLive != null && StringUtil.isNotNull(userView.mLive.chatroomId)) {
                params.append("groupId", userView.mLive.chatroomId);
            }
            // Pages are requested 10 at a time. A refresh starts at 0, later pages start at the
            // previous response's lastPos, and withOwner is always sent as 0.
            params.append("size", 10);
            params.append("start", mLoadType == 1 ? 0 : userView.mContent.lastPos);
            params.append("withOwner", 0);
            return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().GROUP_MEMBER_LIST);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            LiveOnLineUserView userView = mWeak.get();
            if(hasDetached(userView)){
                return;
            }
            // The spinner and status change happen only on a first load into an empty list, so a
            // refresh over existing rows keeps those rows visible.
            if (mLoadType == 1 && userView.mAdapter.getCount() == 0) {
                userView.mRefreshLayout.setRefreshing(true);
                userView.mStatusView.setStatus(3, "paudience");
            }
        }

        @Override
        public void onSuccess(UserContent content) {
            LiveOnLineUserView userView = mWeak.get();
            if(hasDetached(userView)){
                return;
            }
            // The response is stored even when it is null or empty, and onMore later decides from
            // this stored value whether to page.
            userView.mContent = content;
            userView.mListView.loadComplete();
            userView.mStatusView.setStatus(3, "paudience");
            // Rows replace the list on a refresh and are appended for a later page. An empty
            // refresh switches the status view to status 1, while an empty later page leaves the
            // list as it is.
            if (content != null && !CommonUtil.isEmpty(content.userFaces)) {
                if (mLoadType == 1) {
                    userView.mAdapter.setList(content.userFaces);
                } else {
                    userView.mAdapter.addAll(content.userFaces);
                }
                userView.mAdapter.notifyDataSetChanged();
                setFooter(content);
            } else if (mLoadType == 1) {
                userView.mStatusView.setStatus(1, "paudience");
            }
        }

        @Override
        public void onError(int status, VolleyError error) {
            LiveOnLineUserView userView = mWeak.get();
            if(hasDetached(userView)){
                return;
            }
            userView.mListView.setHideFooter();
            userView.mListView.loadComplete();
            // After a failure, rows already shown stay and the status goes to 3; with nothing
            // shown, it becomes 1 when the network is connected and 2 when it is not.
            if (userView.mAdapter.getList() != null && userView.mAdapter.getList().size() > 0) {
                userView.mStatusView.setStatus(3, "paudience");
            } else {
                userView.mStatusView.setStatus(NetworkUtil.isConnected(userView.getContext()) ? 1 : 2, "paudience");
            }
        }

        @Override
        public void onAuthFailure(int status) {
            LiveOnLineUserView userView = mWeak.get();
            if(hasDetached(userView)){
                return;
            }
            userView.mListView.setHideFooter();
            userView.mListView.loadComplete();
            if (userView.mAdapter.getList() != null && userView.mAdapter.getList().size() > 0) {
                userView.mStatusView.setStatus(3, "paudience");
            } else {
                userView.mStatusView.setStatus(NetworkUtil.isConnected(userView.getContext()) ? 1 : 2, "paudience");
            }
        }

        private void setFooter(UserContent content) {
            LiveOnLineUserView userView = mWeak.get();
            if(hasDetached(userView)){
                return;
            }
            // A lastPos of -1 from the server marks the last page and hides the loading footer;
            // any other value keeps the footer shown for onMore.
            if (content.lastPos == -1) {
                userView.mListView.setHideFooter();
            } else {
                userView.mListView.setShowFooter();
            }
        }
    }

    public void setLiveInfo(Live live) {
        // Setting the live also recomputes whether the mute/kick row is visible.
        this.mLive = live;
        isShowForbidAndKickList();
    }

    private void isShowForbidAndKickList() {
        // The row is shown only when the session user is flagged as a live creator and is also the
        // anchor of this live; a missing live, anchor or uid hides it.
        if (mLive == null || mUserInfo == null || mLive.anchor == null || StringUtil.isNull(mLive.anchor.uid) || StringUtil.isNull(mUserInfo.uid)) {
            mForbidLayout.setVisibility(View.GONE);
        } else {
            if (mUserInfo.isLiveCreater && mLive.anchor.uid.equals(mUserInfo.uid)) {
                mForbidLayout.setVisibility(View.VISIBLE);
            } else {
                mForbidLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A click on the panel background closes it. The two list buttons pass the current live to
        // the activity they open, and that live is null if setLiveInfo was never called.
        if (v == this) {
            this.hideView();
        } else if (v == mNoSpeakingTv) {
            ForbidListActivity.invoke(mBeautyActivity, mLive);
        } else if (v == mKickingTv) {
            LiveKickActivity.invoke(mBeautyActivity, mLive);
        }
    }
}
