/*
 * Shows the user's orders in two tabs. The select tab maps to order type "CARRY" and the recommend
 * tab to "SHARE", and the recommend tab is selected first. Each tab's ProductOrderView is created
 * and loads its list once, then the two are swapped inside mOrderContainer. The tab selection
 * flags are the only state that decides which view is shown.
 */
package com.belvilor.android.firebull.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.ui.extendview.ProductOrderView;

/**
 * 自购和推广订单
 */
public class ProductOrderListActivity extends BaseTitleBarActivity implements View.OnClickListener {
    public TextView mSelectProductTv;
    public TextView mRecommendProductTv;
    public RelativeLayout mOrderContainer;
    public ProductOrderView mRecommendOrderView;
    public ProductOrderView mSelectOrderView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layer_product_order_list);
        initView();
    }

    private void initView() {
        this.initTitleBar(1).setTitle(R.string.s_my_order).setWhiteStyle();
        mSelectProductTv = findViewById(R.id.tv_select_product);
        mRecommendProductTv = findViewById(R.id.tv_recommend_product);
        mOrderContainer = findViewById(R.id.llayout_order_container);

        mRecommendProductTv.setOnClickListener(this);
        mSelectProductTv.setOnClickListener(this);

        // Selecting the recommend tab before showOrderView makes getOrderType return "SHARE", so
        // that view is built first.
        mRecommendProductTv.setSelected(true);
        showOrderView();
    }

    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, ProductOrderListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == mSelectProductTv) {
            // Returning early on the selected tab means the other view, whenever it exists, is the
            // one currently attached. That is what showOrderView relies on when it removes it.
            if (mSelectProductTv.isSelected()) {
                return;
            }
            // Selection is updated before showOrderView because that method reads it through
            // getOrderType.
            mSelectProductTv.setSelected(true);
            mRecommendProductTv.setSelected(false);
            mSelectProductTv.setTextColor(getResources().getColor(R.color.color_fa6400));
            mRecommendProductTv.setTextColor(getResources().getColor(R.color.color_99));
            showOrderView();
        } else if (v == mRecommendProductTv) {
            if (mRecommendProductTv.isSelected()) {
                return;
            }
            mSelectProductTv.setSelected(false);
            mRecommendProductTv.setSelected(true);
            mSelectProductTv.setTextColor(getResources().getColor(R.color.color_99));
            mRecommendProductTv.setTextColor(getResources().getColor(R.color.color_fa6400));
            showOrderView();
        }
    }

    public String getOrderType() {
        // Anything other than the select tab being selected gives "SHARE".
        return mSelectProductTv.isSelected() ? "CARRY" : "SHARE";
    }

    private void showOrderView() {
        // The view for the chosen type is created and loaded only the first time. The other view
        // is taken out of its parent, then the chosen one is added to the container.
        switch (getOrderType()) {
            case "CARRY":
                if (mSelectOrderView == null) {
                    mSelectOrderView = new ProductOrderView(this);
                    mSelectOrderView.showOrderList();
                }
                if (mRecommendOrderView != null) {
                    ((ViewGroup) mRecommendOrderView.getParent()).removeView(mRecommendOrderView);
                }
                mOrderContainer.addView(mSelectOrderView);
                break;
            case "SHARE":
                if (mRecommendOrderView == null) {
                    mRecommendOrderView = new ProductOrderView(this);
                    mRecommendOrderView.showOrderList();
                }
                if (mSelectOrderView != null) {
                    ((ViewGroup) mSelectOrderView.getParent()).removeView(mSelectOrderView);
                }
                mOrderContainer.addView(mRecommendOrderView);
                break;
        }
    }

    @Override
    public String getRefer() {
        return "good_order";
    }
}
