/*
 * An overlay listing the sub-gifts of a LiveGift. Tapping a row reports that gift to the
 * registered listener and hides the overlay, while tapping anywhere else on the overlay hides it
 * directly. Each constructor inflates the same layout, disables the list footer and creates the
 * adapter, but the adapter is attached to the list only in showSubGiftList.
 */
package com.belvilor.android.firebull.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.live.model.LiveGift;
import com.belvilor.android.firebull.live.model.LiveSubGift;
import com.belvilor.android.firebull.ui.adapter.AbsListAdapter;
import com.belvilor.android.firebull.ui.extendview.LinearListView;

import java.util.ArrayList;
import java.util.List;

public class LiveMoreGiftView extends AbsBaseLiveView implements View.OnClickListener{

	/**
	 * When no listener is set, row taps do nothing at all, not even hide the overlay.
	 */
	public OnGiftSelectListener mListener;
	public LinearListView mListView;
	public SubGiftAdapter mAdapter;

	@Override
	public void onClick(View v) {
		hideView();
	}

	public interface OnGiftSelectListener {
		void onGiftSelected(LiveSubGift subGift);
	}

	public void setOnSelectGiftListener(OnGiftSelectListener listener) {
		mListener = listener;
	}

	public LiveMoreGiftView(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_live_more_gift_view, this);

		mListView = (LinearListView) findViewById(R.id.llv_gifts);
		mListView.setFooterEnabled(false);
		mAdapter = new SubGiftAdapter(getContext());

		// The overlay listens to its own clicks, so a tap outside the rows closes it.
		setOnClickListener(this);
	}

	public LiveMoreGiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_live_more_gift_view, this);

		mListView = (LinearListView) findViewById(R.id.llv_gifts);
		mListView.setFooterEnabled(false);
		mAdapter = new SubGiftAdapter(getContext());

		setOnClickListener(this);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LiveMoreGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(getContext(), R.layout.include_live_more_gift_view, this);

		mListView = (LinearListView) findViewById(R.id.llv_gifts);
		mListView.setFooterEnabled(false);
		mAdapter = new SubGiftAdapter(getContext());

		setOnClickListener(this);
	}

	public void showSubGiftList(LiveGift liveGift) {
		// Copies gifts into a fresh list sized to match, or an empty list when gifts is null, so
		// the adapter never holds the caller's list; liveGift itself must not be null.
		List<LiveSubGift> list = liveGift.gifts == null ? new ArrayList<>(0) : new ArrayList<>(liveGift.gifts.size());
		if (liveGift.gifts != null) {
			list.addAll(liveGift.gifts);
		}
		mAdapter.setList(list);
		// The adapter is reattached on every call so the list rebuilds from the new data.
		mListView.setAdapter(mAdapter);
		showView();
	}

	private class SubGiftAdapter extends AbsListAdapter<LiveSubGift> {

		private SubGiftAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row reuses its ViewHolder from the tag; only newly inflated rows look up
			// their text views.
			if (v == null) {
				holder = new ViewHolder();
				v = LayoutInflater.from(mContext).inflate(R.layout.include_live_more_gift_item_view, null);

				holder.mGiftNumTv = (TextView) v.findViewById(R.id.tv_gift_num);
				holder.mGiftNameTv = (TextView) v.findViewById(R.id.tv_gift_name);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			final LiveSubGift theGift = getList().get(position);
			holder.mGiftNumTv.setText(String.valueOf(theGift.num));
			holder.mGiftNameTv.setText(theGift.remark);
			// Compound drawables are cleared on every bind so a recycled row shows none.
			holder.mGiftNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			// The listener is replaced on every bind so a recycled row reports the gift at its
			// current position.
			v.setOnClickListener((view) -> {
					if (mListener != null) {
						mListener.onGiftSelected(theGift);
						hideView();
					}
			});

			return v;
		}

		class ViewHolder {
			public TextView mGiftNumTv;
			public TextView mGiftNameTv;
		}
	}
}
