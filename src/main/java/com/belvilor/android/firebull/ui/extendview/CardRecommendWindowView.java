/*
 * Binds a Product to a showcase card with a picture, source badge, plain title, lowest price, sold
 * count and an optional coupon strip. Each bind stores the item and position in inherited fields,
 * and clicks are left entirely to the superclass handler.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.model.Product;
import com.belvilor.android.firebull.ui.card.AbstractCard;
import com.belvilor.android.firebull.ui.widget.roundimage.RoundedImageView;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

/**
 * 好货橱窗
 */
public class CardRecommendWindowView extends AbstractCard<Product> {
    public RoundedImageView mWindowPicIv;
    public TextView mWindowTitleTv;
    public TextView mWindowSourceTv;
    public TextView mWindowMoneyTv;
    public TextView mWindowNumTv;

    public CardRecommendWindowView(Context context, String lockName) {
        super(context, lockName);
        init();
    }

    private void init() {
        RelativeLayout.inflate(getContext(), R.layout.list_item_recommend_window, this);
        mWindowPicIv = (RoundedImageView) findViewById(R.id.img_window_thumb);
        mWindowTitleTv = (TextView) findViewById(R.id.tv_window_title);
        mWindowMoneyTv = (TextView) findViewById(R.id.tv_window_money);
        mWindowNumTv = (TextView) findViewById(R.id.tv_window_num);
        mWindowSourceTv = (TextView) findViewById(R.id.tv_window_source);
    }

    /**
     * This override adds no behaviour; every click reaches the superclass handler unchanged.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void setCardContent(Product obj, int position, ViewGroup parent) {
        // A null product returns early and the previous content stays.
        if (obj == null) {
            return;
        }

        mItemObj = obj;
        mPosition = position;

        ImageLoaderUtil.loadImage(mItemObj.skuPic, mWindowPicIv);

        // The jd label and badge are the defaults, kept for jd and any unknown source; unlike the
        // other product cards, the title is shown without a template, and a null source throws
        // NullPointerException.
        int resid = R.string.p_source_jd;
        int source_bg = R.drawable.bg_product_source_jd;
        switch (mItemObj.source) {
            case "taobao":
                resid = R.string.p_source_taobao;
                source_bg = R.drawable.bg_product_source_taobao;
                break;
            case "pdd":
                resid = R.string.p_source_pdd;
                source_bg = R.drawable.bg_product_source_pdd;
                break;
            case "jd":
                break;
            default:
        }
        mWindowSourceTv.setText(getResources().getString(resid));
        mWindowSourceTv.setBackgroundResource(source_bg);

        mWindowTitleTv.setText(mItemObj.skuName);
        // Shows lowestPrice formatted by UIUtils, not the getPrice value used on the edit card.
        mWindowMoneyTv.setText(UIUtils.INSTANCE.getPriceString(mItemObj.lowestPrice));
        mWindowNumTv.setText(String.format("%1$s已售", mItemObj.getSoldCount()));
        // The strip is shown or hidden on every bind so a recycled card never keeps a coupon from
        // an earlier product; only the first coupon's discount is displayed.
        if (!CommonUtil.isEmpty(mItemObj.goodsCouponsList)) {
            findViewById(R.id.llayout_product_coupon).setVisibility(View.VISIBLE);
            TextView tvCoupon = (TextView) findViewById(R.id.tv_product_coupon);
            tvCoupon.setText(String.format("立减%1$s", mItemObj.goodsCouponsList.get(0).discount));
        } else {
            findViewById(R.id.llayout_product_coupon).setVisibility(View.GONE);
        }
    }
}
