/*
 * Composes the header shown above search results: a short list of matching users plus "more users"
 * and "more videos" entries that send the host SearchResultActivity to another result tab. The
 * view reads the host activity from its context, so it only works when inflated inside a
 * SearchResultActivity. setUserList must be called before rows appear or item clicks resolve to
 * users. The nested adapter binds each user row and sends follow taps to UserFollower, then
 * redraws the follow button from the callback.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.UserFollower;
import com.belvilor.android.firebull.ui.SearchResultActivity;
import com.belvilor.android.firebull.ui.UserInfoActivity;
import com.belvilor.android.firebull.ui.adapter.AbsListAdapter;
import com.belvilor.android.firebull.ui.widget.CircleImageView;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.List;

/**
 * 搜索用户list header
 * 
 */
public class SearchHeaderUserView extends RelativeLayout implements View.OnClickListener,LinearListView.OnItemClickListener {

	/**
	 * Owns the list that onItemClick indexes into, so positions in the list view and in this
	 * adapter must stay in step.
	 */
	public SearchUserAdapter mUserAdapter;

	public LinearListView mUserListView;

	public SearchResultActivity mActivity;

	public SearchHeaderUserView(Context context) {
		super(context);
		init();
	}

	public SearchHeaderUserView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchHeaderUserView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// The cast throws ClassCastException if the view is inflated with any other context, since
		// both switchPager and getRefer are needed from this activity.
		mActivity = (SearchResultActivity) getContext();

		RelativeLayout.inflate(mActivity, R.layout.include_search_header_user_view, this);
		mUserListView = (LinearListView) findViewById(R.id.llv_users);
		// Turned off before any adapter is set, so the header list never shows a footer row.
		mUserListView.setFooterEnabled(false);
		// The refer value is captured once here and passed on every follow action made from this
		// header.
		mUserAdapter = new SearchUserAdapter(mActivity, mActivity.getRefer());

