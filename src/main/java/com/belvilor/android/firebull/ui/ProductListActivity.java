/*
 * Lets the user browse products by source, jd or pdd, and search them by keyword. Each tab's
 * ProductListView is created and loads its categories only once. It is kept in a field and moved
 * in and out of mSearchContainer below the source bar, with pdd shown first. mMode records whether
 * the search result view is showing. The search button, the keyboard action and the back key move
 * between the two modes. invoke starts this screen for a result with request code 1001.
 */
package com.belvilor.android.firebull.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.ui.extendview.ProductListView;
import com.belvilor.android.firebull.utils.ShortcutsUtil;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 商品列表
 */
public class ProductListActivity extends BaseTitleBarActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    //搜索模式
    public final static int MODE_NORMAL = 1;
    public final static int MODE_SEARCH = 2;
    /**
     * MODE_NORMAL while a source list is shown, and MODE_SEARCH once the search result view has
     * been added.
     */
    public int mMode = MODE_NORMAL;

    public EditText mSearchEt;
    public RelativeLayout mSearchContainer;
    public TextView mSourceJdTv;
    public TextView mSourcePDDTv;
    public ProductListView mProductJDView;
    public ProductListView mProductPDDView;
    /**
     * Created on the first search and reused afterwards. It is removed from the container to go
     * back to the source lists.
     */
    public ProductSearchResultView mSearchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layer_product_list);

        initView();
        setListeners();
    }

    private void initView() {
        this.initTitleBar(1).setTitle(R.string.s_shop_add_product).setWhiteStyle();
        mSearchEt = findViewById(R.id.et_search_product);
        mSearchContainer = findViewById(R.id.rlayout_search_container);
        mSourceJdTv = findViewById(R.id.tv_product_source_jd);
        mSourcePDDTv = findViewById(R.id.tv_product_source_pdd);

        // pdd is the starting tab. The selected flag is what onClick checks to ignore taps on the
        // tab already showing.
        mSourcePDDTv.setSelected(true);
        showPDDProductView();
    }

    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, ProductListActivity.class);
        // The caller receives this screen's result under request code 1001.
        activity.startActivityForResult(intent, 1001);
    }

    private void setListeners() {
        findViewById(R.id.tv_product_search).setOnClickListener(this);
        mSearchEt.setOnEditorActionListener(this);
        mSourceJdTv.setOnClickListener(this);
        mSourcePDDTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Four cases. With text in normal mode, it enters search mode and shows the results. With
        // text in search mode, it re-runs the search in the existing view. Empty text in normal
        // mode shows a message. Empty text in search mode returns to normal mode. The keyboard is
        // hidden in every case.
        if (v.getId() == R.id.tv_product_search) {
            String keyWords = mSearchEt.getText().toString();
            if (StringUtil.isNotNull(keyWords)) {
                if (MODE_NORMAL == mMode) {
                    mMode = MODE_SEARCH;
                    showSearchResultView(keyWords);
                } else {
                    searchKeyWords(keyWords);
                }
            } else {
                if (MODE_NORMAL == mMode) {
                    UIUtils.INSTANCE.showShortMessage(mSearchContainer, R.string.s_product_no_empty);
                } else {
                    mMode = MODE_NORMAL;
                    // mSearchView is non-null here, because MODE_SEARCH is set only right before
                    // showSearchResultView creates it.
                    if (mSearchView.getParent() != null) {
                        ((ViewGroup) mSearchView.getParent()).removeView(mSearchView);
                    }
                }
            }
            ShortcutsUtil.hideSoftInput(this, mSearchEt);
        } else if (v == mSourceJdTv) {
            // Returning early keeps a tap on the current tab from detaching and re-adding the same
            // list.
            if (mSourceJdTv.isSelected()) {
                return;
            }
            mSourceJdTv.setSelected(true);
            mSourcePDDTv.setSelected(false);
            mSourceJdTv.setTextColor(getResources().getColor(R.color.white));
            mSourcePDDTv.setTextColor(getResources().getColor(R.color.color_99));
            showJDProductView();
        } else if (v == mSourcePDDTv) {
            if (mSourcePDDTv.isSelected()) {
                return;
            }
            mSourcePDDTv.setSelected(true);
            mSourceJdTv.setSelected(false);
            mSourceJdTv.setTextColor(getResources().getColor(R.color.color_99));
            mSourcePDDTv.setTextColor(getResources().getColor(R.color.white));
            showPDDProductView();
        }
    }

    /**
     * The list is built and starts loading only on first use. Later it is detached from any parent
     * first, because Android throws when adding a view that already has one.
     */
    private void showJDProductView() {
        if (mProductJDView == null) {
            mProductJDView = new ProductListView(this, "jd");
            mProductJDView.loadCategoryData();
        } else {
            if (mProductJDView.getParent() != null) {
                ((ViewGroup) mProductJDView.getParent()).removeView(mProductJDView);
            }
        }
        // Detaches the pdd list so only one source list sits below the source bar.
        if (mProductPDDView != null && mProductPDDView.getParent() != null) {
            ((ViewGroup) mProductPDDView.getParent()).removeView(mProductPDDView);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Anchored below the source bar and filling the rest of the container.
        params.addRule(RelativeLayout.BELOW, R.id.llayout_product_source);
        mSearchContainer.addView(mProductJDView, params);
    }

    /**
     * Mirror of showJDProductView with the two lists swapped.
     */
    private void showPDDProductView() {
        if (mProductPDDView == null) {
            mProductPDDView = new ProductListView(this, "pdd");
            mProductPDDView.loadCategoryData();
        } else {
            if (mProductPDDView.getParent() != null) {
                ((ViewGroup) mProductPDDView.getParent()).removeView(mProductPDDView);
            }
        }
        if (mProductJDView != null && mProductJDView.getParent() != null) {
            ((ViewGroup) mProductJDView.getParent()).removeView(mProductJDView);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        params.addRule(RelativeLayout.BELOW, R.id.llayout_product_source);
        mSearchContainer.addView(mProductPDDView, params);
    }

    private void showSearchResultView(String keyWords) {
        if (mSearchView == null) {
            // Built once with this screen's refer, "add_good".
            mSearchView = new ProductSearchResultView(this, getRefer());
        }
        // Detached before adding for the same reason as the lists, since a view may have only one
        // parent.
        if (mSearchView.getParent() != null) {
            ((ViewGroup) mSearchView.getParent()).removeView(mSearchView);
        }
        mSearchContainer.addView(mSearchView);
        // The search runs after the view is attached.
        mSearchView.searchKeyWords(keyWords);
    }

    @Override
    public void onBackPressed() {
        // While search results are showing, back closes them and returns to normal mode instead of
        // finishing the screen.
        if (mSearchView != null && mSearchView.getParent() != null) {
            mMode = MODE_NORMAL;
            ((ViewGroup) mSearchView.getParent()).removeView(mSearchView);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any keyboard action runs the same logic as tapping the search button. Returning true
        // consumes the event.
        findViewById(R.id.tv_product_search).performClick();
        return true;
    }

    private void searchKeyWords(String keyWords) {
        // Reached only in search mode, where the view already exists.
        if (mSearchView != null) {
            mSearchView.searchKeyWords(keyWords);
        }
    }

    @Override
    public String getRefer() {
        return "add_good";
    }
}
