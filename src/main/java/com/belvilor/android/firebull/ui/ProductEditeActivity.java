/*
 * Lets the user set a custom display title for a product and returns the edited product to the
 * screen that opened it. The passed product fills the labels at once, a request then loads the
 * server's copy of the same good, and confirming sends the title through ProductTask. On success
 * the title is stored on the product, which is returned as the result, and the screen closes.
 */
package com.belvilor.android.firebull.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.SimpleGsonRequestWrapper;
import com.belvilor.android.firebull.components.SimpleTextWatcher;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ProductContent;
import com.belvilor.android.firebull.model.Product;
import com.belvilor.android.firebull.task.ProductTask;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import org.jetbrains.annotations.Nullable;

public class ProductEditeActivity extends BaseTitleBarActivity implements View.OnClickListener{
    /**
     * Starts as the product from the intent; the info request may replace it with the server copy,
     * and a successful edit writes the new title into it.
     */
    public Product mProduct;
    public EditText mEditTitleEt;

    /**
     * Started for a result with request code 1001; on success the caller receives RESULT_OK with
     * the edited product under "extra_product".
     */
    public static void invoke(Activity activity, Product product){
        Intent intent = new Intent(activity, ProductEditeActivity.class);
        intent.putExtra("extra_product", product);
        activity.startActivityForResult(intent, 1001);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_edit_product);
        mProduct = (Product) getIntent().getSerializableExtra("extra_product");
        initTitleBar(1).setTitle(R.string.p_product_edit);
        initView();
        loadProductInfo();
    }

    @Override
    public String getRefer() {
        return "ProductEdit";
    }

    private void initView(){
        mEditTitleEt = (EditText)findViewById(R.id.edt_title);
        final TextView mEditNumTv = (TextView)findViewById(R.id.tv_edit_num);
        TextView mTitleTv = (TextView)findViewById(R.id.tv_product_title);
        TextView mSellTv = (TextView)findViewById(R.id.tv_product_sell);
        TextView mRateTv = (TextView)findViewById(R.id.tv_product_rate);
        TextView mCommissionTv = (TextView)findViewById(R.id.tv_product_commission);
        // Shows the current title length over 10, for example "4/10" after typing four characters;
        // this watcher only updates the label.
        mEditTitleEt.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                int textNum = s.toString().length();
                mEditNumTv.setText(textNum + "/10");
            }
        });
        findViewById(R.id.tv_edit_over).setOnClickListener(this);
        mTitleTv.setText(mProduct.skuName);
        // The coupon row is hidden unless the product has coupons, and then it shows only the
        // first coupon's discount.
        findViewById(R.id.llayout_product_coupon).setVisibility(View.GONE);
        if(!CommonUtil.isEmpty(mProduct.goodsCouponsList)){
            findViewById(R.id.llayout_product_coupon).setVisibility(View.VISIBLE);
            TextView mCouponTv = (TextView)findViewById(R.id.tv_product_coupon);
            mCouponTv.setText(String.format("立减%1$s", mProduct.goodsCouponsList.get(0).discount));
        }

        // Sale price, selection earnings and promotion earnings all come from Product getters,
        // formatted into the labels.
        mSellTv.setText(String.format("券后￥：%1$s",mProduct.getPrice()));
        mRateTv.setText(String.format("选品赚￥：%1$s",mProduct.getBrokerage()));
        mCommissionTv.setText(String.format("推广赚￥：%1$s",mProduct.getRecommendInCome()));
    }


    private void loadProductInfo(){
        new SimpleGsonRequestWrapper<ProductContent>(){

            @Override
            public String generalUrl() {
                // Builds the product-info GET URL with the good's id as its only parameter.
                ParamBuilder pBuilder = new ParamBuilder();
                pBuilder.append("goodId",mProduct.goodId);
                return WaquAPI.getInstance().parseGetUrl(pBuilder.getParamList(), WaquAPI.getInstance().PRODUCT_INFO);
            }

            @Override
            public void onSuccess(ProductContent pContent) {
                // Replaces the passed product with the server copy, so the later edit and the
                // returned result use server fields. The saved title fills the field only when it is
                // empty, which keeps any text typed or restored before the response arrived.
                if(pContent != null && !CommonUtil.isEmpty(pContent.goodsInfoWrappers) && pContent.goodsInfoWrappers.get(0) != null){
                    mProduct = pContent.goodsInfoWrappers.get(0);
                    if(StringUtil.isNotNull(mProduct.userGoodTitle) && mEditTitleEt.length() == 0){
                        mEditTitleEt.append(mProduct.userGoodTitle);
                    }
                }
            }
        }.start(ProductContent.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_edit_over:
                final String recommendTitle = mEditTitleEt.getText().toString();
                // An empty title is rejected with a message, and no request is sent.
                if(StringUtil.isNull(recommendTitle)){
                    UIUtils.INSTANCE.showShortMessage(this,"展示标题不能为空哦~");
                    return;
                }
                new ProductTask(this).editProduct(mProduct, recommendTitle,new ProductTask.OnEditProductListener() {
                    @Override
                    public void onEditSuccess() {
                        // The new title is copied into the product before it is put into the
                        // result, so the caller sees the edited title.
                        mProduct.userGoodTitle = recommendTitle;
                        UIUtils.INSTANCE.showShortMessage(mContext,"商品编辑成功");
                        Intent intent = new Intent();
                        intent.putExtra("extra_product",mProduct);
                        setResult(RESULT_OK,intent);
                        finish();
                    }

                    @Override
                    public void onEditFail(String msg) {
                        // On failure the server's message is shown and the screen stays open so
                        // the user can try again.
                        UIUtils.INSTANCE.showShortMessage(mContext,msg);
                    }
                });
                break;
        }
    }
}
