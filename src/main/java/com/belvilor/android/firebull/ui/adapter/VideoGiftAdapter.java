/*
 * Shows each Gift as one text row in a list, reusing rows through a ViewHolder kept in the view's
 * tag. A row shows the gift's ticket value, or the fixed other-amount label for the OTHER_GIFT_ID
 * entry, and copies isSelected into the text view's selected state.
 */
package com.belvilor.android.firebull.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.model.Gift;

public class VideoGiftAdapter extends AbsListAdapter<Gift> {

    public VideoGiftAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_gift_view, null);
            holder.mGiftNameTv = (TextView) convertView.findViewById(R.id.tv_gift_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Gift gift = getList().get(pos);
        holder.mGiftNameTv.setText(String.valueOf(gift.ticket));
        if (Gift.OTHER_GIFT_ID.equals(gift.id)) {
            holder.mGiftNameTv.setText("其它金额");
        }
        // Both branches are needed because a recycled row still carries the previous gift's
        // selected state.
        if (gift.isSelected) {
            holder.mGiftNameTv.setSelected(true);
        } else {
            holder.mGiftNameTv.setSelected(false);
        }
        return convertView;
    }

    class ViewHolder {
        public TextView mGiftNameTv;
    }
}
