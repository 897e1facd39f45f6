/*
 * Builds a header containing a banner and a horizontal list of hot live cards, loaded page by page
 * from the hot live list endpoint. refreshData starts a LoadDataTask, which builds its URL through
 * generalUrl and passes its result to onSuccess or handles the error itself. A load of type 1
 * replaces the list and reports to mLiveLoadListener. Scrolling right issues type 2 loads, which
 * append the next page. The shared isLoading flag allows only one request at a time, and
 * onResume/onPause start and stop the banner's rolling.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.SimpleGsonRequestWrapper;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.ui.adapter.HomeRecAdapter;
import com.belvilor.android.firebull.ui.widget.HorizontalListView;
import com.belvilor.android.framework.store.model.Banner;
import com.belvilor.android.framework.utils.CommonUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class LiveRecHeaderView extends RelativeLayout implements HorizontalListView.OnLoadMoreListener {

    public BaseActivity mActivity;
    public HorizontalListView mRecyclerView;
    public HomeRecAdapter mAdapter;

    public BannerView mBannerView;

    public CardContent mContent;

    /**
     * Receives true or false after a type 1 load, and false after any failed request, according to
     * whether the hot section has cards to show.
     */
    public OnHotLiveLoadListener mLiveLoadListener;
    public interface OnHotLiveLoadListener {
        /** 热门直播加载完成 **/
        void onHotLiveLoad(boolean hasHotLive);
    }

    public LiveRecHeaderView(Context context) {
        super(context);
        this.init();
    }

    public LiveRecHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public LiveRecHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    public void setLiveLoadListener(OnHotLiveLoadListener liveLoadListener) {
        this.mLiveLoadListener = liveLoadListener;
    }

    private void init() {
        // The hosting Context must be a BaseActivity, or this cast throws ClassCastException. The
        // tasks check isFinishing on it before touching any views.
        mActivity =  (BaseActivity) getContext();
        RelativeLayout.inflate(getContext(), R.layout.include_live_recomend_header_view, this);

        mBannerView = (BannerView) findViewById(R.id.op_banner);

        mRecyclerView = (HorizontalListView) findViewById(R.id.hlv_live_videos);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new HomeRecAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);
        // Makes this view the list's OnLoadMoreListener, so onLoadRight is where paging is
        // triggered.
        mRecyclerView.setOnLoadMoreListener(this);
    }

    /*************************** load data */
    public void refreshData(int type) {
        // A call made while a request is still in flight is dropped. isLoading is cleared only by
        // a task callback whose owner is still alive and whose activity is not finishing.
        if (isLoading) {
            return;
        }

        isLoading = true;
        new LoadDataTask(type, this).start(CardContent.class);
    }

    /**
     * Static and holding only a weak reference, so a request in flight does not keep the view
     * alive. Every callback first checks that the owner still exists and its activity is not
     * finishing.
     */
    private static class LoadDataTask extends SimpleGsonRequestWrapper<CardContent> {
        public int mLoadType;
        public WeakReference<LiveRecHeaderView> mOwner;

        private LoadDataTask(int reloadType, LiveRecHeaderView owner) {
            mLoadType = reloadType;
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public String generalUrl() {
            LiveRecHeaderView owner = mOwner.get();
            if (owner != null && !owner.mActivity.isFinishing()) {
                return owner.generalUrl(mLoadType);
            }
            // Once the owner is gone, the request is given an empty URL instead of a built one.
            return "";
        }

        @Override
        public void onSuccess(CardContent cardContent) {
            LiveRecHeaderView owner = mOwner.get();
            if (owner != null && !owner.mActivity.isFinishing()) {
                owner.isLoading = false;
                owner.onSuccess(mLoadType, cardContent);
            }
        }

        @Override
        public void onError(int errorCode, VolleyError volleyError) {
            super.onError(errorCode, volleyError);
            LiveRecHeaderView owner = mOwner.get();
            if (owner != null && !owner.mActivity.isFinishing()) {
                owner.isLoading = false;

                // A failure on either load type hides the whole hot section, not only the latest
                // page.
                owner.findViewById(R.id.llayout_rec_hot).setVisibility(View.GONE);

                if (owner.mLiveLoadListener != null) {
                    owner.mLiveLoadListener.onHotLiveLoad(false);
                }
            }
        }
    }

    private void onSuccess(int loadType, CardContent contentResp) {
        // Replaced on every response, including failed ones, so the next page's start position
        // always comes from the latest response.
        this.mContent = contentResp;

        mRecyclerView.loadComplete();
        mRecyclerView.setVisibility(View.VISIBLE);

        if (this.mContent != null && this.mContent.success && !CommonUtil.isEmpty(this.mContent.cards)) {

            findViewById(R.id.llayout_rec_hot).setVisibility(View.VISIBLE);

            // Type 1 is a full refresh: it reports success to the listener and empties the adapter
            // before the new cards are added.
            if (loadType == 1) {

                if (mLiveLoadListener != null) {
                    mLiveLoadListener.onHotLiveLoad(true);
                }

                if (!CommonUtil.isEmpty(mAdapter.getList())) {
                    mAdapter.clean();
                    mAdapter.notifyAllChanged();
                }

                // When there are 3 or fewer cards, an empty Card with ct "hotlive" is appended.
                // For example, 3 cards from the server become 4 list items.
                if (this.mContent.cards.size() <= 3) {
                    CardContent.Card noData = new CardContent.Card();
                    noData.ct = "hotlive";
                    this.mContent.cards.add(noData);
                }

            }

            // The old count is read before addAll so the inserted range begins after the existing
            // items. After a refresh of 4 items, a 5-card page inserts items 4 to 8.
            int insertCount = mAdapter.getCount();
            mAdapter.addAll(this.mContent.cards);
            mAdapter.notifyRangeInserted(insertCount, this.mContent.cards.size());
            return;
        }

        // An empty or failed type 2 page leaves the section as it is. Only a type 1 load hides it.
        if (loadType == 1) {
            findViewById(R.id.llayout_rec_hot).setVisibility(View.GONE);
            if (mLiveLoadListener != null)
                mLiveLoadListener.onHotLiveLoad(false);
        }

    }

    private String generalUrl(int loadType) {
        ParamBuilder params = new ParamBuilder();
        params.append("size", 5);
        // Type 1 never sends start, so it always fetches the first page of size 5. Later pages
        // continue from the previous response's lastPos.
        if (mContent != null && loadType != 1) {
            params.append("start", mContent.lastPos);
        }
        return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().LIVE_HOT_LIST);
    }

    public boolean isLoading;

    @Override
    public void onLoadLeft() {

    }

    @Override
    public void onLoadRight() {
        // Paging stops when lastPos is -1, and it needs at least one item already loaded.
        if (mContent != null && mContent.lastPos != -1 && mAdapter.getCount() > 0) {
            refreshData(2);
        }
    }

    public void setBannerList(List<Banner> bannerList) {
        if (!CommonUtil.isEmpty(bannerList)) {
            bannerList.get(0).heightRatio = 0.39130434f;
            mBannerView.setBannerList(bannerList);
        }
    }

    public void onResume() {
        // Rolling is started or stopped only once the banner reports it has been shown.
        if (mBannerView != null && mBannerView.hasShown()) {
            mBannerView.startRoll();
        }
    }

    public void onPause() {
        if (mBannerView != null && mBannerView.hasShown()) {
            mBannerView.stopRoll();
        }
    }

}
