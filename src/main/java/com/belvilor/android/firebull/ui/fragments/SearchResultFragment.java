/*
 * Shows one page of search results, either users or videos depending on the search type, in a
 * pull-to-refresh list that loads ten items per request. Every load goes through the inner
 * LoadDataTask: type 1 replaces the list with the first page, and type 2 appends the page starting
 * at mContent.lastPos. mContent, the adapter and the user header view are the state its callbacks
 * share. Refresh, retry and keyword changes all start type 1 loads, while onMore starts type 2
 * loads only after a response has left a lastPos other than -1. Tapping a card hands the whole
 * loaded list to the player screen.
 */
package com.belvilor.android.firebull.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.firebull.content.SearchContent;
import com.belvilor.android.firebull.ui.PlayVideoActivity;
import com.belvilor.android.firebull.ui.SearchResultActivity;
import com.belvilor.android.firebull.ui.adapter.AbsRecCardAdapter;
import com.belvilor.android.firebull.ui.adapter.HomeRecAdapter;
import com.belvilor.android.firebull.ui.extendview.SearchHeaderUserView;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import java.util.ArrayList;

/**
 * 搜索结果Fragment
 */
public class SearchResultFragment extends BaseFragment implements BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener, AbsRecCardAdapter.OnItemClickListener<CardContent.Card> {
    /**
     * 1 means user search and selects the user layout and the user search URL; any other value is
     * a video search, where 0 additionally sends user=1.
     */
    public int mSearchType;
    /**
     * Current query; it starts from the arguments, can be replaced by checkoutKeyWords and is
     * restored from saved state, so it may differ from the argument value.
     */
    public String mKeyWord;

    public HomeRecAdapter mAdapter;
    public BullRecyclerView mRecyclerView;
    public LoadStatusView mStatusView;
    /**
     * Last response from LoadDataTask, replaced on every success even when null; its lastPos is
     * the paging cursor, and -1 means there is no further page.
     */
    public SearchContent mContent;
    /**
     * Header listing matching users; it is added above the cards when a first-page response
     * carries userWrappers and removed otherwise.
     */
    public SearchHeaderUserView mHeaderUserView;

    @Override
    public String getFragmentRefer() {
        return "psearch_result";
    }

