/*
 * Grid card for one Product search result. init inflates the layout and sets the picture's height
 * to the computed card width. setCardContent loads the picture, title and sold count, an optional
 * coupon row, and a price whose digits are drawn larger than its currency sign. Only the
 * String-refer constructor exists, so the card is built from code rather than XML.
 */
package com.belvilor.android.firebull.ui.card;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.model.Product;
import com.belvilor.android.firebull.ui.widget.roundimage.RoundedImageView;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.ScreenUtil;

public class CardSearchProductView extends AbstractCard<Product> {
    public RoundedImageView mProductPicIv;
    public TextView mProductTitleTv;
    public TextView mProductSoldCountTv;
    public TextView mProductCouponTv;
    public TextView mProductPriceTv;

    public CardSearchProductView(Context context, String refer) {
        super(context, refer);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.include_search_product_view, this);
        mProductPicIv = (RoundedImageView) findViewById(R.id.riv_product_pic);
        mProductTitleTv = (TextView) findViewById(R.id.tv_product_title);
        mProductSoldCountTv = (TextView) findViewById(R.id.tv_product_sold_count);
        mProductCouponTv = (TextView) findViewById(R.id.tv_product_coupon);
        mProductPriceTv = (TextView) findViewById(R.id.tv_product_price);

        // The height is fixed once in init from the screen width, so the picture's height follows
        // the device width, not the item.
        mProductPicIv.getLayoutParams().height = getCardWidth();
    }

    @Override
    public void setCardContent(Product mItemObj, int mPosition, ViewGroup parent) {
        // The item must be non-null, since its fields are read directly with no guard.
        this.mItemObj = mItemObj;
        this.mPosition = mPosition;

        ImageLoaderUtil.loadImage(this.mItemObj.skuPic, mProductPicIv);
        mProductTitleTv.setText(this.mItemObj.skuName);
        mProductSoldCountTv.setText(String.format("%1$s已售", this.mItemObj.getSoldCount()));
        // The coupon row appears only when goodsCouponsList is non-empty, and only the first
        // coupon's discount is shown. Otherwise the whole row is hidden so a reused card shows no
        // stale coupon.
        if (!CommonUtil.isEmpty(this.mItemObj.goodsCouponsList)) {
            findViewById(R.id.llayout_product_coupon).setVisibility(VISIBLE);
            mProductCouponTv.setText(String.format("立减%1$s", this.mItemObj.goodsCouponsList.get(0).discount));
        } else {
            findViewById(R.id.llayout_product_coupon).setVisibility(GONE);
        }
        // The span runs from index 1 to the end, so the currency sign at index 0 keeps its normal
        // size while the price characters are drawn 1.5 times larger. For example, for the text
        // "￥12.5" (length 5) the span covers indexes 1 to 5.
        SpannableStringBuilder spannableStr = new SpannableStringBuilder("￥" + UIUtils.INSTANCE.getPriceString(this.mItemObj.lowestPrice));
        spannableStr.setSpan(new RelativeSizeSpan(1.5f), 1, spannableStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mProductPriceTv.setText(spannableStr);
    }

    // Two cards per row with three gaps of 10dp
    private int getCardWidth() {
        // For example, on a 1080px-wide screen where dip2px gives 30px for 10dp, the width is
        // (1080 - 90) / 2 = 495px. Integer division drops any odd leftover pixel.
        return (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 10f) * 3) / 2;
    }
}
