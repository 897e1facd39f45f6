/*
 * Shows one product handed over in the launching intent: a picture banner, a source badge, the
 * title, three money amounts, the sold count and an optional coupon, plus two actions. invoke
 * stores the product under "extra_product"; onCreate reads it back, then initView binds the views
 * and updateViewInfo fills them, and both read mProduct directly. Tapping the info text posts a
 * link request and opens the returned link in CommonWebviewActivity. Tapping the add text asks
 * ProductTask to add the product to the shop window. Each action disables its view until its
 * callbacks re-enable it, and analytics events go out on page start, on both taps and on destroy.
 */
package com.belvilor.android.firebull.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ProductContent;
import com.belvilor.android.firebull.imgloader.ProductImageLoader;
import com.belvilor.android.firebull.model.Product;
import com.belvilor.android.firebull.model.ProductPic;
import com.belvilor.android.firebull.task.ProductTask;
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.youth.banner.Banner;

import java.util.ArrayList;

/**
 * 商品信息
 */
public class ProductInfoActivity extends BaseTitleBarActivity implements View.OnClickListener {
    /**
     * Product read from the "extra_product" extra in onCreate. updateViewInfo may add a fallback
     * picture to its goodsPicsList, and both click actions and the link request parameters read
     * from it.
     */
    public Product mProduct;
    public Banner mBannerView;
    public TextView mProductSourceTv;
    public TextView mProductTitleTv;
    public TextView mProductInfoTv;
    public TextView mProductSellTv;
    public TextView mProductRateTv;
    public TextView mProductCommissionTv;
    public TextView mProductAddTv;

    /**
     * The extra key must match the one onCreate reads with getSerializableExtra, so the product
     * travels as a Serializable.
     */
    public static void invoke(Activity activity, Product product) {
        Intent intent = new Intent(activity, ProductInfoActivity.class);
        intent.putExtra("extra_product", product);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableAnalytics(false);
        this.setContentView(R.layout.layer_product_info);
        this.initTitleBar(1)
                .setTitle(R.string.p_product_info);
        // Read before initView and updateViewInfo because both dereference mProduct without a null
        // check, so the launching intent must carry this extra.
        mProduct = (Product) this.getIntent().getSerializableExtra("extra_product");

        initView();
        updateViewInfo();
    }

    private void initView() {
        mProductSourceTv = findViewById(R.id.tv_product_source);
        mProductTitleTv = findViewById(R.id.tv_product_title);
        mProductInfoTv = findViewById(R.id.tv_product_info);
        mProductSellTv = findViewById(R.id.tv_product_sell);
        mProductRateTv = findViewById(R.id.tv_product_rate);
        mProductCommissionTv = findViewById(R.id.tv_product_commission);
        mProductAddTv = findViewById(R.id.tv_product_add);

        mBannerView = findViewById(R.id.banner_product_pics);
        // Sets the banner height to the screen width, so the picture area is as tall as the screen
        // is wide.
        mBannerView.getLayoutParams().height = ScreenUtil.getScreenWidth(this);
        mProductInfoTv.setOnClickListener(this);
        mProductAddTv.setOnClickListener(this);
        // The starting label comes from isChecked. onClick ignores add taps while isChecked is
        // true, and a successful add only changes this label.
        mProductAddTv.setText(mProduct.isChecked ? "已加入橱窗" : "加入橱窗");
    }

