/*
 * Shows a pull-to-refresh, paged list of the members of the current live room's chat group inside
 * a live-room overlay. showView and the list's refresh, load-more and retry callbacks all go
 * through getData. getData starts a LoadDataTask with load type 1, which restarts from the first
 * item, or 2, which continues from the last response's lastPos. The task holds the view only
 * weakly and writes its result back into mContent, mAdapter, mListView and mStatusView, so the
 * latest response decides whether more pages can be requested. Call setLiveInfo before showView,
 * because the request's group id and the analytics info are read from mLive.
 */
package com.belvilor.android.firebull.live.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.UserContent;
import com.belvilor.android.firebull.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;

/**
 * The view registers itself as the list's load-more listener, the status view's retry listener and
 * its own click listener; a click delivered to the view itself hides it.
 */
public class LiveGuardManagerView extends AbsBaseLiveView implements LoadStatusView.OnLoadErrorListener, View.OnClickListener, BullRecyclerView.OnPullDownListener {

    /**
     * Set through setLiveInfo and may stay null; then requests carry no group id and analytics get
     * an empty info value.
     */
    public Live mLive;
    public BullRecyclerView mListView;
    public LoadStatusView mStatusView;
    public SwipeRefreshLayout mRefreshLayout;
    public SimpleRecAdapter mAdapter;
    public LinearLayout mForbidLayout;
    public UserInfo mUserInfo;

    /**
     * Holds the last response, or null before the first one or after a null response. Its lastPos
     * is where the next page starts, and -1 means there are no more pages.
     */
    public UserContent mContent;

    /**
     * All three constructors run the same setup: inflate the shared layout, read the current
     * session user, wire the list, refresh layout, adapter and status view, and hide the forbid
     * layout. Any change to this setup has to be repeated in each constructor.
     */
    public LiveGuardManagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RelativeLayout.inflate(getContext(), R.layout.include_live_online_users_view, this);
        mUserInfo = Session.getInstance().getCurUserInfo();

