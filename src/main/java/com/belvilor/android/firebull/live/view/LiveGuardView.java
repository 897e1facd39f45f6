/*
 * Shows a panel in the live screen that lists guard entries, fetched page by page from the
 * GUARD_LIST endpoint. showView, pull-to-refresh and the status view's retry callbacks all start
 * an initial load. Reaching the end of the list starts a load-more that continues from the lastPos
 * of the previous response. LoadDataTask holds the view weakly, builds the request from mLive and
 * mContent, and on success stores the response in mContent, fills the LiveGuardTopView header and
 * the adapter, and picks the manager icon. mContent is the state these paths share: it sets the
 * paging offset and decides whether the manager action is allowed.
 */
package com.belvilor.android.firebull.live.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.GuardListContent;
import com.belvilor.android.firebull.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;

/**
 * The view is its own click, retry and load-more listener, so all of these callbacks end in
 * getData with one of the two LoadDataTask load types.
 */
public class LiveGuardView extends AbsBaseLiveView implements LoadStatusView.OnLoadErrorListener, View.OnClickListener, BullRecyclerView.OnPullDownListener {
    public SimpleRecAdapter mAdapter;
    public BullRecyclerView mListView;
    public GuardListContent mContent;
    public SwipeRefreshLayout mRefreshLayout;
    public LoadStatusView mStatusView;
    public ImageView mGuardManagerIv;
    public LiveGuardTopView mLiveGuardTopView;
    public UserInfo mUserInfo;
    public Live mLive;

