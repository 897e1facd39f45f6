/*
 * Builds a tabbed product browser: it requests up to 30 product categories for the given source
 * and, on success, creates one ProductListFragment per category in a ViewPager whose TabLayout
 * shows each category's skuName. Nothing loads automatically: the owner must call
 * loadCategoryData, and the retry callbacks of mStatusView call it again. The hosting context must
 * be a ProductListActivity, because init casts it and its fragment manager and refer value are
 * used.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ProductCategoryContent;
import com.belvilor.android.firebull.model.ProductCategory;
import com.belvilor.android.firebull.ui.ProductListActivity;
import com.belvilor.android.firebull.ui.adapter.TabPagerAdapter;
import com.belvilor.android.firebull.ui.fragments.BaseFragment;
import com.belvilor.android.firebull.ui.fragments.ProductListFragment;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class ProductListView extends RelativeLayout implements LoadStatusView.OnLoadErrorListener  {

	public ProductListActivity mActivity;
	public LoadStatusView mStatusView;
	public String mSource;
	
	public ProductListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ProductListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * mSource is set after init, so it must be assigned before loadCategoryData runs; the other
	 * two constructors leave it null.
	 */
	public ProductListView(Context context, String source) {
		super(context);
		init();
		mSource = source;
	}

	private void init() {
		// Throws ClassCastException if the view is created in any other context.
		mActivity = (ProductListActivity) getContext();
		RelativeLayout.inflate(getContext(), R.layout.include_product_list_view, this);

		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mStatusView.setLoadErrorListener(this);
	}

	private void showCategory(List<ProductCategory> categories) {
		// An empty or null list leaves the pager without an adapter.
		if (CommonUtil.isEmpty(categories)) {
			return;
		}
		
		ViewPager vpProducts = (ViewPager)findViewById(R.id.vp_products);
		TabLayout tlCategory = (TabLayout)findViewById(R.id.tb_product_category);
        tlCategory.setupWithViewPager(vpProducts);
        
        // frags and titles are filled in the same order, so index i of each belongs to the same
        // category.
        List<BaseFragment> frags = new ArrayList<>(categories.size());
        List<String> titles = new ArrayList<>(categories.size());

        for(ProductCategory pc:categories) {
            frags.add(ProductListFragment.getInstance(mSource, pc));
            titles.add(pc.skuName);
        }
        
        TabPagerAdapter adapter = new TabPagerAdapter(mActivity.getSupportFragmentManager());
        adapter.setTitleList(titles);
        adapter.setFragmentList(frags);
        vpProducts.setAdapter(adapter);
	}

	public void loadCategoryData() {
		
		GsonRequestWrapper<ProductCategoryContent> load = new GsonRequestWrapper<ProductCategoryContent>() {
			
			@Override
			public String generalUrl() {
				ParamBuilder param = new ParamBuilder();
				// Requests only the first page of at most 30 categories; further categories are
				// not fetched.
				param.append("start", 0 );
				param.append("size", 30);
				param.append("sources", mSource);

				return WaquAPI.getInstance().parseGetUrl(param.getParamList(),WaquAPI.getInstance().PRODUCT_CATEGORY);            
			}
			
			@Override
			public void onAuthFailure(int errorCode) {
				mStatusView.setStatus(3, mActivity.getRefer());
				// Error code 403 logs the user out before the status is replaced.
				if (errorCode == 403) {
					BullApplication.getInstance().logout(mActivity.getRefer());
				}
				// The final status depends on connectivity: 1 when a network is connected, 2
				// otherwise.
				mStatusView.setStatus(NetworkUtil.isConnected(mActivity) ? 1
					   : 2, mActivity.getRefer());
			}
			
			@Override
			public void onError(int errorCode, VolleyError error) {
				mStatusView.setStatus(3, mActivity.getRefer());
				mStatusView.setStatus(NetworkUtil.isConnected(mActivity) ? 1
						: 2, mActivity.getRefer());
			}
			
			@Override
			public void onPreExecute() {
				// Status 0 is shown while the request is in flight.
				mStatusView.setStatus(0, mActivity.getRefer());
			}
			
			@Override
			public void onSuccess(ProductCategoryContent content) {
				mStatusView.setStatus(3, mActivity.getRefer());
				// goodsInfoWrappers holds the categories; a null or empty list leaves the view in
				// status 3 with no tabs.
				if (content != null && !CommonUtil.isEmpty(content.goodsInfoWrappers)) {
					showCategory(content.goodsInfoWrappers);
				} else {
					mStatusView.setStatus(3, mActivity.getRefer());
				}
			}
		};
		
		load.start(ProductCategoryContent.class);
	}

    @Override
    public void onEmptyError() {
        // A retry from the status view reruns the full request with the same mSource.
        loadCategoryData();
    }

    @Override
    public void onError() {
        loadCategoryData();
    }
}
