/*
 * Shows one Product as a selectable list card for adding to a showcase. setCardContent binds the
 * picture, source tag, title, earnings, price, coupon and sold count, and stores the product and
 * its position. A tap on the recommend button goes through onClick to the adapter's
 * mItemCheckedListener with the product, position and current isChecked flag; other clicks go to
 * AbstractCard's handling. The button label follows isChecked only when the card is bound, so it
 * changes after a tap only once setCardContent runs again.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.model.Product;
import com.belvilor.android.firebull.ui.adapter.AbsRecCardAdapter;
import com.belvilor.android.firebull.ui.card.AbstractCard;
import com.belvilor.android.firebull.ui.widget.roundimage.RoundedImageView;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

/**
 * 加橱窗
 */

public class CardProductAddShopView extends AbstractCard<Product> {

    public RoundedImageView mProductPicIv;
    public TextView mProductPriceTv; //优惠价格
    public TextView mProductBrokerageTv; //佣金
    public TextView mProductRecommTv; //推荐
    public TextView mProShareIncomeTv;//分享赚
    public TextView mProductTitleTv;//标题
    public TextView mProductSourceTv;//标签
    public TextView mProductSoldCountTv; //已售

    /**
     * The only constructor; all view lookup happens in init.
     */
    public CardProductAddShopView(Context context, String tag) {
        super(context, tag);
        init();
    }

    /**
     * Inflates the layout, caches the views and registers this card as click listener on the
     * recommend button only.
     */
    private void init() {
        inflate(getContext(), R.layout.list_item_product_add_shop, this);
        mProductPicIv = (RoundedImageView) findViewById(R.id.img_product_thumb);
        mProductSourceTv = (TextView) findViewById(R.id.tv_product_source);
        mProductTitleTv = (TextView) findViewById(R.id.tv_product_title);
        mProductPriceTv = (TextView) findViewById(R.id.tv_product_price);
        mProductBrokerageTv = (TextView) findViewById(R.id.tv_product_brokerage);
        mProductRecommTv = (TextView) findViewById(R.id.tv_product_recommend);
        mProShareIncomeTv = (TextView) findViewById(R.id.tv_product_share_brokerage);
        mProductSoldCountTv = (TextView) findViewById(R.id.tv_product_sold_count);
        mProductRecommTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Identity comparison with the cached view singles out the recommend button. The flag is
        // passed as it stands at tap time, and this card does not change it.
        if (v == mProductRecommTv) {
            mAdapter.mItemCheckedListener.onItemChecked(mItemObj, mPosition, mItemObj.isChecked);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void setCardContent(Product product, int position, ViewGroup parent) {
        if (product == null) {
            return;
        }
        this.mItemObj = product;
        this.mPosition = position;

        ImageLoaderUtil.loadImage(mItemObj.skuPic, mProductPicIv);

        // s (tag text) and k (tag background) default to the jd resources, so "jd" and any
        // unrecognised source share that tag; only "taobao" and "pdd" override both.
        int s = R.string.p_source_jd;
        int k = R.drawable.bg_product_source_jd;
        switch (mItemObj.source) {
            case "jd":
                mProductTitleTv.setText(String.format(getResources().getString(R.string.p_product_title), mItemObj.skuName));
                break;
            case "taobao":
                s = R.string.p_source_taobao;
                k = R.drawable.bg_product_source_taobao;
                mProductTitleTv.setText(String.format(getResources().getString(R.string.p_product_title), mItemObj.skuName));
                break;
            case "pdd":
                s = R.string.p_source_pdd;
                k = R.drawable.bg_product_source_pdd;
                // "pdd" is the only source whose title uses p_title_long instead of
                // p_product_title.
                mProductTitleTv.setText(String.format(getResources().getString(R.string.p_title_long), mItemObj.skuName));
                break;
            default:
                mProductTitleTv.setText(String.format(getResources().getString(R.string.p_product_title), mItemObj.skuName));
                break;
        }

        mProductSourceTv.setText(getResources().getString(s));
        mProductSourceTv.setBackgroundResource(k);

        mProShareIncomeTv.setText(String.format("推广赚 ￥%1$s",mItemObj.getRecommendInCome()));
        mProductBrokerageTv.setText(String.format("选品赚 ￥%1$s", mItemObj.getBrokerage()));

        // With at least one coupon, the coupon row shows the first coupon's discount (e.g. 5 gives
        // 立减5) and the price gets the after-coupon prefix 券后. With no coupons the row is hidden
        // and the price reads 售价. Both branches set the row's visibility, so the state from a
        // previous product does not carry over.
        if (!CommonUtil.isEmpty(mItemObj.goodsCouponsList)) {
            findViewById(R.id.llayout_product_coupon).setVisibility(VISIBLE);
            ((TextView) findViewById(R.id.tv_product_coupon)).setText(String.format("立减%1$s", mItemObj.goodsCouponsList.get(0).discount));
            mProductPriceTv.setText(String.format("券后 ￥ %1$s", mItemObj.getPrice()));
        } else {
            findViewById(R.id.llayout_product_coupon).setVisibility(GONE);
            mProductPriceTv.setText(String.format("售价 ￥ %1$s", mItemObj.getPrice()));
        }

        mProductSoldCountTv.setText(String.format("已售 %1$s",mItemObj.getSoldCount()));

        // Writing 加橱窗 first means every bind starts from the unchecked label, so a card earlier
        // bound to a checked product does not keep 已添加.
        mProductRecommTv.setText("加橱窗");
        if (mItemObj.isChecked)
            mProductRecommTv.setText("已添加");
    }

}
