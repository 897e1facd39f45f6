/*
 * Searches phone area codes by the text in the search field and lists the results. Every trigger
 * calls requestLoadData(1): the first load, a pull-down refresh, either load-error retry, and
 * every edit of the search text. That call starts a LoadDataTask, which reads the field's current
 * text as the kw query parameter when it builds its URL. Each non-empty reply replaces the
 * adapter's list. The page is started for a result with request code GET_COUNTRY_CODE.
 */
package com.belvilor.android.firebull.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.CountryCodeContent;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.ui.adapter.CountryCodeAdapter;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.firebull.ui.widget.ScrollOverListView;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

/**
 * 根据国家或者区域的中文或英文缩写搜索相应的手机号码的区域码
 */
public class GetCountryCodeActivity extends BaseTitleBarActivity implements ScrollOverListView.OnPullDownListener,
		LoadStatusView.OnLoadErrorListener, TextWatcher, View.OnClickListener {

	public CountryCodeContent mContent;
	public ScrollOverListView mListView;
	public LoadStatusView mLoadStatusView;
	public CountryCodeAdapter mAdapter;
	public EditText mSearchEt;
	public ImageView mSearchImg;

	/**
	 * Request code passed to startActivityForResult in invoke; callers match it in
	 * onActivityResult.
	 */
	public static final int GET_COUNTRY_CODE = 0;

	@Override
	public String getRefer() {
		return "get_country_code";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getcountry_code);
		getExtra();
		initView();
		registerListener();

		requestLoadData(1);
	}

	private void getExtra() {

	}

	private void initView() {
		mListView = (ScrollOverListView) findViewById(R.id.v_list);
		mLoadStatusView = (LoadStatusView) findViewById(R.id.v_load_status);
		mSearchEt = (EditText) findViewById(R.id.et_search_country);
		mSearchImg = (ImageView) findViewById(R.id.img_clear_search);

		mAdapter = new CountryCodeAdapter(this);
		mListView.setShowHeader();
		mListView.setAdapter(mAdapter);
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
	}

	private void registerListener() {
		mListView.setOnPullDownListener(this);
		mLoadStatusView.setLoadErrorListener(this);
		mSearchEt.addTextChangedListener(this);
		mSearchImg.setOnClickListener(this);
	}

	@Override
	public void onRefresh() {
		requestLoadData(1);
	}

	@Override
	public void onMore() {
               
	}

	@Override
	public void onEmptyError() {
		requestLoadData(1);
	}

	@Override
	public void onError() {
		requestLoadData(1);
	}

	public void requestLoadData(int type) {
		LoadDataTask gdt = new LoadDataTask(type);
		gdt.start(CountryCodeContent.class);
	}

	/**
	 * Carries the load type into its callbacks; mLoadType defaults to 2, but every caller here
	 * passes 1, so the type-1 branches always run.
	 */
	private class LoadDataTask extends GsonRequestWrapper<CountryCodeContent> {

		public int mLoadType = 2;

		public LoadDataTask(int loadType) {
			mLoadType = loadType;
		}

		@Override
		public String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			// The field is read when the URL is built, so each request reflects the text at that
			// moment; an empty field sends an empty kw.
			pb.append("kw", mSearchEt.getText().toString());
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().COUNTRY_CODE_URL);
		}

		@Override
		public void onPreExecute() {
			// The loading status appears only when nothing is listed yet, so a new search keeps
			// earlier results visible while it runs.
			if (mLoadType == 1) {
				if (mAdapter.getCount() == 0) {
					mLoadStatusView.setStatus(0, getRefer());
				}
				mListView.setHideFooter();
			}
		}

		@Override
		public void onAuthFailure(int errorCode) {
			mListView.refreshComplete();
			mListView.loadMoreComplete();
			mLoadStatusView.setStatus(3, getRefer());
			mListView.setHideFooter();
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				// Same handling as onError: status 1 if the network is connected, 2 if not, and
				// only while the list is empty.
				mLoadStatusView.setStatus(NetworkUtil.isConnected(mContext) ? 1 : 2, getRefer());
			}
		}

		private void setEmptyView() {
			mListView.setHideFooter();
			// An empty result leaves the previous list in the adapter; status 1 appears only if
			// the adapter was already empty.
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				mLoadStatusView.setStatus(1, getRefer());
			}
		}

		@Override
		public void onSuccess(CountryCodeContent response) {
			// Stored before the null check, so a null response leaves the adapter untouched.
			mContent = response;
			mListView.refreshComplete();
			mListView.loadMoreComplete();
			if (mLoadType == 1) {
				mLoadStatusView.setStatus(3, getRefer());
			}

			if (mContent != null) {
				if (CommonUtil.isEmpty(mContent.datas)) {
					setEmptyView();
				} else {
					// Replaces rather than appends, since every load here is type 1.
					mAdapter.setList(mContent.datas);
					mAdapter.notifyDataSetChanged();
					mListView.setHideFooter();
				}
			}
		}

		@Override
		public void onError(int errorCode, VolleyError error) {
			mListView.refreshComplete();
			mListView.loadMoreComplete();
			mLoadStatusView.setStatus(3, getRefer());
			mListView.setHideFooter();
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				// Status 1 when connected and 2 when offline, shown only over an empty list;
				// otherwise the old rows stay and status 3 holds.
				mLoadStatusView.setStatus(NetworkUtil.isConnected(mContext) ? 1 : 2, getRefer());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page-start analytics on each resume, tagged with refer, sequence and source.
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + getReferSeq(), "source:" + mSourceRefer);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == mSearchImg) {
			// Setting the text fires afterTextChanged, which reloads with an empty kw.
			mSearchEt.setText("");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit starts a request: typing "abc" one letter at a time starts three.
		requestLoadData(1);
	}

	/**
	 * 获取该区域对应的code
	 */
	public static void invoke(BaseActivity context) {
		Intent intent = new Intent(context, GetCountryCodeActivity.class);
		context.startActivityForResult(intent, GET_COUNTRY_CODE);
	}
}
