/*
 * Shows results for a keyword passed in the launching intent, with a search bar that can start a
 * new query in place. A new query is saved to the search history the same way the search screen
 * does it. It is then handed to this screen's existing result view rather than opening another
 * activity. switchPager and getKeyword let other code drive the result view's pages and read its
 * current keyword.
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
import com.belvilor.android.firebull.ui.extendview.SearchResultView;
import com.belvilor.android.firebull.ui.extendview.SearchTitleView;
import com.belvilor.android.firebull.utils.SdkLevelUtil;
import com.belvilor.android.firebull.utils.ShortcutsUtil;
import com.belvilor.android.framework.store.dao.SearchHistoryDao;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.List;

public class SearchResultActivity extends BaseActivity implements SearchTitleView.SearchListener {

    public SearchTitleView mSearchTitleView;
    public SearchResultView mResultView;

    public static void invoke(Activity from, String keyWord) {
        Intent intent = new Intent(from, SearchResultActivity.class);
        intent.putExtra("keyword", keyWord);
        from.startActivity(intent);
    }

    private void initView() {
        mSearchTitleView = (SearchTitleView) findViewById(R.id.v_search_title);
        mResultView = (SearchResultView) findViewById(R.id.srv_search_result);

        mSearchTitleView.setOnSearchListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_search_result);
        // 设置白色状态栏及深色状态栏图标
        if(SdkLevelUtil.isMarshmallowLater()){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.white));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        String keyword = getIntent().getStringExtra("keyword");
        // Must run before the keyword is pushed into the views, since initView is what finds them.
        initView();
        mSearchTitleView.setSearchQuery(keyword);
        mResultView.initKeyWord(keyword);
    }

    @Override
    public String getRefer() {
        return "psearch";
    }

    @Override
    public void finish() {
        // Hides the soft keyboard on every exit that goes through finish, before the activity
        // closes.
        ShortcutsUtil.hideSoftInput(this, mSearchTitleView);
        super.finish();
    }

    @Override
    public void handlerSearch(String keyword) {
        if (StringUtil.isNull(keyword)) {
            return;
        }
        mSearchTitleView.setSearchQuery(keyword);
        // 插入数据
        SearchHistoryDao searchHistoryDao = (SearchHistoryDao) DaoManager.getInstance().getDao(SearchHistory.class);
        // Same cap as the search screen. When more than 15 entries exist, the last one getAll
        // returns is deleted before saving.
        if (searchHistoryDao.count() > 15) {
            List<SearchHistory> his = searchHistoryDao.getAll();
            searchHistoryDao.delete(his.get(his.size() - 1));
        }
        searchHistoryDao.save(keyword);
        // Reloads this screen's result view with the new keyword instead of launching another
        // result activity.
        mResultView.reSetKeyWord(keyword);
        ShortcutsUtil.hideSoftInput(this, mSearchTitleView);
    }

    public void switchPager(int select) {
        if (mResultView != null) {
            mResultView.switchPager(select);
        }
    }

    /**
     * Returns an empty string only when no result view was found; otherwise it returns whatever
     * the view holds.
     */
    public String getKeyword() {
        if (mResultView != null) {
            return mResultView.getKeyWord();
        }
        return "";
    }
}
