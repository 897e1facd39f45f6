/*
 * List card showing one anchor from an income bill: avatar, nickname, an amount chosen by the
 * refer, and a follow button. setCardContent binds an Anchor and refreshes the views; tapping the
 * card opens the user's profile, and tapping the button sends a follow action through
 * UserFollower, whose callback updates the anchor that was clicked.
 */
package com.belvilor.android.firebull.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.UserFollower;
import com.belvilor.android.firebull.ui.UserInfoActivity;
import com.belvilor.android.firebull.ui.card.AbstractCard;
import com.belvilor.android.firebull.ui.widget.CircleImageView;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

/**
 * Handles its own clicks; init makes it the listener of the follow button, and a click on the card
 * itself reaches onClick as the view == this case.
 */
public class CardIncomeAnchorView extends AbstractCard<Anchor> {
    //用户昵称
    public TextView mUserNameTv;
    //关注动作
    public TextView mFollowActionTv;
    //打赏描述
    public TextView mOutGiftTv;
    //用户头像
    public CircleImageView mUserPiciv;

    public CardIncomeAnchorView(Context context, String refer) {
        super(context, refer);
        init();
    }

    public CardIncomeAnchorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates into this card itself, so the lookups below find the layout's children.
     */
    private void init(){
        LayoutInflater.from(mContext)
                .inflate(R.layout.list_item_income_anchor_view, this);
        mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
        mFollowActionTv = (TextView) findViewById(R.id.tv_user_attention);
        mOutGiftTv = (TextView) findViewById(R.id.tv_out_gift_des);
        mUserPiciv = (CircleImageView) findViewById(R.id.iv_user_pic);
        mFollowActionTv.setOnClickListener(CardIncomeAnchorView.this);
    }

    @Override
    public void setCardContent(Anchor anchor, int pos, ViewGroup parent) {
        // A null anchor keeps the previous binding and content unchanged.
        if(anchor == null){
            return;
        }
        mItemObj = anchor;
        mPosition = pos;
        setValueInfo();
        analyticsScanUsers();
    }

    private void setValueInfo(){
        ImageLoaderUtil.loadImage(mItemObj == null ? "" : mItemObj.picAddress, mUserPiciv);
        mUserNameTv.setText(mItemObj.nickName);
        // The refer selects the amount shown: outTicketAmount for ft_bill, outFireAmount for
        // fire_bill, outFbAmount for fb_bill; any other refer leaves mOutGiftTv unchanged.
        if("ft_bill".equals(mRefer)){
            mOutGiftTv.setText(String.format(mContext.getString(R.string.s_out_ft_format), String.valueOf(mItemObj.outTicketAmount)));
        }else if("fire_bill".equals(mRefer)){
            mOutGiftTv.setText(String.format(mContext.getString(R.string.s_out_ff_format), String.valueOf(mItemObj.outFireAmount)));
        }else if("fb_bill".equals(mRefer)){
            mOutGiftTv.setText(String.format(mContext.getString(R.string.s_out_fb_format), String.valueOf(mItemObj.outFbAmount)));
        }
        updateFollowAction();
    }

    private void updateFollowAction(){
        // The button is hidden on the current user's own card; otherwise its text, color and
        // background follow isFocus.
        if(Session.getInstance().isCurrentUser(mItemObj.uid)){
            mFollowActionTv.setVisibility(View.GONE);
        }else {
            mFollowActionTv.setVisibility(View.VISIBLE);
            if (mItemObj.isFocus) {
                mFollowActionTv.setText(mContext.getString(R.string.me_un_follow));
                mFollowActionTv.setTextColor(mContext.getResources().getColor(R.color.color_8c));
                mFollowActionTv.setBackgroundResource(R.drawable.bg_list_like_gradient_corner_20_sel);
            } else {
                mFollowActionTv.setText(mContext.getString(R.string.tab_attention));
                mFollowActionTv.setTextColor(mContext.getResources().getColor(R.color.white));
                mFollowActionTv.setBackgroundResource(R.drawable.bg_list_like_gradient_corner_20_nor);
            }
        }
    }
    /**
     * Builds a fresh UserInfo with only uid, nickname, avatar and follow state, used for both the
     * profile screen and the follow request.
     */
    private UserInfo getUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.uid = mItemObj.uid;
        userInfo.nickName = mItemObj.nickName;
        userInfo.picAddress = mItemObj.picAddress;
        userInfo.isFocus = mItemObj.isFocus;
        return userInfo;
    }
    @Override
    public void onClick(View view) {
        // A tap anywhere on the card opens the profile.
        if(view == this){
            UserInfoActivity.invoke(mContext, getUserInfo());
            return;
        }
        if(view == mFollowActionTv){
            if (mItemObj != null) {
                final Anchor anchor = mItemObj;
                // Passes true and this card's refer to the follower; the callback's isUnFollower
                // value is not used here.
                UserFollower.INSTANCE.doFollowAction(getUserInfo(), true, mRefer, (user, isUnFollower) -> {
                    // The clicked item takes the answer; the row shows it only if still bound to it.
                    anchor.isFocus = user.isFocus;
                    if (mItemObj == anchor) {
                        updateFollowAction();
                    }
                });
            }
        }
    }
}
