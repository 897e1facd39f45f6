/*
 * Builds the search start page, which shows the saved search history as tappable tags with a
 * button that clears it. The host must be a SearchActivity: tapping a tag hands its keyword to
 * that activity's handlerSearch. loadData reads the history from the database and is the only
 * place the tags are built, so it must be called for anything to show.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.ui.SearchActivity;
import com.belvilor.android.framework.store.dao.SearchHistoryDao;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.framework.utils.CommonUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class SearchRecommendView extends LinearLayout implements View.OnClickListener,
		TagFlowLayout.OnTagClickListener {

	public TagFlowLayout mFlowLayout;
	public SearchActivity mActivity;
	
	public SearchRecommendView(Context context) {
		super(context);
		init();
	}

	public SearchRecommendView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchRecommendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// The cast fixes the host to SearchActivity; tag clicks and row inflation go through it.
		mActivity = (SearchActivity) getContext();
		LinearLayout.inflate(getContext(), R.layout.include_search_recommend_view, this);

		
		mFlowLayout = (TagFlowLayout) findViewById(R.id.tfl_search_history);
		findViewById(R.id.tv_clear_history).setOnClickListener(this);
		mFlowLayout.setOnTagClickListener(this);
		
	}

	public void loadData(){
		SearchHistoryDao dao = (SearchHistoryDao) DaoManager.getInstance().getDao(SearchHistory.class);
		// Passes 15 as the limit to the dao; when the result is empty the section's visibility and
		// the old tags are left unchanged.
		List<SearchHistory> historys = dao.getLimitHistory(15);
		if (!CommonUtil.isEmpty(historys)) {
			findViewById(R.id.llayout_search_history).setVisibility(View.VISIBLE);
			TagAdapter adapter = new TagAdapter<SearchHistory>(
					historys) {
				@Override
				public View getView(FlowLayout parent,
                                    int position, SearchHistory history) {
					TextView tv = (TextView) View.inflate(mActivity,
							R.layout.include_search_history, null);
					tv.setText(history.keyword);
					return tv;
				}
			};
			mFlowLayout.setAdapter(adapter);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Deletes every stored history row and hides the section, but the tag adapter is kept
		// until loadData runs again.
		if (v.getId() == R.id.tv_clear_history){
			DaoManager.getInstance().getDao(SearchHistory.class).deleteAll();
			findViewById(R.id.llayout_search_history).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTagClick(View view, int position,
                              FlowLayout parent) {
		// Reads the entry back from the adapter set in loadData, so the position matches the order
		// the dao returned.
		SearchHistory history = (SearchHistory) mFlowLayout.getAdapter().getItem(position);
		mActivity.handlerSearch(history.keyword);
		// Returning false tells TagFlowLayout the click was not consumed.
		return false;
	}

}
