/*
 * Lists feedback sessions, one row each, showing the session's creation date as month-day, its
 * message as the title and a count badge for new replies. Rows reuse their views through a
 * tag-held holder.
 */
package com.belvilor.android.firebull.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.framework.store.model.FbMessageSession;
import com.belvilor.android.framework.utils.DateUtil;

/**
 * 反馈会话列表适配器
 * 
 */
public class FbSessionAdapter extends AbsListAdapter<FbMessageSession> {

	public FbSessionAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FbMessageSession messageSession = getList().get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_fb_session, null);
			holder.dataTv = (TextView) convertView.findViewById(R.id.tv_date);
			holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tipCountTv = (TextView) convertView.findViewById(R.id.tv_tip_size);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.dataTv.setText(DateUtil.formatDate(messageSession.createTime, "MM-dd"));
		holder.titleTv.setText(messageSession.message);
		int newSize = messageSession.newCount;
		// The badge is shown only for a positive newCount and hidden otherwise, so a recycled row
		// never keeps an old count.
		if (newSize > 0) {
			holder.tipCountTv.setText(String.valueOf(newSize));
			holder.tipCountTv.setVisibility(View.VISIBLE);
		} else {
			holder.tipCountTv.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView dataTv;
		public TextView titleTv;
		public TextView tipCountTv;

		public ViewHolder() {}
	}
}