    /**
     * Values go into the arguments so they survive the framework re-creating the fragment;
     * onCreate reads them back under the same keys.
     */
    public static SearchResultFragment getInstance(int searchtype, String keyword) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("searchType", searchtype);
        bundle.putString("keyWord", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mSearchType = bundle.getInt("searchType");
            mKeyWord = bundle.getString("keyWord");
        }
    }

    /**
     * Switches to a new query in place. An identical keyword does nothing. Otherwise the keyword
     * is stored, and only if this fragment has already loaded since becoming visible are the
     * header and cards cleared before a fresh first-page load, so old results never show under the
     * new query. Before that point the new keyword is simply used by the next initData.
     */
    public void checkoutKeyWords(String keyword) {
        if (keyword.equals(mKeyWord)) {
            return;
        }
        mKeyWord = keyword;
        if (isSetVisibleHintLoaded) {
            if (mAdapter != null) {
                mAdapter.removeHeaderView(mHeaderUserView);
                mAdapter.clean();
                mAdapter.notifyAllChanged();
            }
            onRefresh();
        }
    }

    @Override
    public int getLayoutId() {
        if (mSearchType == 1) {
            // 展示用户数据
            return R.layout.fragment_search_result_user_list;
        } else {
            // 展示视频数据
            return R.layout.fragment_search_result_video_list;
        }
    }

    @Override
    public void initView() {
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (BullRecyclerView) mRootView.findViewById(R.id.recyclerView);
        mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);

        mAdapter = new HomeRecAdapter(mActivity, mActivity.getRefer());
        mHeaderUserView = new SearchHeaderUserView(mActivity);


        // Videos use a two-column grid with a divider drawable, while users use a plain linear
        // list.
        if (mSearchType != 1) {
            // 视频列表
            mRecyclerView.setMode(BullRecyclerView.MODE_GRID, R.drawable.bg_divider_vertical_tran_10, 0, 2);
        } else {
            // 玩家列表
            mRecyclerView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        }

        mRecyclerView.setSwipeRefreshLayout(refreshLayout);
        mRecyclerView.setAdapter(mAdapter);

        // This fragment implements the pull listener, so pulling to refresh reaches onRefresh and
        // scrolling to the end reaches onMore.
        mRecyclerView.setOnLoadMoreListener(this);
        mStatusView.setLoadErrorListener(this);
        mAdapter.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        // Loads only when this fragment's keyword matches the host activity's current keyword, so
        // a fragment made for another query sends no request; the cast requires the host to be
        // SearchResultActivity.
        String activityKey = ((SearchResultActivity) mActivity).getKeyword();
        if (!activityKey.equals(mKeyWord)) {
            return;
        }
        new LoadDataTask(1).start();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // The saved keyword wins over the argument, because checkoutKeyWords may have changed it
        // after creation.
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            mKeyWord = savedInstanceState.getString("keyWord");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("keyWord", mKeyWord);
    }

    @Override
    public void onEmptyError() {
        new LoadDataTask(1).start();
    }

    @Override
    public void onError() {
        new LoadDataTask(1).start();
    }

    @Override
    public void onMore() {
        // Pages only when a previous response exists, it reports more data (lastPos not -1) and
        // the list already has items; otherwise the pull does nothing.
        if (mContent != null && mContent.lastPos != -1 && mAdapter.getCount() > 0) {
            new LoadDataTask(2).start();
        }
    }

    @Override
    public void onRefresh() {
        new LoadDataTask(1).start();
    }

    @Override
    public void onItemClick(CardContent.Card data, int location) {
        // Builds a fresh CardContent holding every loaded card plus the paging cursor, so the
        // player can continue paging from where this list stopped. Without a response the cursor
        // falls back to the item count; for example, 10 loaded cards give lastPos 10.
        CardContent cardContent = new CardContent();
        cardContent.cards = new ArrayList<>();
        if (mContent != null) {
            cardContent.lastPos = mContent.lastPos;
        } else {
            cardContent.lastPos = mAdapter.getCount();
        }
        cardContent.cards.addAll(mAdapter.getList());

        // 进入播放页
        PlayVideoActivity.invoke(getContext(), location, "type_search", mKeyWord, cardContent);
        if (data.video != null) {
            Analytics.getInstance().event(
                    "ldwc",
                    "wid:" + data.video.wid,
                    "refer:" + getFragmentRefer(),
                    "ctag:" + data.video.ctag
            );
        }
    }

    /**
     * mLoadType 1 loads the first page and replaces the list; 2 loads the next page and appends
     * it.
     */
    private class LoadDataTask extends GsonRequestWrapper<SearchContent> {
        public int mLoadType;

        private LoadDataTask(int loadType) {
            this.mLoadType = loadType;
        }

        @Override
        public String generalUrl() {
            ParamBuilder paramBuilder = new ParamBuilder();
            paramBuilder.append("size", 10);
            // The start cursor is sent only for type 2 loads, and type 1 omits it to get the first
            // page; for example, after a response with lastPos 20 the next request carries size 10
            // and start 20.
            if (mContent != null && mLoadType != 1) {
                paramBuilder.append("start", mContent.lastPos);
            }
            paramBuilder.append("kw", mKeyWord);
            // User search has its own URL; video search adds a user flag that is 1 for search type
            // 0 and 0 for every other non-user type.
            if (mSearchType == 1) {
                // 用户搜索
                return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().GET_SEARCH_USER_URL);
            } else {
                // 视频搜索
                paramBuilder.append("user", mSearchType == 0 ? 1 : 0);
                return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().SEARCH_VIDEO);
            }
        }

        @Override
        public void onPreExecute() {
            // The loading state appears only for a first-page load into an empty list, so
            // refreshing existing results keeps them visible.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                if (CommonUtil.isEmpty(mAdapter.getList())) {
                    mStatusView.setStatus(0, getFragmentRefer());
                }
                mRecyclerView.setHideFooter();
            }
        }

        @Override
        public void onSuccess(SearchContent searchResultContent) {
            // Every response, including null, replaces mContent; a null response therefore also
            // stops onMore until a later load succeeds.
            mContent = searchResultContent;
            mRecyclerView.loadComplete();

            if (mLoadType == 1) {
                // Status 3 is set at the end of every first-page load, before the empty check may
                // switch it to status 1.
                mStatusView.setStatus(3, getFragmentRefer());
            }

            // Empty page: an append just hides the footer. A first page shows the user header
            // alone when users were found, or shows status 1 when nothing was found and the list
            // was empty, and it clears the cards in either case.
            if (mContent == null || CommonUtil.isEmpty(mContent.cards)) {
                mRecyclerView.setHideFooter();
                if (mLoadType == 1) {
                    if (mContent != null && !CommonUtil.isEmpty(mContent.userWrappers)) {
                        mHeaderUserView.setUserList(false, mContent.userWrappers);
                        mAdapter.addHeaderView(mHeaderUserView);
                    } else if (mAdapter.getCount() == 0) {
                        mStatusView.setStatus(1, getFragmentRefer());
                    }
                    mAdapter.clean();
                    mAdapter.notifyAllChanged();
                }
                return;
            }

            // A first page replaces the cards and adds or removes the user header. Later pages
            // append and notify only the inserted range; for example, 10 existing cards plus 10
            // new ones notify positions 10 to 19.
            if (mLoadType == 1) {
                if (CommonUtil.isEmpty(mContent.userWrappers)) {
                    // 没有用户
                    mAdapter.removeHeaderView(mHeaderUserView);
                } else {
                    // 有用户
                    mHeaderUserView.setUserList(true, mContent.userWrappers);
                    mAdapter.addHeaderView(mHeaderUserView);
                }
                mAdapter.setList(mContent.cards);
                mAdapter.notifyAllChanged();
            } else {
                int start = mAdapter.getCount();
                mAdapter.addAll(mContent.cards);
                mAdapter.notifyRangeInserted(start, mContent.cards.size());
            }

            setFooter();
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            mRecyclerView.loadComplete();
            mStatusView.setStatus(3, getFragmentRefer());
            mRecyclerView.setHideFooter();
            // Failure leaves existing results in place; only an empty list after a first-page
            // failure shows status 1 when connected or status 2 when offline.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(mActivity) ? 1 : 2, getFragmentRefer());
            }
        }

        @Override
        public void onAuthFailure(int errorCode) {
            mRecyclerView.loadComplete();
            mStatusView.setStatus(3, getFragmentRefer());
            // A 403 also logs the user out, in addition to the normal failure handling.
            if (errorCode == 403) {
                BullApplication.getInstance().logout(getFragmentRefer());
            }
            mRecyclerView.setHideFooter();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(mActivity) ? 1 : 2, getFragmentRefer());
            }
        }

        public void start() {
            this.start(SearchContent.class);
        }

        /**
         * 设置footer状态
         */
        private void setFooter() {
            // lastPos -1 marks the last page, so the footer hides and onMore will not page again.
            if (mContent.lastPos == -1) {
                mRecyclerView.setHideFooter();
            } else {
                mRecyclerView.setShowFooter();
            }
        }
    }
}