    private void updateViewInfo() {
        // When the product has no pictures, one ProductPic is built from skuPic and goodId and
        // added, creating the list first if it is null. This way the banner gets at least one
        // image.
        if (CommonUtil.isEmpty(mProduct.goodsPicsList)) {
            ProductPic productPic = new ProductPic();
            productPic.url = mProduct.skuPic;
            productPic.goodId = mProduct.goodId;
            if (mProduct.goodsPicsList == null) {
                mProduct.goodsPicsList = new ArrayList<>();
            }
            mProduct.goodsPicsList.add(productPic);
        }
        // Images and the loader are set before start(), which shows the banner with them.
        mBannerView.setImages(mProduct.goodsPicsList);
        mBannerView.setImageLoader(new ProductImageLoader());
        mBannerView.setOffscreenPageLimit(4);
        mBannerView.start();

        // The jd badge and text are the defaults, so "jd" and any unrecognised source both keep
        // them. For example, "taobao" swaps in both taobao resources. Switching on a String needs
        // source to be non-null.
        int bgResId = R.drawable.bg_product_source_jd;
        int sourceResId = R.string.p_source_jd;
        switch (mProduct.source) {
            case "jd":
                mProductTitleTv.setText(String.format(getResources().getString(R.string.p_product_title),
                        mProduct.skuName));
                break;
            case "taobao":
                sourceResId = R.string.p_source_taobao;
                bgResId = R.drawable.bg_product_source_taobao;
                mProductTitleTv.setText(String.format(getResources().getString(R.string.p_product_title),
                        mProduct.skuName));
                break;
            case "pdd":
                sourceResId = R.string.p_source_pdd;
                bgResId = R.drawable.bg_product_source_pdd;
                // Only "pdd" formats the title with p_title_long. Every other source uses
                // p_product_title.
                mProductTitleTv.setText(String.format(getResources().getString(R.string.p_title_long), mProduct.skuName));
                break;
            default:
                mProductTitleTv.setText(String.format(getResources().getString(R.string.p_product_title),
                        mProduct.skuName));
                break;
        }
        mProductSourceTv.setText(getResources().getString(sourceResId));
        mProductSourceTv.setBackgroundResource(bgResId);

        // Each amount gets a "￥" prefix through the positional %1$s, so a price of 9.9 shows as
        // "￥9.9".
        mProductSellTv.setText(String.format("￥%1$s", mProduct.getPrice()));
        mProductRateTv.setText(String.format("￥%1$s", mProduct.getBrokerage()));
        mProductCommissionTv.setText(String.format("￥%1$s", mProduct.getRecommendInCome()));

        ((TextView) findViewById(R.id.tv_product_sold_count)).setText(
                String.format("已售%1$s", mProduct.getSoldCount()));

        // The label says which price the sell field holds: "券后" (after coupon) when at least one
        // coupon exists, otherwise "售价" (sale price). Only the first coupon's discount is shown,
        // as "立减<discount>".
        TextView priceTypeTv = findViewById(R.id.tv_product_price_type);
        if (!CommonUtil.isEmpty(mProduct.goodsCouponsList)) {
            findViewById(R.id.llayout_product_coupon).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_product_coupon)).setText(
                    String.format("立减%1$s", mProduct.goodsCouponsList.get(0).discount));
            priceTypeTv.setText("券后");
        } else {
            findViewById(R.id.llayout_product_coupon).setVisibility(View.GONE);
            priceTypeTv.setText("售价");
        }
    }

    @Override
    public void onClick(View v) {
        // Compares view identity against the fields bound in initView.
        if (v == mProductInfoTv) {
            if (mProduct == null) {
                return;
            }
            // Disabled so repeated taps cannot send more link requests. Each of the three request
            // callbacks re-enables it.
            mProductInfoTv.setEnabled(false);
            getProductDetailLink();
            // The event is logged as soon as the request starts, not when it succeeds.
            Analytics.getInstance().event("btncli", "refer:" + getRefer(),
                    "type:view_good", "uinfo:" + mProduct.goodId);
        } else if (v == mProductAddTv) {
            // A product already in the shop window, or a missing product, makes the tap do
            // nothing.
            if (mProduct == null || mProduct.isChecked) {
                return;
            }
            mProductAddTv.setEnabled(false);
            // Both callbacks re-enable the add view. Success only relabels it, while failure shows
            // the message from ProductTask inside llayout_product_info.
            new ProductTask(this).add2ShopWindow(mProduct, new ProductTask.OnAdd2WindowListener() {
                @Override
                public void onAdd2WindowSuc() {
                    mProductAddTv.setEnabled(true);
                    mProductAddTv.setText("已加入橱窗");
                }

                @Override
                public void onAdd2WindowFail(String msg) {
                    mProductAddTv.setEnabled(true);
                    UIUtils.INSTANCE.showShortMessage(findViewById(R.id.llayout_product_info), msg);
                }
            });
            Analytics.getInstance().event("btncli", "refer:" + getRefer(),
                    "type:add_good", "uinfo:" + mProduct.goodId);
        }
    }

    /**
     * An anonymous GsonRequestWrapper supplies the URL, the post parameters and the callbacks.
     * start() then sends it as POST and parses the reply into ProductContent.
     */
    private void getProductDetailLink() {
        new GsonRequestWrapper<ProductContent>() {
            @Override
            public String generalUrl() {
                return WaquAPI.getInstance().PRODUCT_LINK;
            }

            @Override
            public ArrayMap<String, String> getPostParams() {
                // Starts from the base parameters PostParams builds for this URL. The current
                // user's uid goes in as both author and sharer.
                ArrayMap<String, String> params = PostParams.getPostParams(WaquAPI.getInstance().PRODUCT_LINK);
                params.put("authorUid", Session.getInstance().getCurUserInfo().uid);
                params.put("shareUid", Session.getInstance().getCurUserInfo().uid);
                params.put("goodId", mProduct.goodId);
                params.put("source", mProduct.source);
                // The coupon link comes from the first coupon only. Like goodUrl and skuId below,
                // it is sent only when StringUtil.isNotNull accepts it.
                if (!CommonUtil.isEmpty(mProduct.goodsCouponsList)) {
                    if (StringUtil.isNotNull(mProduct.goodsCouponsList.get(0).link)) {
                        params.put("coupon", mProduct.goodsCouponsList.get(0).link);
                    }
                }
                if (StringUtil.isNotNull(mProduct.materialUrl)) {
                    params.put("goodUrl", mProduct.materialUrl);
                }
                if (StringUtil.isNotNull(mProduct.skuId)) {
                    params.put("skuId", mProduct.skuId);
                }
                return params;
            }

            @Override
            public void onAuthFailure(int statusCode) {
                mProductInfoTv.setEnabled(true);
                UIUtils.INSTANCE.showShortMessage(findViewById(R.id.llayout_product_info), "获取链接失败,请重试");
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                mProductInfoTv.setEnabled(true);
                UIUtils.INSTANCE.showShortMessage(findViewById(R.id.llayout_product_info), "获取链接失败,请重试");
            }

            @Override
            public void onSuccess(ProductContent content) {
                mProductInfoTv.setEnabled(true);
                // A reply without a goodLink counts as a failure. Otherwise the link opens in the
                // web view screen with type 4, refer "pcwv" and this page's refer as the source.
                if (content != null && !StringUtil.isNull(content.goodLink)) {
                    Message message = new Message();
                    message.url = content.goodLink;
                    message.title = "商品信息";
                    message.refer = "pcwv";
                    message.source = ProductInfoActivity.this.getRefer();
                    message.type = 4;
                    CommonWebviewActivity.invoke(mContext, message);
                } else {
                    UIUtils.INSTANCE.showShortMessage(findViewById(R.id.llayout_product_info), "获取链接失败,请重试");
                }
            }
        }.start(Request.Method.POST, ProductContent.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records the page start with this page's refer, its sequence, the source refer (empty
        // when null) and the product's goodId.
        Analytics.getInstance().onPageStart(new String[]{
                "refer:" + getRefer(),
                "rseq:" + getReferSeq(),
                "source:" + (mSourceRefer == null ? "" : mSourceRefer),
                "info:goodid!" + mProduct.goodId
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Analytics.getInstance().event("rse", "refer:" + getRefer());
    }

    @Override
    public String getRefer() {
        // Used as the refer in every analytics event here and as the source of the web view
        // message.
        return "good_info";
    }
}
