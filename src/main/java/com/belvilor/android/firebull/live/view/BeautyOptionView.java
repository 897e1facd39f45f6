/*
 * Card that shows one beauty option in a list driven by a SimpleRecAdapter: an icon, the option
 * name and its progress number. The card at the adapter's selected position gets the selected
 * icon, the selected progress background and color_ff5958 text; every other card gets the
 * unselected icon and background with white text. A click first stores this card's position as the
 * adapter's selection and then passes the click to the base card. setCardContent compares each
 * bound position against that stored selection to choose the look.
 */
package com.belvilor.android.firebull.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.live.model.BeautyOption;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;
import com.belvilor.android.firebull.ui.card.AbstractCard;

public class BeautyOptionView extends AbstractCard<BeautyOption> {

    public ImageView mBeautyOptionIv;
    public TextView mBeautyOptionNameTv;
    public TextView mBeautyOptionProTv;

    /**
     * All three constructors inflate the same layout into this card and keep references to its
     * icon, name and progress views.
     */
    public BeautyOptionView(Context context, String from) {
        super(context, from);
        RelativeLayout.inflate(mContext, R.layout.include_beauty_option_view, this);
        mBeautyOptionIv = (ImageView) findViewById(R.id.img_beauty);
        mBeautyOptionNameTv = (TextView) findViewById(R.id.tv_beauty_option_name);
        mBeautyOptionProTv = (TextView) findViewById(R.id.tv_beauty_progress);
    }

    public BeautyOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(mContext, R.layout.include_beauty_option_view, this);
        mBeautyOptionIv = (ImageView) findViewById(R.id.img_beauty);
        mBeautyOptionNameTv = (TextView) findViewById(R.id.tv_beauty_option_name);
        mBeautyOptionProTv = (TextView) findViewById(R.id.tv_beauty_progress);
    }

    public BeautyOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RelativeLayout.inflate(mContext, R.layout.include_beauty_option_view, this);
        mBeautyOptionIv = (ImageView) findViewById(R.id.img_beauty);
        mBeautyOptionNameTv = (TextView) findViewById(R.id.tv_beauty_option_name);
        mBeautyOptionProTv = (TextView) findViewById(R.id.tv_beauty_progress);
    }

    /**
     * The selection is written before delegating, so anything reached through super.onClick
     * already reads this card's position; the adapter must be a SimpleRecAdapter or the cast
     * throws.
     */
    @Override
    public void onClick(View v) {
        ((SimpleRecAdapter)mAdapter).setSelectPos(mPosition);
        super.onClick(v);
        return;
    }

    @Override
    public void setCardContent(BeautyOption bo, int position, ViewGroup parentView) {
        // Item and position are kept so a later click can report which position this card holds.
        mItemObj = bo;
        mPosition = position;

        mBeautyOptionNameTv.setText(mItemObj.getOptionName());
        mBeautyOptionProTv.setText(String.valueOf(mItemObj.getProgress()));

        // Every styled property is set in both branches, so a reused card that was selected before
        // loses that look when it is rebound to an unselected position.
        if(position == ((SimpleRecAdapter)mAdapter).getSelectPos()) {
            mBeautyOptionIv.setImageResource(mItemObj.getSelResId());
            mBeautyOptionNameTv.setTextColor(getResources().getColor(R.color.color_ff5958));
            mBeautyOptionProTv.setBackgroundResource(R.mipmap.ic_beauty_prog_sel);
            mBeautyOptionProTv.setTextColor(getResources().getColor(R.color.color_ff5958));
        }else {
            mBeautyOptionIv.setImageResource(mItemObj.getUnSelResId());
            mBeautyOptionProTv.setBackgroundResource(R.mipmap.ic_beauty_prog_unsel);
            mBeautyOptionNameTv.setTextColor(getResources().getColor(R.color.white));
            mBeautyOptionProTv.setTextColor(getResources().getColor(R.color.white));
        }
    }
}