		findViewById(R.id.rlayout_more_user).setOnClickListener(this);
		findViewById(R.id.rlayout_more_video).setOnClickListener(this);
		mUserListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rlayout_more_user) {
			// Index 1 matches SEARCH_TYPE_USER and index 2 below matches SEARCH_TYPE_VIDEO in
			// SearchResultView's tab order.
			mActivity.switchPager(1);
		} else if (v.getId() == R.id.rlayout_more_video) {
			mActivity.switchPager(2);
		}
	}

	@Override
	public void onItemClick(View parent, View view,
                            int position) {
		// Position is taken straight from the adapter's list, so it depends on setUserList having
		// filled the adapter.
		UserInfo user = mUserAdapter.getList().get(position);
		UserInfoActivity.invoke(getContext(), user);
	}

	/**
	 * Replaces the adapter's list and sets the adapter again on each call so the linear list
	 * rebuilds its rows; isVideoOut shows or hides the video divider and the "more video" entry
	 * together.
	 */
	public void setUserList(boolean isVideoOut,List<UserInfo> list) {
		
		mUserAdapter.setList(list);
		mUserListView.setAdapter(mUserAdapter);

		if (isVideoOut){
			findViewById(R.id.v_search_video_divider).setVisibility(View.VISIBLE);
			findViewById(R.id.rlayout_more_video).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.v_search_video_divider).setVisibility(View.GONE);
			findViewById(R.id.rlayout_more_video).setVisibility(View.GONE);
		}
	}

	/**
	 * Static nested class, so it reaches no outer fields; the refer string is passed in through
	 * the constructor.
	 */
	private static class SearchUserAdapter extends AbsListAdapter<UserInfo> {

		public String mRefer;

		private SearchUserAdapter(Context context, String refer) {
			super(context);
			mRefer = refer;
		}

		class ViewHolder {
			public CircleImageView mUserPic;
			public ImageView mVipFlagIv;
			public TextView mUserNameTv;
			public TextView mFansCountTv;
			public TextView mVideosCountTv;
			public TextView mFollowActionTv;

			public LinearLayout mLiveStatusLayout;
			public ImageView mLiveStatusIv;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Standard holder pattern: a new row is inflated and its child views are looked up
			// once, then reused rows read the holder back from the view tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_search_user_view,
						null);
				viewHolder.mUserPic = (CircleImageView) convertView.findViewById(R.id.cir_user_pic);
				viewHolder.mUserNameTv = (TextView) convertView.findViewById(R.id.tv_user_name);
				viewHolder.mFansCountTv = (TextView) convertView.findViewById(R.id.tv_fans_count);
				viewHolder.mVideosCountTv = (TextView) convertView.findViewById(R.id.tv_videos_count);
				viewHolder.mFollowActionTv = (TextView) convertView.findViewById(R.id.tv_follow);
				viewHolder.mVipFlagIv = (ImageView) convertView.findViewById(R.id.iv_vip_flag);
				viewHolder.mLiveStatusLayout = (LinearLayout) convertView.findViewById(R.id.llayout_living_status);
				viewHolder.mLiveStatusIv = (ImageView) convertView.findViewById(R.id.iv_living_status);

				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final UserInfo userInfo = getList().get(position);
			ImageLoaderUtil.loadImage(userInfo.picAddress, viewHolder.mUserPic);
			viewHolder.mUserNameTv.setText(userInfo.nickName);
			viewHolder.mFansCountTv.setText(String.format("粉丝 %1$s", CommonUtil.getFilterCount(userInfo.fansCount)));
			viewHolder.mVideosCountTv.setText(String.format("作品 %1$s", userInfo.pubCount));
			// A new listener replaces the old one on every bind, so a reused row always follows
			// the user it currently shows.
			viewHolder.mFollowActionTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The callback redraws the same holder with the user returned by the follow
					// action, so the button text flips without rebinding the whole list.
					UserFollower.INSTANCE.doFollowAction(userInfo, true, mRefer, (user, success) -> updateFollowStatus(user,viewHolder));
				}
			});
			updateFollowStatus(userInfo, viewHolder);

			// Hidden first so a reused row does not keep the badge of a previous user; vip 1 to 4
			// each pick an icon, and any other value leaves it hidden.
			viewHolder.mVipFlagIv.setVisibility(View.GONE);
			if (userInfo.vip == 1) {
				viewHolder.mVipFlagIv.setVisibility(View.VISIBLE);
				viewHolder.mVipFlagIv.setImageResource(R.mipmap.ic_vip_original);
			} else if (userInfo.vip == 2) {
				viewHolder.mVipFlagIv.setVisibility(View.VISIBLE);
				viewHolder.mVipFlagIv.setImageResource(R.mipmap.ic_vip_yellow);
			} else if (userInfo.vip == 3) {
				viewHolder.mVipFlagIv.setVisibility(View.VISIBLE);
				viewHolder.mVipFlagIv.setImageResource(R.mipmap.ic_vip_blue);
			} else if (userInfo.vip == 4) {
				viewHolder.mVipFlagIv.setVisibility(View.VISIBLE);
				viewHolder.mVipFlagIv.setImageResource(R.mipmap.ic_vip_talent);
			}

			// A non-null lsid marks the user as live, and the playing animation is loaded as a GIF
			// into the status icon.
			if (StringUtil.isNotNull(userInfo.lsid)){
				viewHolder.mLiveStatusLayout.setVisibility(View.VISIBLE);
				Glide.with(mContext).load(R.mipmap.playing_white).asGif().into(viewHolder.mLiveStatusIv);
			}else {
				viewHolder.mLiveStatusLayout.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Sets only the button text and background from isFocus; the click listener is left as
		 * bound in getView.
		 */
		private void updateFollowStatus(UserInfo userInfo,ViewHolder viewHolder){

			if (userInfo.isFocus) {
				viewHolder.mFollowActionTv.setText(mContext.getString(R.string.tab_btn_attended));
				viewHolder.mFollowActionTv.setBackgroundResource(R.drawable.bg_corner_trans_30_black_30);
			} else {
				viewHolder.mFollowActionTv.setText(mContext.getString(R.string.tab_attention));
				viewHolder.mFollowActionTv.setBackgroundResource(R.drawable.bg_list_like_gradient_corner_20_nor);
			}
		}
	}

}
