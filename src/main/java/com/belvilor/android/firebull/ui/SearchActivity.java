/*
 * Search entry screen with a search bar and a recommendation view. A submitted query is recorded
 * in the search history, and then SearchResultActivity is opened for it. The recommendation view
 * reloads each time the screen resumes.
 */
package com.belvilor.android.firebull.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.ui.extendview.SearchRecommendView;
import com.belvilor.android.firebull.ui.extendview.SearchTitleView;
import com.belvilor.android.firebull.utils.SdkLevelUtil;
import com.belvilor.android.firebull.utils.ShortcutsUtil;
import com.belvilor.android.framework.store.dao.SearchHistoryDao;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.List;

public class SearchActivity extends BaseActivity implements SearchTitleView.SearchListener{

	public SearchTitleView mSearchTitleView;
	public SearchRecommendView mRecommendView;

	public static void invoke(Activity from) {
		Intent intent = new Intent(from, SearchActivity.class);
		from.startActivity(intent);
	}

	private void initView(){
		mSearchTitleView = (SearchTitleView) findViewById(R.id.v_search_title);
		mRecommendView = (SearchRecommendView) findViewById(R.id.srv_search_recommend);

		mSearchTitleView.setOnSearchListener(this);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_search);
		// 设置白色状态栏及深色状态栏图标
		if(SdkLevelUtil.isMarshmallowLater()){
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.white));
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		initView();
	}

	@Override
	public String getRefer() {
		return "psearch";
	}

	@Override
	public void onResume() {
		// Reloaded before super.onResume on every resume, so coming back from a result screen
		// refreshes the recommendations.
		if (mRecommendView != null) {
			mRecommendView.loadData();
		}
		super.onResume();
	}


	@Override
	public void handlerSearch(String searchWord) {
		// Words that StringUtil.isNull rejects are dropped without touching the history or
		// starting navigation.
		if(StringUtil.isNull(searchWord)) {
			return;
		}
		mSearchTitleView.setSearchQuery(searchWord);
		// 插入数据
		SearchHistoryDao searchHistoryDao = (SearchHistoryDao) DaoManager.getInstance().getDao(SearchHistory.class);
		// Caps the history. Once more than 15 entries are stored, the last entry that getAll
		// returns is deleted before the new word is saved. For example, at 16 entries one is
		// removed first.
		if (searchHistoryDao.count() > 15) {
			List<SearchHistory> his = searchHistoryDao.getAll();
			searchHistoryDao.delete(his.get(his.size() - 1));
		}
		searchHistoryDao.save(searchWord);
		ShortcutsUtil.hideSoftInput(this, mSearchTitleView);
		SearchResultActivity.invoke(this, searchWord);
	}
}
