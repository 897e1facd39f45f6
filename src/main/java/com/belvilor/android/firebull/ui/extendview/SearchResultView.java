/*
 * Hosts the tabbed search results: a ViewPager of four fragments (all, users, videos, products)
 * tied to a TabLayout, all searching one shared keyword. initKeyWord must run first, since it
 * builds the fragment list and pager that reSetKeyWord, onPageChange and switchPager use. A tab
 * change is handled half a second later, pausing the old fragment, resuming the new one and
 * passing it the current keyword. A keyword change reaches only the visible fragment at once; the
 * others get it when they are selected.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.ui.SearchResultActivity;
import com.belvilor.android.firebull.ui.adapter.TabPagerAdapter;
import com.belvilor.android.firebull.ui.fragments.BaseFragment;
import com.belvilor.android.firebull.ui.fragments.SearchProductFragment;
import com.belvilor.android.firebull.ui.fragments.SearchResultFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 搜索结果页
 *
 */
public class SearchResultView extends LinearLayout {

	/**
	 * These values are also the pager indices, because showResultView adds the fragments in this
	 * same order.
	 */
	public static final int SEARCH_TYPE_ALL = 0;
	public static final int SEARCH_TYPE_USER = 1;
	public static final int SEARCH_TYPE_VIDEO = 2;
	public static final int SEARCH_TYPE_PRODUCT = 3;

	public ArrayList<BaseFragment> mFragments;

	public ViewPager mViewPager;
	public String mKeyWord;
	/**
	 * Starts at 0, matching the "all" tab that the pager shows first.
	 */
	public int mCurrentIndex;
	
	public SearchResultActivity mActivity;

	public SearchResultView(Context context) {
		super(context);
		init();
	}

	public SearchResultView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchResultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		mActivity = (SearchResultActivity) getContext();
		LinearLayout.inflate(getContext(), R.layout.include_search_result_view, this);
	}

	public String getKeyWord() {
		return mKeyWord;
	}

	public void initKeyWord(String keyword) {
		mKeyWord = keyword;
		showResultView();
	}

	public void reSetKeyWord(String keyWord) {

		// Skips work when the keyword is unchanged, so the visible fragment does not reload the
		// same search.
		if(keyWord.equals(mKeyWord)){
			return;
		}
		mKeyWord = keyWord;
		Object fragment = mFragments.get(mCurrentIndex);
		// Only index 3 holds a SearchProductFragment; every other index holds a
		// SearchResultFragment, which is what makes these casts match.
		if (mCurrentIndex != SEARCH_TYPE_PRODUCT) {
			((SearchResultFragment) fragment).checkoutKeyWords(mKeyWord);
		} else {
			((SearchProductFragment) fragment).checkoutKeyWords(mKeyWord);
		}
	}

	private void showResultView() {

		mFragments = new ArrayList<>();
		mFragments.add(SearchResultFragment.getInstance(SEARCH_TYPE_ALL, mKeyWord));
		mFragments.add(SearchResultFragment.getInstance(SEARCH_TYPE_USER, mKeyWord));
		mFragments.add(SearchResultFragment.getInstance(SEARCH_TYPE_VIDEO, mKeyWord));
		mFragments.add(SearchProductFragment.getInstance(mKeyWord));


		TabPagerAdapter adapter = new TabPagerAdapter(mActivity.getSupportFragmentManager());
		adapter.setFragmentList(mFragments);
		// Titles come from R.array.tab_search, so that array's order must match the four fragments
		// above.
		adapter.setTitleList(Arrays.asList(getResources().getStringArray(R.array.tab_search)));

		mViewPager = (ViewPager) findViewById(R.id.viewpager_search_result);
		mViewPager.setAdapter(adapter);

		final TabLayout tabLayout = (TabLayout) findViewById(R.id.search_pager_title);
		tabLayout.setupWithViewPager(mViewPager);

		TabLayout.OnTabSelectedListener listener = new TabLayout.ViewPagerOnTabSelectedListener(mViewPager){
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// The page change is run 500 ms after the tab is selected, posted on this view.
				SearchResultView.this.postDelayed(() -> onPageChange(tab.getPosition()),500);
			}
		};

		tabLayout.addOnTabSelectedListener(listener);
	}

	private void onPageChange(int position){

		int lastPager = mCurrentIndex;
		// Bounds check on the previous index before pausing it; for example, going from tab 0 to
		// tab 2 pauses fragment 0, then resumes fragment 2 and gives it the keyword.
		if (lastPager >= 0 && lastPager < mFragments.size()) {
			BaseFragment fragment = mFragments.get(lastPager);
			fragment.onFragmentPause();
		}

		mCurrentIndex = position;
		BaseFragment fragment = mFragments.get(mCurrentIndex);
		if (fragment != null){
			fragment.onFragmentResume();
			if (mCurrentIndex != SEARCH_TYPE_PRODUCT) {
				((SearchResultFragment) fragment).checkoutKeyWords(mKeyWord);
			} else {
				((SearchProductFragment) fragment).checkoutKeyWords(mKeyWord);
			}
		}
	}

	/**
	 * Selecting a page also selects its tab through setupWithViewPager, which in turn leads to
	 * onPageChange.
	 */
	public void switchPager(int index) {
		mViewPager.setCurrentItem(index);
	}
}
