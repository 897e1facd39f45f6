package com.belvilor.android.firebull.ui.widget.circleviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.firebull.ui.extendview.BannerItemView;
import com.belvilor.android.framework.store.model.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of banners that repeat: with more than one banner the pager gets
 * {@link #LOOP_FACTOR} rounds of them, so it can be started in the middle and scrolled either way;
 * page {@code i} shows banner {@code i % getRealCount()}.
 */
public class CirclePagerAdapter extends PagerAdapter {

    public static final int LOOP_FACTOR = 1000;

    private final Context mContext;
    private final List<Banner> mBannerList = new ArrayList<>();
    private BannerItemView.OnBannerItemClickListener mItemClickListener;

    public CirclePagerAdapter(Context context) {
        mContext = context;
    }

    public void setBannerList(List<Banner> list) {
        mBannerList.clear();
        if (list != null) {
            mBannerList.addAll(list);
        }
    }

    public void setOnBannerItemClickListener(BannerItemView.OnBannerItemClickListener listener) {
        mItemClickListener = listener;
    }

    public int getRealCount() {
        return mBannerList.size();
    }

    @Override
    public int getCount() {
        int real = getRealCount();
        return real > 1 ? real * LOOP_FACTOR : real;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int realPosition = position % getRealCount();
        BannerItemView itemView = new BannerItemView(mContext);
        itemView.setPosition(realPosition);
        itemView.setBanner(mBannerList.get(realPosition));
        itemView.setOnBannerItemClickListener(mItemClickListener);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Pages are rebuilt after notifyDataSetChanged, since the banner list may have changed. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
