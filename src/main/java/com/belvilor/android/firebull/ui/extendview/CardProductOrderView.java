/*
 * Binds a ProductOrder to a list card showing the order number, a status label, the product
 * picture, source badge and title, the price, the expected commission and the order time.
 * setCardContent keeps the item and position in inherited fields on each bind, and the card adds
 * no click handling of its own.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.model.ProductOrder;
import com.belvilor.android.firebull.ui.card.AbstractCard;
import com.belvilor.android.firebull.ui.widget.roundimage.RoundedImageView;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

import java.util.Locale;

/**
 * 商品订单
 */
public class CardProductOrderView extends AbstractCard<ProductOrder> {
    public TextView mOrderIdTv;
    public TextView mOrderStatusTv;
    public RoundedImageView mProductPicIv;
    public TextView mProductSourceTv;
    public TextView mProductTitleTv;
    public TextView mProductPriceTv;
    public TextView mProductIncomeTv;
    public TextView mProductTimeTv;

    /**
     * Views are looked up once in init, right after the superclass constructor, so later binds
     * never search the layout again.
     */
    public CardProductOrderView(Context context, String lockName) {
        super(context, lockName);
        init();
    }

    private void init() {
        RelativeLayout.inflate(getContext(), R.layout.list_item_product_order, this);
        mOrderIdTv = (TextView) findViewById(R.id.tv_order_id);
        mOrderStatusTv = (TextView) findViewById(R.id.tv_order_status);
        mProductPicIv = (RoundedImageView) findViewById(R.id.img_product_thumb);
        mProductSourceTv = (TextView) findViewById(R.id.tv_product_source);
        mProductTitleTv = (TextView) findViewById(R.id.tv_product_title);
        mProductPriceTv = (TextView) findViewById(R.id.tv_product_price);
        mProductIncomeTv = (TextView) findViewById(R.id.tv_product_income);
        mProductTimeTv = (TextView) findViewById(R.id.tv_order_time);
    }

    @Override
    public void setCardContent(ProductOrder obj, int position, ViewGroup parent) {
        // A null order returns early, leaving the previous bind's text in place.
        if (obj == null) {
            return;
        }

        mItemObj = obj;
        mPosition = position;

        mOrderIdTv.setText(String.format("订单号：%1$s", mItemObj.orderId));

        // Statuses 0 to 3 map to paid, received, settled and expired; any other value sets
        // nothing, so the label keeps the text from the last order bound to this view.
        switch (mItemObj.status) {
            case 0:
                mOrderStatusTv.setText("已付款");
                break;
            case 1:
                mOrderStatusTv.setText("已收货");
                break;
            case 2:
                mOrderStatusTv.setText("已结算");
                break;
            case 3:
                mOrderStatusTv.setText("已失效");
                break;
        }

        ImageLoaderUtil.loadImage(mItemObj.skuPic, mProductPicIv);

        // This uses the same source mapping as the product cards: the jd label and badge by
        // default, pdd with the long title template, and a NullPointerException for a null source.
        int resid = R.string.p_source_jd;
        int source_bg = R.drawable.bg_product_source_jd;
        switch (mItemObj.source) {
            case "taobao":
                resid = R.string.p_source_taobao;
                source_bg = R.drawable.bg_product_source_taobao;
                mProductTitleTv.setText(String.format(getResources().getString(R.string.p_product_title), mItemObj.skuName));
                break;
            case "pdd":
                resid = R.string.p_source_pdd;
                source_bg = R.drawable.bg_product_source_pdd;
                mProductTitleTv.setText(String.format(getResources().getString(R.string.p_title_long), mItemObj.skuName));
                break;
            case "jd":
                mProductTitleTv.setText(String.format(getResources().getString(R.string.p_product_title), mItemObj.skuName));
                break;
            default:
                mProductTitleTv.setText(String.format(getResources().getString(R.string.p_product_title), mItemObj.skuName));
                break;
        }
        mProductSourceTv.setText(getResources().getString(resid));
        mProductSourceTv.setBackgroundResource(source_bg);

        // Locale.CHINA fixes the decimal point and %.2f rounds half up to two places, so a price
        // of 12.5 shows as ￥12.50 and a commission of 3.456 shows as 3.46.
        mProductPriceTv.setText(String.format(Locale.CHINA, "￥%1$.2f", mItemObj.price));
        mProductIncomeTv.setText(String.format(Locale.CHINA, "预计收益%1$.2f", mItemObj.commission));
        mProductTimeTv.setText(DateUtil.formatDate(mItemObj.orderTime));
    }
}
