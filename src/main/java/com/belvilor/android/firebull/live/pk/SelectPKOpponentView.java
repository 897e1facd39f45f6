/*
 * Shows a panel for picking a PK opponent: a horizontal list of anchors fetched from the server,
 * with a recommend tab and a follow tab. The field index is the shared state: 1 selects the
 * recommended endpoint and refer string, and any other value selects the followed endpoint. Each
 * tab click sets index, then starts a new LoadDataTask, which reads index when it builds its URL
 * and reports status. Load results update the LoadStatusView and the adapter, and both retry
 * callbacks restart the same load.
 */
package com.belvilor.android.firebull.live.pk;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.live.content.PkUserInfoContent;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

/**
 * 选择PK对象
 */
public class SelectPKOpponentView extends BasePKView implements LoadStatusView.OnLoadErrorListener, View.OnClickListener {

    public LoadStatusView mLoadStatusView;
    public RecyclerView mRecyclerView;
    public SimpleRecAdapter simpleRecAdapter;
    public ImageView mBackIv;
    public RelativeLayout mSearchRl;
    public TextView mRecommendTv;
    public TextView mFollowTv;
    public LinearLayout mRefreshLl;//换一批
    public ImageView mPKRefreshIv;//换一批Icon
    /**
     * Loaded in init; the refresh click starts it on the refresh icon, and LoadDataTask clears it
     * in onSuccess and onError, so the spin lasts until a request answers.
     */
    public Animation mRefreshAnimator;

    /**
     * Read at request time by getRefer and generalUrl: 1 means the recommend tab (set by init and
     * the recommend click), 2 the follow tab.
     */
    public int index = 1;

