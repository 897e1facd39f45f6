/*
 * This fragment lists feedback sessions. When its view is created, it builds its own list and load
 * status view and fetches sessions from the polling-message URL, and a tap opens a session. It
 * must be attached to a FeedbackCenterActivity, because onAttach casts the host to that class and
 * uses it as the adapter context and as the context for opening sessions. Unlike the activity's
 * list, an empty result leaves the list unchanged with no empty status, onEmptyError does nothing,
 * and the status refer is fixed to "pfpoint". The rseq given to getInstance travels in the
 * fragment arguments and is read back in onCreate.
 */
package com.belvilor.android.firebull.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.FbMessageSessionContent;
import com.belvilor.android.firebull.ui.adapter.FbSessionAdapter;
import com.belvilor.android.firebull.ui.fragments.BaseFragment;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.FbMessageSession;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

public class FeedbackMyPointFragment extends BaseFragment implements AdapterView.OnItemClickListener,LoadStatusView.OnLoadErrorListener {
    public ListView mListView;
    public FbSessionAdapter mAdapter;
    public FeedbackCenterActivity mContext;
    public LoadStatusView mLoadStatusView;
    public long mRseq;

    /**
     * The value goes through arguments rather than a constructor parameter, because the system
     * rebuilds fragments with the no-argument constructor and restores only their arguments.
     */
    public static FeedbackMyPointFragment getInstance(long rseq)
    {
        FeedbackMyPointFragment fragment=new FeedbackMyPointFragment();
        Bundle bundle=new Bundle(1);
        bundle.putLong("rseq",rseq);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host activity makes this cast throw ClassCastException.
        mContext=(FeedbackCenterActivity)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This relies on getInstance having set the arguments, so a fragment created without them
        // fails here.
        mRseq=getArguments().getLong("rseq");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the container's layout params are not
        // applied to the root, and the view is not attached here.
        View contentView = inflater.inflate(R.layout.layer_fb_my_point, null);
        mListView = (ListView)contentView.findViewById(R.id.lv_fb_reply_list);
        mLoadStatusView = (LoadStatusView) contentView.findViewById(R.id.lsv_load_fb_center);
        mAdapter = new FbSessionAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mLoadStatusView.setLoadErrorListener(this);

        // A fresh request is sent each time the view is created, after the adapter and listeners
        // its callbacks use are set.
        syncSessionList();

        return contentView;
    }

    @Override
    public String getFragmentRefer() {
        return "";
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts header rows, so with one header a tap at position 1 maps to adapter
        // index 0.
        FbMessageSession session = mAdapter.getList().get(position - mListView.getHeaderViewsCount());
        FeedbackSessionActivity.invoke(mContext, session);
    }

    @Override
    public void onEmptyError() {

    }

    @Override
    public void onError() {
        syncSessionList();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    public void syncSessionList() {
        // This returns when called before onCreateView has found the status view.
        if (mLoadStatusView == null) {
            return;
        }
        new GsonRequestWrapper<FbMessageSessionContent>() {

            @Override
            public String generalUrl() {
                ParamBuilder builder = new ParamBuilder();
                builder.append("platform", Config.PLATFORM);
                builder.append("appName", Config.PACKAGE_ID);
                builder.append("version", Application.getInstance().getVersionName());
                builder.append("mobileInfo", Build.BRAND + "_" + Build.MODEL);
                builder.append("sysInfo", Build.VERSION.RELEASE);
                builder.append("net", NetworkUtil.getNetMode());
                String url = WaquAPI.getInstance().parseGetUrl(builder.getParamList(),
                        WaquAPI.getInstance().POLLING_MSG);

                return url;
            }

            @Override
            public void onSuccess(FbMessageSessionContent t) {
                finishLoading();
                // Only a non-empty result changes the list. An empty one leaves the status that
                // finishLoading just set, with no empty-state display.
                if (t != null && !CommonUtil.isEmpty(t.datas)) {
                    mAdapter.setList(t.datas);
                    mAdapter.notifyDataSetChanged();
                    // This scrolls to the last row: with 4 sessions it selects position 3.
                    mListView.setSelection(t.datas.size() - 1);
                }
            }

            @Override
            public void onError(int code, VolleyError error) {
                finishLoading();
                // Status 4 is shown only when the list is empty, and the onError callback from the
                // status view then retries the load.
                if (mAdapter.getCount() == 0) {
                    mLoadStatusView.setStatus(4, "pfpoint");
                }
            }

            @Override
            public void onPreExecute() {
                showLoading();
            }

            @Override
            public void onAuthFailure(int code) {

            }
        }.start(FbMessageSessionContent.class);
    }
    private void showLoading() {
        // The refer is the fixed string "pfpoint", not taken from the host activity.
        mLoadStatusView.setStatus(0, "pfpoint");
    }

    private void finishLoading() {
        mLoadStatusView.setStatus(3, "pfpoint");
    }
}
