/*
 * Opponent search panel. init lays out a vertical list with dividers backed by a SimpleRecAdapter,
 * pads the panel below the status bar and wires up the back icon and the search button. Tapping
 * search with a non-blank trimmed key sends a GET request built from that key, and each reply
 * replaces the whole list, while an error empties it. The back icon hides the panel through the
 * base hideView.
 */
package com.belvilor.android.firebull.live.pk;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.live.content.PkUserInfoContent;
import com.belvilor.android.firebull.live.model.PkUserInfo;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.framework.lib.GsonRequestWrapper;

import java.util.List;

public class SearchPKOpponentView extends BasePKView implements View.OnClickListener {
    public ImageView mBlackIv;
    public EditText mSearchEt;
    public TextView mSearchActionTv;
    public RecyclerView mRecyclerView;
    public LinearLayout mSearchListLl;
    public SimpleRecAdapter simpleRecAdapter;

    public SearchPKOpponentView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        inflate(getContext(), R.layout.view_search_pk_opponent, this);

        mViewInfoRl = (ViewGroup) findViewById(R.id.rl_view_info);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(mActivity.getResources().getDrawable(R.drawable.bg_divider_e51));
        mRecyclerView.addItemDecoration(decoration);
        // The adapter is created once and reused; every search reply clears and refills it.
        simpleRecAdapter = new SimpleRecAdapter(getContext(), 21, "pk_search_anchor");
        mRecyclerView.setAdapter(simpleRecAdapter);

        mBlackIv = (ImageView) findViewById(R.id.iv_black);
        mSearchActionTv = (TextView) findViewById(R.id.tv_search_action);
        mBlackIv.setOnClickListener(this);
        mSearchActionTv.setOnClickListener(this);
        mSearchEt = (EditText) findViewById(R.id.et_search);
        mSearchListLl = (LinearLayout) findViewById(R.id.ll_search_list);

        // Top padding equal to the status bar height keeps the content below the bar; when no such
        // system dimension exists, the padding is 0.
        mViewInfoRl.setPadding(0, getStatusBarHeight(), 0, 0);
        // Android marks a view clickable even when it is given a null listener, so taps inside the
        // panel are consumed there.
        mViewInfoRl.setOnClickListener(null);
    }

    /************************************
     * 状态栏相关
     *************************************/
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        // getIdentifier returns 0 for an unknown name, which leaves the height at 0 instead of
        // reading an invalid id.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
    /** **** 状态栏相关 end ***** */

    @Override
    public void onClick(View v) {
        if (v == mBlackIv) {
            hideView();
        } else if (v == mSearchActionTv) {
            String key = mSearchEt.getText().toString().trim();
            // A key made only of spaces trims to empty, so nothing is sent and the current list
            // stays.
            if (!key.isEmpty()) {
                new LoadDataTask(key).start(PkUserInfoContent.class);
            }
        }
    }

    /**
     * One request instance per search; mKey holds the trimmed text that the URL is built from.
     */
    private class LoadDataTask extends GsonRequestWrapper<PkUserInfoContent> {
        public String mKey;

        public LoadDataTask(String key) {
            mKey = key;
        }

        @Override
        public String generalUrl() {
            ParamBuilder builder = new ParamBuilder();
            builder.append("key", mKey);
            // The key is passed as a query parameter named key on the find-anchor endpoint.
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().FIND_ANCHOR_BY);
        }

        @Override
        public void onSuccess(PkUserInfoContent response) {
            // The list is cleared first, so a null response leaves it empty instead of showing the
            // previous results.
            simpleRecAdapter.clean();
            if (response != null) {
                List<PkUserInfo> liveUsers = response.liveUsers;
                simpleRecAdapter.setList(liveUsers);
            }
            simpleRecAdapter.notifyAllChanged();
        }

        @Override
        public void onError(int errCode, VolleyError error) {
            // A failed search shows an empty list instead of stale results.
            simpleRecAdapter.clean();
            simpleRecAdapter.notifyAllChanged();
        }

        @Override
        public void onAuthFailure(int errCode) {
        }
    }
}