    public SelectPKOpponentView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        inflate(getContext(), R.layout.view_select_pk_opponent, this);
        mRefreshAnimator = AnimationUtils.loadAnimation(getContext(), R.anim.pk_refrsh);
        mViewInfoRl = (ViewGroup) findViewById(R.id.rl_view_info);
        mPKRefreshIv = (ImageView) findViewById(R.id.iv_pk_refresh);
        mRefreshLl = (LinearLayout) findViewById(R.id.ll_refresh);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                getContext(), LinearLayoutManager.HORIZONTAL);
        dividerItemDecoration.setDrawable(mActivity.getResources().getDrawable(
                R.drawable.bg_divider_e5));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mLoadStatusView = (LoadStatusView) findViewById(R.id.lsv_context);
        mLoadStatusView.setStatusBackgroudColor(getContext().getResources().getColor(R.color.transparent));
        mLoadStatusView.setLoadErrorListener(this);
        // Created once and reused; each successful load replaces or clears its list rather than
        // building a new adapter.
        simpleRecAdapter = new SimpleRecAdapter(getContext(), 20, "pk_anchor");
        mRecyclerView.setAdapter(simpleRecAdapter);

        mBackIv = (ImageView) findViewById(R.id.iv_black);
        mRecommendTv = (TextView) findViewById(R.id.tv_recommend);
        mFollowTv = (TextView) findViewById(R.id.tv_follow);
        mSearchRl = (RelativeLayout) findViewById(R.id.rl_search);

        mBackIv.setOnClickListener(this);
        mRecommendTv.setOnClickListener(this);
        mFollowTv.setOnClickListener(this);
        mSearchRl.setOnClickListener(this);
        mRefreshLl.setOnClickListener(this);
        findViewById(R.id.tv_empty).setOnClickListener(this);
        // Registering the root as a listener makes the whole panel clickable, so taps on its
        // background reach onClick instead of the views beneath it.
        setOnClickListener(this);
        // Reset before the first load so the panel always opens on the recommend list, whatever
        // index was before.
        index = 1;
        new LoadDataTask().start(PkUserInfoContent.class);
    }

    /**
     * Refer tag passed with every status change, so error and empty states are reported per tab.
     */
    private String getRefer() {
        if (index == 1) {
            return "plive_pk_recom";
        } else {
            return "plive_pk_like";
        }
    }

    /**
     * Both retry paths reload with the current index, so a retry stays on the tab that failed.
     */
    @Override
    public void onEmptyError() {
        new LoadDataTask().start(PkUserInfoContent.class);
    }

    @Override
    public void onError() {
        new LoadDataTask().start(PkUserInfoContent.class);
    }

    @Override
    public void onClick(View v) {
        // The back icon and the tv_empty area both close the panel.
        if (v == mBackIv || v.getId() == R.id.tv_empty) {
            hideView();
        } else if (v == mRecommendTv) {
            // Recommend tab: highlight it, dim follow, show the refresh control, then reload from
            // the recommended endpoint.
            index = 1;
            mRecommendTv.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ffa500));
            mFollowTv.setTextColor(ContextCompat.getColor(getContext(), R.color.color_99));
            mRecommendTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.bg_ffa500_radius_2);
            mFollowTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.bg_white_radius_2);
            mRefreshLl.setVisibility(VISIBLE);
            new LoadDataTask().start(PkUserInfoContent.class);
        } else if (v == mFollowTv) {
            index = 2;
            mRecommendTv.setTextColor(ContextCompat.getColor(getContext(), R.color.color_99));
            mFollowTv.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ffa500));
            mRecommendTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.bg_white_radius_2);
            mFollowTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.bg_ffa500_radius_2);
            // INVISIBLE rather than GONE keeps the refresh control's space, so the layout does not
            // shift when switching tabs.
            mRefreshLl.setVisibility(INVISIBLE);
            new LoadDataTask().start(PkUserInfoContent.class);
        } else if (v == mSearchRl) {
            // Search opens a separate panel on the same mLive instead of changing this list.
            new SearchPKOpponentView(getContext()).showView(mLive);
        } else if (v == mRefreshLl) {//换一批
            mPKRefreshIv.startAnimation(mRefreshAnimator);
            // Refresh reloads the current tab; on the recommend tab a new request may return a
            // different set.
            new LoadDataTask().start(PkUserInfoContent.class);
        }
    }

    /**
     * A new instance is created for every load, and its callbacks write straight into the outer
     * view's fields.
     */
    private class LoadDataTask extends GsonRequestWrapper<PkUserInfoContent> {

        @Override
        public void onAuthFailure(int errorCode) {

        }

        @Override
        public String generalUrl() {
            // No extra parameters are added; the only difference between tabs is the endpoint
            // chosen by index.
            ParamBuilder params = new ParamBuilder();
            if (index == 1) {
                return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().RECOM_ANCHOR_TO_PK);
            } else {
                return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().FOCUS_ANCHOR_TO_PK);
            }
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            mPKRefreshIv.clearAnimation();
            // Status 1 when the device reports a connection and 2 when it does not, tagged with
            // the current tab's refer.
            mLoadStatusView.setStatus(NetworkUtil.isConnected(mActivity) ? 1 : 2, getRefer());
        }

        @Override
        public void onPreExecute() {
            // Uses the fixed refer plive_pk, not getRefer, so the pre-load status does not depend
            // on the tab.
            mLoadStatusView.setStatus(0, "plive_pk");
        }

        @Override
        public void onSuccess(PkUserInfoContent data) {
            mPKRefreshIv.clearAnimation();
            mRecyclerView.setVisibility(VISIBLE);
            // Status 3 is set first; the empty branch below overrides it with status 1.
            mLoadStatusView.setStatus(3, getRefer());
            // A null response or an empty liveUsers clears the adapter, so anchors from the
            // previous tab do not stay on screen. It then hides the list and sets status 1. Both
            // tabs make the same call.
            if (data == null || CommonUtil.isEmpty(data.liveUsers)) {
                simpleRecAdapter.clean();
                simpleRecAdapter.notifyAllChanged();
                mRecyclerView.setVisibility(GONE);
                if (index == 1) {
                    //提示没有推荐
                    mLoadStatusView.setStatus(1, getRefer());
                } else {
                    //没有数据
                    mLoadStatusView.setStatus(1, getRefer());
                }
                return;
            }

            // A non-empty result replaces the whole list, followed by a full refresh.
            simpleRecAdapter.setList(data.liveUsers);
            simpleRecAdapter.notifyAllChanged();
        }
    }
}
