/*
 * Binds one invited-friend row and lets the user follow them or open their contribution details.
 * init inflates the layout, caches the child views, reads three format strings and sends clicks on
 * the card, follow button, detail button and contribution panel to one onClick. setCardContent
 * stores the item and position, then setValueInfo fills the avatar, name, room id, follow state
 * and panel. The panel's open or closed state lives on the item's isExpand flag rather than on the
 * view, so a recycled card shows whatever state its current item carries. onClick reads mItemObj,
 * so it acts on the item from the last successful bind.
 */
package com.belvilor.android.firebull.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.UserFollower;
import com.belvilor.android.firebull.model.InviteFriend;
import com.belvilor.android.firebull.ui.UserInfoActivity;
import com.belvilor.android.firebull.ui.widget.CircleImageView;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

/**
 * 邀请好友页面
 * @ClassName: CardFriendUserView
 */
public class CardFriendUserView extends AbstractCard<InviteFriend> implements View.OnClickListener{
	public CircleImageView mUserPicIv;
	public TextView mUserNameTv;
	public TextView mUserIdTv;
	public TextView mFollowActionTv;
	public TextView mContributeDetailBtn;

	public LinearLayout mContributeLayout;
	public TextView mFirstLevelTv;
	public TextView mSecondLevelTv;
	public TextView mNotContributeTv;

	public String mFirstFormat;
	public String mSecondFormat;
	public String mRoomIdFormat;

	public CardFriendUserView(Context context,String refer) {
		super(context,refer);
		init();
	}

	public CardFriendUserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.list_item_invite_user, this);
		
		mUserPicIv = (CircleImageView)findViewById(R.id.iv_user_pic);
		mUserNameTv = (TextView)findViewById(R.id.tv_user_name);
		mUserIdTv = (TextView)findViewById(R.id.tv_user_id);
		mFollowActionTv = (TextView)findViewById(R.id.tv_user_attention);
		mContributeDetailBtn = (TextView)findViewById(R.id.tv_contribute_detail);

		mContributeLayout = (LinearLayout)findViewById(R.id.llayout_contribute);
		mFirstLevelTv = (TextView)findViewById(R.id.tv_first_level_contribute);
		mSecondLevelTv = (TextView)findViewById(R.id.tv_second_level_contribute);
		mNotContributeTv = (TextView)findViewById(R.id.tv_not_contribute);

		// Formats are read once per view; room id, level-one and level-two values are later
		// substituted into them with String.format.
		mRoomIdFormat = getContext().getString(R.string.user_room_id);
		mFirstFormat = mContext.getString(R.string.invite_contribute_first);
		mSecondFormat = mContext.getString(R.string.invite_contribute_second);

		// The whole card opens the user profile, while the follow button, detail button and panel
		// are told apart by identity in onClick.
		setOnClickListener(this);
		mFollowActionTv.setOnClickListener(this);
		mContributeDetailBtn.setOnClickListener(this);
		mContributeLayout.setOnClickListener(this);
	}
	
	private void setValueInfo() {
		// Follow state and panel are refreshed on every bind so a recycled view never keeps the
		// previous item's state.
		ImageLoaderUtil.loadImage(mItemObj.picAddress, mUserPicIv);
		mUserNameTv.setText(mItemObj.nickName);
		mUserIdTv.setText(String.format(mRoomIdFormat,mItemObj.roomId));
		updateFollowAction(mItemObj);//更新关注状态
		expandContribute();
	}

	/**
	 * 是否展开贡献值详情面板
	 */
	private void expandContribute() {
		// Driven by the item's flag, which onClick flips before calling this method again.
		if (mItemObj.isExpand) {//展开
			mContributeDetailBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_upward, 0);
			mContributeLayout.setVisibility(VISIBLE);
			// Detail lines appear when either level is positive, so levelOne 0 and levelTwo 3
			// still shows both lines, the first reading 0; a null inviteeCon or both levels 0
			// shows only the no-contribution text.
			if(mItemObj.inviteeCon != null && (mItemObj.inviteeCon.levelOne > 0 || mItemObj.inviteeCon.levelTwo > 0)){
				mFirstLevelTv.setText(String.format(mFirstFormat,mItemObj.inviteeCon.levelOne));
				mSecondLevelTv.setText(String.format(mSecondFormat,mItemObj.inviteeCon.levelTwo));
				mNotContributeTv.setVisibility(GONE);
				mFirstLevelTv.setVisibility(VISIBLE);
				mSecondLevelTv.setVisibility(VISIBLE);
			}else{
				mNotContributeTv.setVisibility(VISIBLE);
				mFirstLevelTv.setVisibility(GONE);
				mSecondLevelTv.setVisibility(GONE);
			}
		} else {//合起
			mContributeDetailBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_downward, 0);
			mContributeLayout.setVisibility(GONE);
		}
	}

	private void updateFollowAction(UserInfo user){
		// A followed user gets the unfollow label in the grey style; anyone else gets the follow
		// label in white on the normal background.
		if (user.isFocus) {
			mFollowActionTv.setText(mContext.getString(R.string.me_un_follow));
			mFollowActionTv.setTextColor(mContext.getResources().getColor(R.color.color_8c));
			mFollowActionTv.setBackgroundResource(R.drawable.bg_list_like_gradient_corner_20_sel);
		} else {
			mFollowActionTv.setText(mContext.getString(R.string.tab_attention));
			mFollowActionTv.setTextColor(mContext.getResources().getColor(R.color.white));
			mFollowActionTv.setBackgroundResource(R.drawable.bg_list_like_gradient_corner_20_nor);
		}
	}

	@Override
	public void onClick(View v) {
		if(v == this){
			if(mItemObj !=null){
				UserInfoActivity.invoke(getContext(), mItemObj);
			}
		}else if(v == mFollowActionTv){
			if(mItemObj !=null){
				// The callback redraws the button from the user it receives, so the label changes
				// once the follow action reports back.
				UserFollower.INSTANCE.doFollowAction(mItemObj, true, mRefer, (user, follow) -> updateFollowAction(user));
			}
		}else if(v == mContributeDetailBtn || v == mContributeLayout){
			// The button and the panel both toggle the same flag, so tapping either one opens or
			// closes the panel.
			mItemObj.isExpand = !mItemObj.isExpand;
			if(mItemObj.isExpand){//展开
				// Only opening is logged; closing sends no event.
				Analytics.getInstance().event("btncli","type:mining_detail");
			}
			expandContribute();//展开下拉面板
		}
	}

	@Override
	public void setCardContent(InviteFriend obj, int position, ViewGroup parent) {
		// A null item leaves the previous binding on screen.
		if (obj == null) {
			return;
		}
		mPosition = position;
		mItemObj = obj;
		setValueInfo();
		// Runs after mItemObj and mPosition are set, so it sees the new item.
		analyticsScanUsers();
	}

}
