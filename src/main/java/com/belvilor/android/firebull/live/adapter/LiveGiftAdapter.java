/*
 * Binds LiveGift items into item views showing icon, name, count and corner mark, and keeps one
 * selected gift across all rows. getView builds or reuses a row, fills it, and paints the
 * highlight when the row's gift id matches mCurGift. A click goes through doOnClick, which toggles
 * the selection, repaints the affected rows and reports the new selection to onItemClickListener.
 * Binding and clicking share mCurGift and mCurCheckRoomView, and resetView clears both and
 * rebinds.
 */
package com.belvilor.android.firebull.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.live.model.LiveGift;
import com.belvilor.android.firebull.ui.adapter.AbsListAdapter;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

public class LiveGiftAdapter extends AbsListAdapter<LiveGift> {

    /**
     * Format string filled with gift.num, used only when mTabId is "pack".
     */
    public String mGiftNumFormat;
    /**
     * "pack" makes rows show the owned count through mGiftNumFormat; any other value shows
     * gift.ticket.
     */
    public String mTabId;
    /**
     * 1 sizes icons with gift_suit_width, any other value with small_area_width; it is read only
     * when a row view is first inflated, so call setLineNum before the first getView.
     */
    public int mLineNum;

    /**
     * Root view of the row currently painted as selected, or null; compared by reference against
     * recycled rows.
     */
    public View mCurCheckRoomView;
    /**
     * Selected gift, matched against rows by giftId, or null when nothing is selected.
     */
    public LiveGift mCurGift;

    public OnItemClickListener onItemClickListener;

    public LiveGiftAdapter(Context context, String tabId) {
        super(context);
        mGiftNumFormat = context.getString(R.string.live_backpack_gift_num);
        mTabId = tabId;
    }

    public void setLineNum(int lineNum) {
        mLineNum = lineNum;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Icon sizing happens only here, so a recycled row keeps the size it was inflated with.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.include_live_gift_item_view, null);
            holder.mRootView = convertView.findViewById(R.id.llayout_gift_root_view);
            holder.mGiftImg = (ImageView) convertView.findViewById(R.id.img_gift_pic);
            holder.mGiftName = (TextView) convertView.findViewById(R.id.tv_gift_name);
            holder.mGiftNum = (TextView) convertView.findViewById(R.id.tv_gift_num);
            holder.mGiftMark = (ImageView) convertView.findViewById(R.id.img_gift_mark);
            if (mLineNum == 1) {//套装
                int width = mContext.getResources().getDimensionPixelSize(R.dimen.gift_suit_width);
                holder.mGiftImg.getLayoutParams().width = width;
                holder.mGiftImg.getLayoutParams().height = width;
            } else {
                holder.mGiftImg.getLayoutParams().width = mContext.getResources().getDimensionPixelSize(R.dimen.small_area_width);
                holder.mGiftImg.getLayoutParams().height = mContext.getResources().getDimensionPixelSize(R.dimen.small_area_width);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final LiveGift gift = getList().get(position);
        // "empty_gift" placeholder rows get blank name and count, and doOnClick ignores clicks on
        // them.
        if ("empty_gift".equals(gift.giftId)) {
            holder.mGiftName.setText("");
            holder.mGiftNum.setText("");
        } else {
            ImageLoaderUtil.loadImage(gift.pic, holder.mGiftImg, R.drawable.transparent);
            holder.mGiftName.setText(gift.name);
            if ("pack".equals(mTabId)) {
                holder.mGiftNum.setText(String.format(mGiftNumFormat, gift.num));
            } else {
                holder.mGiftNum.setText(String.valueOf(gift.ticket));
            }
        }
        // The mark is hidden first so a recycled row does not keep the previous gift's corner
        // mark.
        holder.mGiftMark.setVisibility(View.GONE);
        if (gift.cornermark != null) {
            holder.mGiftMark.setVisibility(View.VISIBLE);
            ImageLoaderUtil.loadImage(gift.cornermark.picUrl, holder.mGiftMark);
        }

        // Each bound row shows the highlight only when it holds the selected gift, and the stored
        // highlight view follows the row that shows that gift.
        if (mCurGift != null && mCurGift.giftId.equals(gift.giftId)) {
            mCurCheckRoomView = holder.mRootView;
            holder.mRootView.setBackgroundResource(R.drawable.bg_gift_item);
        } else {
            // The recycled row that held the highlight now shows another gift, so the reference is
            // dropped and doOnClick will not repaint a row that no longer shows the selected gift.
            if (mCurCheckRoomView == holder.mRootView) {
                mCurCheckRoomView = null;
            }
            holder.mRootView.setBackgroundResource(R.drawable.transparent);
        }

        // The listener is set on every bind so a click uses the gift and holder bound now, not
        // those of the row's earlier use.
        convertView.setOnClickListener(v -> doOnClick(gift, holder));
        return convertView;
    }

    /**
     * Three cases: with no selection the gift is selected; a different gift clears the old row's
     * highlight and selects the new one; the same gift deselects. Example: click A, then B, then
     * B: A is reported, then B with A's row cleared, then null.
     */
    private void doOnClick(LiveGift gift, final ViewHolder viewHolder) {
        if ("empty_gift".equals(gift.giftId)) {
            return;
        }
        //第一次添加
        if (mCurGift == null) {
            viewHolder.mRootView.setBackgroundResource(R.drawable.bg_gift_item);
            mCurCheckRoomView = viewHolder.mRootView;
            mCurGift = gift;
        } else if (!mCurGift.giftId.equals(gift.giftId)) {
            if (mCurCheckRoomView != null) {
                mCurCheckRoomView.setBackgroundResource(R.drawable.transparent);
            }
            viewHolder.mRootView.setBackgroundResource(R.drawable.bg_gift_item);
            mCurCheckRoomView = viewHolder.mRootView;
            mCurGift = gift;
        } else {
            mCurCheckRoomView = null;
            mCurGift = null;
            viewHolder.mRootView.setBackgroundResource(R.drawable.transparent);
        }
        if (onItemClickListener != null) {
            // mCurGift is null here after a deselect, so listeners must handle a null gift.
            onItemClickListener.onItemClickListener(this, mCurGift);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Clears the selection and rebinds, so every visible row is painted transparent.
     */
    public void resetView() {
        mCurCheckRoomView = null;
        mCurGift = null;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        public void onItemClickListener(LiveGiftAdapter adapter, LiveGift currentGift);
    }

    private class ViewHolder {
        public View mRootView;//当前view,需要改变选中背景样式
        public ImageView mGiftImg;
        public TextView mGiftName;
        public TextView mGiftNum;
        public ImageView mGiftMark;
    }
}