        mListView = (BullRecyclerView) findViewById(R.id.v_list);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);

        mListView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mListView.setSwipeRefreshLayout(mRefreshLayout);
        // The same "paudience" tag is passed to every status view call here and forms the
        // analytics refer.
        mAdapter = new SimpleRecAdapter(getContext(), 26, "paudience");
        mListView.setAdapter(mAdapter);
        mStatusView.setLoadErrorListener(this);
        mStatusView.setStatusBackgroudColor(getContext().getResources().getColor(R.color.transparent));

        mForbidLayout = (LinearLayout) findViewById(R.id.ll_forbid_layout);

        setOnClickListener(this);
        mListView.setOnLoadMoreListener(this);
        mForbidLayout.setVisibility(View.GONE);
    }

    /**
     * Same setup as the three-argument constructor.
     */
    public LiveGuardManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(getContext(), R.layout.include_live_online_users_view, this);
        mUserInfo = Session.getInstance().getCurUserInfo();

        mListView = (BullRecyclerView) findViewById(R.id.v_list);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);

        mListView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mListView.setSwipeRefreshLayout(mRefreshLayout);
        mAdapter = new SimpleRecAdapter(getContext(), 26, "paudience");
        mListView.setAdapter(mAdapter);
        mStatusView.setLoadErrorListener(this);
        mStatusView.setStatusBackgroudColor(getContext().getResources().getColor(R.color.transparent));

        mForbidLayout = (LinearLayout) findViewById(R.id.ll_forbid_layout);

        setOnClickListener(this);
        mListView.setOnLoadMoreListener(this);
        mForbidLayout.setVisibility(View.GONE);
    }

    /**
     * Same setup as the three-argument constructor.
     */
    public LiveGuardManagerView(Context context) {
        super(context);
        RelativeLayout.inflate(getContext(), R.layout.include_live_online_users_view, this);
        mUserInfo = Session.getInstance().getCurUserInfo();

        mListView = (BullRecyclerView) findViewById(R.id.v_list);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);

        mListView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mListView.setSwipeRefreshLayout(mRefreshLayout);
        mAdapter = new SimpleRecAdapter(getContext(), 26, "paudience");
        mListView.setAdapter(mAdapter);
        mStatusView.setLoadErrorListener(this);
        mStatusView.setStatusBackgroudColor(getContext().getResources().getColor(R.color.transparent));

        mForbidLayout = (LinearLayout) findViewById(R.id.ll_forbid_layout);

        setOnClickListener(this);
        mListView.setOnLoadMoreListener(this);
        mForbidLayout.setVisibility(View.GONE);
    }

    /**
     * Load type 1 reloads from the first item and replaces the rows; 2, the only other value used
     * here, appends from mContent.lastPos.
     */
    private void getData(int loadType) {
        new LoadDataTask(this, loadType).start(UserContent.class);
    }

    @Override
    public void onClick(View v) {
        if (v == this) {
            hideView();
        }
    }

    /**
     * Requests the next page only when a previous response exists and its lastPos is not -1;
     * otherwise nothing is loaded and the footer is left as it is.
     */
    @Override
    public void onMore() {
        if (null != mContent && -1 != mContent.lastPos) {
            mListView.setShowFooter();
            getData(2);
        }
    }

    @Override
    public void onRefresh() {
        // Returns without loading if the adapter has not been created.
        if (mAdapter == null) {
            return;
        }
        getData(1);
    }

    /**
     * Both retry callbacks of the status view reload from the first page.
     */
    @Override
    public void onEmptyError() {
        getData(1);
    }

    @Override
    public void onError() {
        getData(1);
    }

    public void setLiveInfo(Live liveInfo) {
        this.mLive = liveInfo;
    }

    /**
     * Every time the view is shown, the list is reloaded from the first page. An analytics page
     * start is also logged with the live's lsid, empty when no live is set, and the activity's
     * refer sequence.
     */
    @Override
    public void showView() {
        super.showView();
        getData(1);
        Analytics.getInstance().onPageStart("refer:paudience", "info:" + (mLive == null ? "" : mLive.lsid), "rseq:" + mAvLiveActivity.getReferSeq());
    }

    /**
     * get online users data
     */
    private static class LoadDataTask extends GsonRequestWrapper<UserContent> {

        /**
         * 1 for a first-page reload, 2 for an appended page; the constructor always overwrites the
         * default.
         */
        public int mLoadType = 2;
        /**
         * A weak reference, so a pending request does not keep the view alive; each callback
         * re-reads it and stops if it has been cleared.
         */
        public WeakReference<LiveGuardManagerView> mWeak;

        /**
         * Treats the view as gone when it has been collected, or when the activity field inherited
         * from the base view is null or finishing. This keeps callbacks from touching the views of
         * a closing screen.
         */
        private boolean hasDetached(LiveGuardManagerView view) {
            return view == null || view.mBeautyActivity == null || view.mBeautyActivity.isFinishing();
        }

        private LoadDataTask(LiveGuardManagerView context, int loadType) {
            mLoadType = loadType;
            mWeak = new WeakReference<>(context);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            LiveGuardManagerView LiveGuardManagerView = mWeak.get();
            if (hasDetached(LiveGuardManagerView)) {
                return;
            }
            // The spinner and status are forced only for a reload into an empty list; a reload
            // over existing rows, or a load-more, leaves them as they are.
            if (mLoadType == 1 && LiveGuardManagerView.mAdapter.getCount() == 0) {
                LiveGuardManagerView.mRefreshLayout.setRefreshing(true);
                LiveGuardManagerView.mStatusView.setStatus(3, "paudience");
            }
        }

        @Override
        public String generalUrl() {
            LiveGuardManagerView LiveGuardManagerView = mWeak.get();
            // An empty URL is returned once the view is gone.
            if (hasDetached(LiveGuardManagerView)) {
                return "";
            }
            ParamBuilder builder = new ParamBuilder();
            // groupId is sent only when the live has a non-empty chatroomId.
            if (LiveGuardManagerView.mLive != null && StringUtil.isNotNull(LiveGuardManagerView.mLive.chatroomId)) {
                builder.append("groupId", LiveGuardManagerView.mLive.chatroomId);
            }
            builder.append("size", 10);
            // Example: a refresh sends start=0, and a load-more after a response whose lastPos is
            // 10 sends start=10. Load type 2 needs mContent to be non-null, which onMore checks
            // before it calls getData(2).
            builder.append("start", mLoadType == 1 ? 0 : LiveGuardManagerView.mContent.lastPos);
            builder.append("withOwner", 0);
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().GROUP_MEMBER_LIST);
        }

        @Override
        public void onSuccess(UserContent result) {
            LiveGuardManagerView LiveGuardManagerView = mWeak.get();
            if (hasDetached(LiveGuardManagerView)) {
                return;
            }
            // The response is stored even when null, so onMore stops requesting pages until a
            // later response arrives.
            LiveGuardManagerView.mContent = result;
            LiveGuardManagerView.mListView.loadComplete();
            LiveGuardManagerView.mStatusView.setStatus(3, "paudience");
            // An empty page sets status 1 only on a refresh; on a load-more the existing rows stay
            // and the footer is not updated.
            if (result == null || CommonUtil.isEmpty(result.userFaces)) {
                if (mLoadType == 1) {
                    LiveGuardManagerView.mStatusView.setStatus(1, "paudience");
                }
                return;
            }

            // A refresh replaces the rows, and a load-more appends them.
            if (mLoadType == 1) {
                LiveGuardManagerView.mAdapter.setList(result.userFaces);
            } else {
                LiveGuardManagerView.mAdapter.addAll(result.userFaces);
            }
            LiveGuardManagerView.mAdapter.notifyDataSetChanged();
            setFooter(result);
        }

        private void setFooter(UserContent result) {
            LiveGuardManagerView element = mWeak.get();
            if (hasDetached(element)) {
                return;
            }
            // lastPos -1 marks the last page and hides the footer; any other value keeps the
            // footer shown for the next load-more.
            if (result.lastPos == -1) {
                element.mListView.setHideFooter();
            } else {
                element.mListView.setShowFooter();
            }
        }

        /**
         * Rows already shown are kept with status 3. With an empty list, status 1 or 2 is chosen
         * by whether the network is connected, and the footer is hidden in both cases.
         */
        @Override
        public void onError(int arg0, VolleyError arg1) {
            LiveGuardManagerView element = mWeak.get();
            if (hasDetached(element)) {
                return;
            }
            element.mListView.setHideFooter();
            element.mListView.loadComplete();
            if (element.mAdapter.getList() != null && element.mAdapter.getList().size() > 0) {
                element.mStatusView.setStatus(3, "paudience");
            } else {
                element.mStatusView.setStatus(NetworkUtil.isConnected(element.getContext()) ? 1 : 2,
                        "paudience");
            }
        }

        /**
         * Handled the same way as a network error.
         */
        @Override
        public void onAuthFailure(int authExceptionCode) {
            LiveGuardManagerView element = mWeak.get();
            if (hasDetached(element)) {
                return;
            }
            element.mListView.setHideFooter();
            element.mListView.loadComplete();
            if (element.mAdapter.getList() != null && element.mAdapter.getList().size() > 0) {
                element.mStatusView.setStatus(3, "paudience");
            } else {
                element.mStatusView.setStatus(NetworkUtil.isConnected(element.getContext()) ? 1 : 2,
                        "paudience");
            }
        }
    }
}
