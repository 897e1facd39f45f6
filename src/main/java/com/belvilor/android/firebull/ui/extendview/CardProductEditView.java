/*
 * Binds a Product to a list card showing its picture, source badge, title, two earnings lines,
 * price, optional coupon and sold count. The card also lets the user open the product editor or
 * toggle a selection mark. setCardContent stores the item and its position in inherited fields
 * that onClick later reads, so a card must be bound before it is clicked. A checkbox tap flips the
 * product's isChecked flag, refreshes that adapter row and reports the new state to the adapter's
 * checked listener.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.model.Product;
import com.belvilor.android.firebull.ui.ProductEditeActivity;
import com.belvilor.android.firebull.ui.card.AbstractCard;
import com.belvilor.android.firebull.ui.widget.roundimage.RoundedImageView;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

public class CardProductEditView extends AbstractCard<Product> {
    public TextView mProductEditTv;
    public RoundedImageView mProductPicIv;
    public TextView mProductSourceTv;
    public ImageView mProductCbx;
    public TextView mProductTitleTv;
    public TextView mProductPriceTv;
    public TextView mProShareIncomeTv;
    public TextView mProductBrokerageTv;
    public TextView mProductSoldCountTv;

    /**
     * Inflation and view lookup run right after the superclass constructor, so every view field is
     * set before any bind or click can reach it.
     */
    public CardProductEditView(Context context, String lockName) {
        super(context, lockName);
        init();
    }

    private void init() {
        RelativeLayout.inflate(getContext(), R.layout.list_item_product_edit, this);
        mProductPicIv = (RoundedImageView) findViewById(R.id.img_product_thumb);
        mProductCbx = (ImageView) findViewById(R.id.cb_product);
        mProductSourceTv = (TextView) findViewById(R.id.tv_product_source);
        mProductTitleTv = (TextView) findViewById(R.id.tv_product_title);
        mProShareIncomeTv = (TextView) findViewById(R.id.tv_product_share_brokerage);
        mProductPriceTv = (TextView) findViewById(R.id.tv_product_price);
        mProductBrokerageTv = (TextView) findViewById(R.id.tv_product_brokerage);
        mProductEditTv = (TextView) findViewById(R.id.tv_product_edit);
        mProductSoldCountTv = (TextView) findViewById(R.id.tv_product_sold_count);

        // Only the edit link and the checkbox get this card as listener; any other click reaching
        // onClick goes to the superclass handler.
        mProductEditTv.setOnClickListener(this);
        mProductCbx.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mProductEditTv) {
            ProductEditeActivity.invoke(mContext, mItemObj);
        } else if (v == mProductCbx) {
            // With no checked listener attached the tap does nothing: the flag, the checkbox look
            // and the row all stay as they were.
            if (mAdapter.mItemCheckedListener != null) {
                // The model flag is flipped first so the selected state, the row refresh and the
                // listener all see the new value; for example false becomes true and the listener
                // receives true.
                mItemObj.isChecked = !mItemObj.isChecked;
                mProductCbx.setSelected(mItemObj.isChecked);

                mAdapter.notifyItemChanged(mPosition);
                mAdapter.mItemCheckedListener.onItemChecked(mItemObj, mPosition, mItemObj.isChecked);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void setCardContent(Product obj, int position, ViewGroup parent) {
        // A null item returns early and leaves whatever the view showed from its previous bind.
        if (obj == null) {
            return;
        }

        mItemObj = obj;
        mPosition = position;

        ImageLoaderUtil.loadImage(mItemObj.skuPic, mProductPicIv);

        // The jd label and badge are the defaults, so the jd case and any unknown source both keep
        // them; a null source throws NullPointerException in the string switch.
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
                // Only pdd titles use the long title template; every other source uses the
                // standard one.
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

        mProductBrokerageTv.setText(String.format("选品赚 ￥%1$s", mItemObj.getBrokerage()));
        mProShareIncomeTv.setText(String.format("推广赚 ￥%1$s", mItemObj.getRecommendInCome()));
        // Only the first coupon's discount is shown, and a coupon also switches the price prefix
        // from the plain selling price to the after-coupon price.
        if (!CommonUtil.isEmpty(mItemObj.goodsCouponsList)) {
            findViewById(R.id.llayout_product_coupon).setVisibility(View.VISIBLE);
            TextView tvCoupon = (TextView) findViewById(R.id.tv_product_coupon);
            tvCoupon.setText(String.format("立减%1$s", mItemObj.goodsCouponsList.get(0).discount));
            mProductPriceTv.setText(String.format("券后 ￥ %1$s", mItemObj.getPrice()));
        } else {
            findViewById(R.id.llayout_product_coupon).setVisibility(View.GONE);
            mProductPriceTv.setText(String.format("售价 ￥ %1$s", mItemObj.getPrice()));
        }

        mProductSoldCountTv.setText(String.format("已售 %1$s", mItemObj.getSoldCount()));
        // Read from obj, the same object as mItemObj here, so a recycled card shows this product's
        // saved selection rather than the last one toggled.
        mProductCbx.setSelected(obj.isChecked);
    }
}
