/*
 * Lists the user's feedback sessions, fetched by a GET to the polling-message URL, and lets the
 * user open a session or start a new feedback. The list loads once when the view is built, again
 * on either load-error callback, and again when FeedbackActivity returns RESULT_OK. A successful
 * new feedback also sets isFeedBackChanged, which makes finish start a FetchFeedbackInfoTask on
 * the way out. The request drives the load status view: status 0 before the call and 3 when it
 * returns, then 1 for an empty result or 4 for a failure while no rows are shown.
 */
package com.belvilor.android.firebull.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.FbMessageSessionContent;
import com.belvilor.android.firebull.task.FetchFeedbackInfoTask;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.ui.adapter.FbSessionAdapter;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.FbMessageSession;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

public class FeedbackCenterActivity extends BaseTitleBarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, LoadStatusView.OnLoadErrorListener {
    public ListView mListView;
    public FbSessionAdapter mAdapter;
    public LoadStatusView mLoadStatusView;
    public ImageView mFeedbackTopView;
    public static void invoke(Context context) {
        Intent intent = new Intent(context, FeedbackCenterActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_feedback_center);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        initTitleBar(1).setTitle(R.string.app_feedback).setWhiteStyle();
        mListView = (ListView) findViewById(R.id.lv_fb_reply_list);
        mLoadStatusView = (LoadStatusView) findViewById(R.id.lsv_load_fb_center);
        mFeedbackTopView=(ImageView)findViewById(R.id.iv_feedback);
        mLoadStatusView.setWhiteBackground();
        mAdapter = new FbSessionAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mLoadStatusView.setLoadErrorListener(this);
        mFeedbackTopView.setOnClickListener(this);
        // The load runs after the adapter and listeners are set, because its callbacks write into
        // them.
        syncSessionList();

    }

    /**
     * Once any send from this screen succeeds, this stays true for the rest of the screen's life,
     * and only finish reads it.
     */
    public boolean isFeedBackChanged = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 157: request code used by FeedbackActivity.invoke
        if (requestCode == 157 && resultCode == RESULT_OK) {
            syncSessionList();
            isFeedBackChanged = true;
        }
    }

    @Override
    public String getRefer() {
        return "pfpoint";
    }

    @Override
    public void onClick(View v) {
        if(v==mFeedbackTopView)
        {
            // This screen's refer is passed along, and the form is started for a result that
            // onActivityResult handles.
            FeedbackActivity.invoke(FeedbackCenterActivity.this,getRefer());
        }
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
        syncSessionList();
    }

    @Override
    public void onError() {
        syncSessionList();
    }

    @Override
    public void finish() {
        // The task is started only when a feedback was sent from here, and before the activity
        // closes.
        if (isFeedBackChanged) {
            FetchFeedbackInfoTask ffit = new FetchFeedbackInfoTask();
            ffit.start();
        }
        super.finish();
    }

    public void syncSessionList() {
        // This guards calls made before initView has found the views. Each call sends a new
        // request, with no check for one already running.
        if (mLoadStatusView == null) {
            return;
        }
        new GsonRequestWrapper<FbMessageSessionContent>() {

            @Override
            public String generalUrl() {
                // The query carries the same app and device fields as the feedback post, but no
                // contact or user id.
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
                // A null body or an empty datas list shows status 1 and leaves the adapter's
                // current rows as they were.
                if (t == null || CommonUtil.isEmpty(t.datas)) {
                    mLoadStatusView.setStatus(1, getRefer());
                } else {
                    mAdapter.setList(t.datas);
                    mAdapter.notifyDataSetChanged();
                    // This scrolls to the last row: with 3 sessions it selects position 2.
                    mListView.setSelection(t.datas.size() - 1);
                }
            }

            @Override
            public void onError(int code, VolleyError error) {
                finishLoading();
                // Status 4 is shown only when nothing is listed, so a failed refresh keeps rows
                // from an earlier load visible.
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
        mLoadStatusView.setStatus(0, getRefer());
    }

    private void finishLoading() {
        mLoadStatusView.setStatus(3, getRefer());
    }
}
