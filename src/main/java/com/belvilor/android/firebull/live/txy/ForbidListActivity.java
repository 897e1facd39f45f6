/*
 * Lists the users barred from speaking in a live's chat room, fetched page by page into a
 * pull-to-refresh list. Every fetch goes through LoadDataTask with a load type: 1 rebuilds the
 * list from the first page and 2 appends the next page. The last response is kept in mContent,
 * whose lastPos is the cursor for the next page and is -1 when nothing is left. When the list is
 * empty after a refresh or a failure, the list view is swapped for a tip whose text depends on
 * network connectivity.
 */
package com.belvilor.android.firebull.live.txy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.UserContent;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.widget.BullRecyclerView;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import java.lang.ref.WeakReference;

public class ForbidListActivity extends BaseTitleBarActivity implements
        View.OnClickListener, BullRecyclerView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {

    /**
     * Holds the latest response. Both refresh and load-more overwrite it, and load-more reads its
     * lastPos as the next start.
     */
    public UserContent mContent;
    public Live mLive;

    public TextView mEmptyTipView;
    public BullRecyclerView mListView;
    public SimpleRecAdapter mAdapter;

    private void initExtra() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        mLive = (Live) intent.getSerializableExtra("extra_live");
    }

    private void initView() {
        initTitleBar(1).setTitle(R.string.s_no_speaking_list).setWhiteStyle();

        mListView = (BullRecyclerView) findViewById(R.id.v_list);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.v_refresh_layout);

        mEmptyTipView = (TextView) findViewById(R.id.tv_empty_tip);

        mListView.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0);
        mListView.setSwipeRefreshLayout(swipeRefreshLayout);

        mAdapter = new SimpleRecAdapter(this, 12, getRefer());
        mListView.setAdapter(mAdapter);
    }

    public static void invoke(Context context, Live mLive) {
        Intent mIntent = new Intent(context, ForbidListActivity.class);
        mIntent.putExtra("extra_live", mLive);
        context.startActivity(mIntent);
    }

    private void registListener() {
        mListView.setOnLoadMoreListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_forbid_list);

        initExtra();
        initView();
        registListener();

        // The first load is a refresh, so no start parameter is sent.
        requestLoadData(1);
    }

    // loadType: 1 = refresh, 2 = load more
    private void requestLoadData(int loadType) {
        new LoadDataTask(this, loadType).start(UserContent.class);
    }

    @Override
    public void onEmptyError() {
        requestLoadData(1);
    }

    @Override
    public void onError() {
        requestLoadData(1);
    }

    @Override
    public void onMore() {
        // Load-more runs only when rows are already shown and the last response left a cursor. A
        // lastPos of -1, or no response yet, makes reaching the list end do nothing.
        if (mAdapter != null && mAdapter.getCount() > 0 && mContent != null && mContent.lastPos != -1) {
            mListView.setShowFooter();
            requestLoadData(2);
        }
    }

    @Override
    public void onRefresh() {
        requestLoadData(1);
    }

    private void setErrorTip() {
        mListView.setVisibility(View.GONE);
        mEmptyTipView.setVisibility(View.VISIBLE);

        // With a connection the empty state is reported as no data; without one, as a network
        // error.
        if (NetworkUtil.isConnected(ForbidListActivity.this)) {
            mEmptyTipView.setText(R.string.has_no_data);
        } else {
            mEmptyTipView.setText(R.string.no_net_error);
        }
    }


    /**
     * Holds the activity through a weak reference so a pending request does not keep a closed
     * activity alive. Every callback returns early when the activity is gone or finishing.
     */
    private static class LoadDataTask extends GsonRequestWrapper<UserContent> {

        public WeakReference<ForbidListActivity> mWeak;
        public int mLoadType = 2;


        public LoadDataTask(ForbidListActivity mActivity, int type) {
            // The field default of 2 is always replaced by the constructor argument.
            mLoadType = type;
            mWeak = new WeakReference<>(mActivity);
        }

        @Override
        public String generalUrl() {
            if (mWeak == null || mWeak.get() == null || mWeak.get().isFinishing()) {
                // No URL is built once the activity is gone, since the parameters come from its
                // fields.
                return "";
            }

            ForbidListActivity activity = mWeak.get();

            ParamBuilder paramBuilder = new ParamBuilder();
            paramBuilder.append("groupId", activity.mLive.chatroomId);
            // Load more continues from the lastPos of the last response.
            if (activity.mContent != null && mLoadType != 1) {
                // A refresh sends no start even when an earlier response exists, so it always asks
                // for the first page.
                paramBuilder.append("start", activity.mContent.lastPos);
            }

            return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(),
                    WaquAPI.getInstance().FORBID_LIST);
        }

        @Override
        public void onPreExecute() {
            if (mWeak == null || mWeak.get() == null || mWeak.get().isFinishing()) {
                return;
            }

            ForbidListActivity activity = mWeak.get();

            if (mLoadType == 1) {
                // On a refresh with no rows yet, the tip is shown up front. onSuccess hides it
                // again, so it stays only if the request fails or returns nothing.
                if (CommonUtil.isEmpty(activity.mAdapter.getList())) {
                    activity.setErrorTip();
                }

                activity.mListView.setHideFooter();
            }
        }

        @Override
        public void onSuccess(UserContent content) {
            if (mWeak == null || mWeak.get() == null || mWeak.get().isFinishing()) {
                return;
            }

            ForbidListActivity activity = mWeak.get();

            activity.mContent = content;
            activity.mListView.loadComplete();

            activity.mListView.setVisibility(View.VISIBLE);
            activity.mEmptyTipView.setVisibility(View.GONE);

            // A refresh replaces the rows and load-more appends them. updateLoadMoreStatus gets
            // true when lastPos is -1, meaning this page was the last one.
            if (activity.mContent != null && !CommonUtil.isEmpty(activity.mContent.userFaces)) {
                if (mLoadType == 1) {
                    activity.mAdapter.setList(activity.mContent.userFaces);
                } else {
                    activity.mAdapter.addAll(activity.mContent.userFaces);
                }

                activity.mAdapter.notifyDataSetChanged();

                activity.mListView.updateLoadMoreStatus(activity.mContent.lastPos == -1);
            } else if (mLoadType == 1 || activity.mAdapter.getCount() == 0) {
                activity.setErrorTip();
            } else {
                activity.mListView.setHideFooter();
            }
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            if (mWeak == null || mWeak.get() == null || mWeak.get().isFinishing()) {
                return;
            }

            ForbidListActivity activity = mWeak.get();

            activity.mListView.loadComplete();
            activity.mListView.setHideFooter();

            // A failed request keeps existing rows; the tip appears only for a refresh that left
            // the list empty.
            if ((mLoadType == 1) && activity.mAdapter.getCount() == 0) {
                activity.setErrorTip();
            }
        }

        @Override
        public void onAuthFailure(int errorCode) {
            // Handled exactly like a network error.
            if (mWeak == null || mWeak.get() == null || mWeak.get().isFinishing()) {
                return;
            }

            ForbidListActivity activity = mWeak.get();

            activity.mListView.loadComplete();
            activity.mListView.setHideFooter();

            if ((mLoadType == 1) && activity.mAdapter.getCount() == 0) {
                activity.setErrorTip();
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public String getRefer() {
        return "pforid_speak";
    }
}
