/*
 * Shows one gift from a bag as a card with a picture and a name-and-quantity label, filled by
 * setCardContent from a GiftInBag that it also keeps in mItemObj.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.model.GiftInBag;
import com.belvilor.android.firebull.ui.card.AbstractCard;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

public class CardGiftBagView extends AbstractCard<GiftInBag> {
    public ImageView mGiftBagPicIv;
    public TextView mGiftBagNameTv;

    /**
     * Inflates the gift layout and caches the image and name views; the three constructors differ
     * only in which superclass constructor they call.
     */
    public CardGiftBagView(Context context, String tag) {
        super(context, tag);
        inflate(getContext(), R.layout.include_item_gift_bag, this);
        mGiftBagPicIv = (ImageView) findViewById(R.id.img_gift_bag_pic);
        mGiftBagNameTv = (TextView) findViewById(R.id.tv_gift_bag_name);
    }

    public CardGiftBagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_item_gift_bag, this);
        mGiftBagPicIv = (ImageView) findViewById(R.id.img_gift_bag_pic);
        mGiftBagNameTv = (TextView) findViewById(R.id.tv_gift_bag_name);
    }

    public CardGiftBagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_item_gift_bag, this);
        mGiftBagPicIv = (ImageView) findViewById(R.id.img_gift_bag_pic);
        mGiftBagNameTv = (TextView) findViewById(R.id.tv_gift_bag_name);
    }

    @Override
    public void setCardContent(GiftInBag giftInBag, int position, ViewGroup parent) {
        // Null input returns early, so the card keeps the previous gift's picture and label.
        if (giftInBag == null) {
            return;
        }
        this.mItemObj = giftInBag;

        // The picture is loaded from the gift's url through ImageLoaderUtil into the cached image
        // view.
        ImageLoaderUtil.loadImage(mItemObj.url, mGiftBagPicIv);
        // Name and count are joined with an asterisk, e.g. name Rose and number 3 give Rose*3.
        mGiftBagNameTv.setText(String.format("%1$s*%2$s", mItemObj.name, mItemObj.number));

    }

}