    /**
     * The three constructors repeat the same setup, so any change to inflation, adapter or
     * listeners must be made in each of them.
     */
    public LiveGuardView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_live_guard_view, this);

        // The session user is read once, at construction; the permission checks later ask Session
        // directly instead of using this field.
        mUserInfo = Session.getInstance().getCurUserInfo();
        mListView = (BullRecyclerView) findViewById(R.id.v_list);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
        mGuardManagerIv = (ImageView) findViewById(R.id.iv_guard_manager);


        //线性展示
        mListView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        // Linking the refresh layout lets a pull gesture reach onRefresh through the
        // OnPullDownListener interface.
        mListView.setSwipeRefreshLayout(mRefreshLayout);

        mLiveGuardTopView = new LiveGuardTopView(mAvLiveActivity);

        mAdapter = new SimpleRecAdapter(getContext(), 19, "guard");

        // The top view goes in as an adapter header, so it scrolls with the guard rows and is
        // filled separately by setInfo on each initial load.
        mAdapter.addHeaderView(mLiveGuardTopView);



        mListView.setAdapter(mAdapter);


        mStatusView.setLoadErrorListener(this);
        mStatusView.setStatusBackgroudColor(getContext().getResources().getColor(R.color.transparent));

        // A click on the panel itself reaches the v == this branch of onClick and hides the panel.
        setOnClickListener(this);
        mGuardManagerIv.setOnClickListener(this);
        //设置加载更多监听
        mListView.setOnLoadMoreListener(this);
    }

    public LiveGuardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_live_guard_view, this);

        mUserInfo = Session.getInstance().getCurUserInfo();
        mListView = (BullRecyclerView) findViewById(R.id.v_list);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
        mGuardManagerIv = (ImageView) findViewById(R.id.iv_guard_manager);

        //线性展示
        mListView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mListView.setSwipeRefreshLayout(mRefreshLayout);

        mLiveGuardTopView = new LiveGuardTopView(mAvLiveActivity);

        mAdapter = new SimpleRecAdapter(getContext(), 19, "guard");

        mAdapter.addHeaderView(mLiveGuardTopView);

        mListView.setAdapter(mAdapter);

        mStatusView.setLoadErrorListener(this);
        mStatusView.setStatusBackgroudColor(getContext().getResources().getColor(R.color.transparent));

        setOnClickListener(this);
        mGuardManagerIv.setOnClickListener(this);
        //设置加载更多监听
        mListView.setOnLoadMoreListener(this);
    }

    public LiveGuardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_live_guard_view, this);

        mUserInfo = Session.getInstance().getCurUserInfo();
        mListView = (BullRecyclerView) findViewById(R.id.v_list);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
        mGuardManagerIv = (ImageView) findViewById(R.id.iv_guard_manager);

        //线性展示
        mListView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mListView.setSwipeRefreshLayout(mRefreshLayout);

        mLiveGuardTopView = new LiveGuardTopView(mAvLiveActivity);

        mAdapter = new SimpleRecAdapter(getContext(), 19, "guard");

        mAdapter.addHeaderView(mLiveGuardTopView);

        mListView.setAdapter(mAdapter);

        mStatusView.setLoadErrorListener(this);
        mStatusView.setStatusBackgroudColor(getContext().getResources().getColor(R.color.transparent));

        setOnClickListener(this);
        mGuardManagerIv.setOnClickListener(this);
        //设置加载更多监听
        mListView.setOnLoadMoreListener(this);
    }


    /**
     * Each call builds a new task holding this view weakly; the load type sets the start offset
     * and decides whether the rows returned replace or extend the list.
     */
    private void getData(int loadType) {
        LoadDataTask task = new LoadDataTask(this, loadType);
        task.start(GuardListContent.class);
    }

    @Override
    public void onClick(View v) {

        if (v == mGuardManagerIv) {
            // The guard manager opens only when a response is loaded, it names a guard user with a
            // non-empty uid, and that uid is the current session user; every other case shows the
            // no-permission toast.
            if (mContent == null || mContent.data == null || mContent.data.guardUserWrapper == null||TextUtils.isEmpty(mContent.data.guardUserWrapper.uid)||!Session.getInstance().isCurrentUser(mContent.data.guardUserWrapper.uid)) {
                CommonUtil.showToast(mAvLiveActivity.getResources().getString(R.string.live_no_permission));
                return;
            }
            // The panel hides first, then the activity's gift helper shows the guard manager view
            // in its place.
            hideView();
            mAvLiveActivity.getLiveGiftHelper().showGuardManagerView();


        }else if(v==this){
            hideView();
        }
    }

    @Override
    public void onEmptyError() {
        // Both retry callbacks from the status view reload from the first page.
        getData(LoadDataTask.LOAD_INIT);
    }

    @Override
    public void onError() {
        getData(LoadDataTask.LOAD_INIT);
    }

    @Override
    public void onMore() {
        // A lastPos of -1 in the last response is the stop marker, and without any response there
        // is no offset to continue from, so no request is made in either case.
        if (mContent == null ||  -1 == mContent.data.lastPos) {
            return;
        }

        getData(LoadDataTask.LOAD_MORE);
    }

    @Override
    public void onRefresh() {
        if (mAdapter == null) {
            return;
        }

        getData(LoadDataTask.LOAD_INIT);
    }

    /**
     * mLive is read when the request URL is built, so it must be set before showView for the lsid
     * parameter to be sent.
     */
    public void setLiveInfo(Live live) {
        mLive = live;
    }


    @Override
    public void showView() {
        super.showView();
        // Every show reloads the first page, so the list is rebuilt each time the panel opens.
        getData(LoadDataTask.LOAD_INIT);
    }

    /**
     * Runs one guard-list request. Every callback first checks that the view is still reachable,
     * then updates its list, status view and icons.
     */
    private static class LoadDataTask extends GsonRequestWrapper<GuardListContent> {

        public static final int LOAD_INIT = 1;
        public static final int LOAD_MORE = 2;

        public WeakReference<LiveGuardView> mWeak;
        /**
         * The default is always overwritten by the constructor.
         */
        public int mLoadType = LOAD_MORE;

        private LoadDataTask(LiveGuardView liveGuardView, int loadType) {
            mLoadType = loadType;
            mWeak = new WeakReference<>(liveGuardView);
        }

        /**
         * True when the weak reference has been cleared, or the activity field is null or
         * finishing; callbacks then skip all UI work.
         */
        private boolean hasDetached(LiveGuardView liveGuardView) {
            return liveGuardView == null || liveGuardView.mBeautyActivity == null || liveGuardView.mBeautyActivity.isFinishing();
        }

        @Override
        public String generalUrl() {
            LiveGuardView liveGuardView = mWeak.get();
            if (hasDetached(liveGuardView)) {
                // An empty string is returned instead of building parameters for a view that is
                // gone.
                return "";
            }
            ParamBuilder builder = new ParamBuilder();
            // lsid is added only when a Live is set and its chatroomId passes
            // StringUtil.isNotNull.
            if(liveGuardView.mLive != null && StringUtil.isNotNull(liveGuardView.mLive.chatroomId)){
                builder.append("lsid", liveGuardView.mLive.lsid);
            }
            builder.append("size", 10);
            // Example: after a page that returned lastPos 10, a load-more sends start=10 and
            // size=10; an initial load always sends start=0 whatever lastPos holds.
            int pos = (liveGuardView.mContent == null || liveGuardView.mContent.data == null ? 0 : liveGuardView.mContent.data.lastPos);
            builder.append("start", mLoadType == LOAD_INIT ? 0 : pos);
            String repsUrl = WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().GUARD_LIST);
            return repsUrl;
        }

        @Override
        public void onAuthFailure(int code) {
            LiveGuardView liveGuardView = mWeak.get();
            if (hasDetached(liveGuardView)) {
                return;
            }

            // A failure ends the footer and loading state. If rows are already shown the status
            // view gets 3; otherwise it gets 1 when the network is connected and 2 when it is not.
            liveGuardView.mListView.setHideFooter();
            liveGuardView.mListView.loadComplete();
            if (liveGuardView.mAdapter.getList() != null && liveGuardView.mAdapter.getList().size() > 0) {
                liveGuardView.mStatusView.setStatus(3, "guard");
            } else {
                int status = NetworkUtil.isConnected(liveGuardView.getContext()) ? 1 : 2;
                liveGuardView.mStatusView.setStatus(status, "guard");
            }
        }

        @Override
        public void onError(int code, VolleyError error) {
            LiveGuardView liveGuardView = mWeak.get();
            if (hasDetached(liveGuardView)) {
                return;
            }

            // Same handling as onAuthFailure.
            liveGuardView.mListView.setHideFooter();
            liveGuardView.mListView.loadComplete();
            if (liveGuardView.mAdapter.getList() != null && liveGuardView.mAdapter.getList().size() > 0) {
                liveGuardView.mStatusView.setStatus(3, "guard");
            } else {
                int status = NetworkUtil.isConnected(liveGuardView.getContext()) ? 1 : 2;
                liveGuardView.mStatusView.setStatus(status, "guard");
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            LiveGuardView liveGuardView = mWeak.get();
            if (hasDetached(liveGuardView)) {
                return;
            }

            // The refresh spinner is forced on only for an initial load into an empty adapter.
            if (mLoadType == LOAD_INIT && liveGuardView.mAdapter.getCount() == 0) {
                liveGuardView.mRefreshLayout.setRefreshing(true);
                liveGuardView.mStatusView.setStatus(3, "guard");
            }
        }

        @Override
        public void onSuccess(GuardListContent content) {
            LiveGuardView liveGuardView = mWeak.get();
            if (hasDetached(liveGuardView)) {
                return;
            }
            // When the response or its data is null, nothing in the view changes.
            if (content != null && content.data != null) {

                // Each successful response replaces mContent, so the next offset and the manager
                // permission check both follow the latest page.
                liveGuardView.mContent = content;
                liveGuardView.mListView.loadComplete();
                // The header info and manager icon are updated only on initial loads; load-more
                // pages leave them as they are.
                if(mLoadType == LOAD_INIT){
                    liveGuardView.mLiveGuardTopView.setInfo(content);
                    //显示图标
                    if (content.data.guardUserWrapper == null||TextUtils.isEmpty(content.data.guardUserWrapper.uid)||!Session.getInstance().isCurrentUser(content.data.guardUserWrapper.uid)) {
                        liveGuardView.mGuardManagerIv.setImageResource(R.mipmap.ic_guard_no_manager);
                    }else {
                        liveGuardView.mGuardManagerIv.setImageResource(R.mipmap.ic_guard_manager);

                    }
                }

                liveGuardView.mStatusView.setStatus(3, "guard");
                // An empty load-more page leaves the current rows untouched. An initial load that
                // returns no guards clears old rows.
                if (content != null && !CommonUtil.isEmpty(content.data.guardWrapperList)) {
                    if (mLoadType == LOAD_INIT) {
                        liveGuardView.mAdapter.setList(content.data.guardWrapperList);
                    } else {
                        liveGuardView.mAdapter.addAll(content.data.guardWrapperList);
                    }
                    liveGuardView.mAdapter.notifyDataSetChanged();
                } else if (mLoadType == LOAD_INIT && liveGuardView.mAdapter.getList() != null) {
                    liveGuardView.mAdapter.getList().clear();
                    liveGuardView.mAdapter.notifyDataSetChanged();
                }
            }


        }

    }
}
