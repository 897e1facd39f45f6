/*
 * A row in the live room's online member list that shows avatar, name, level badge and a follow
 * button. setCardContent stores the Anchor and calls setValueInfo, which fills the views and hands
 * the button to updateFollowAction. onClick uses the stored Anchor either to open the anchor panel
 * in AvLiveActivity or to follow through UserFollower. The follow result is written back onto the
 * Anchor object itself, so the list data and the row agree after the callback.
 */
package com.belvilor.android.firebull.live.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.UserFollower;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.ui.card.AbstractCard;
import com.belvilor.android.firebull.ui.widget.CircleImageView;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * The suppression covers Resources.getColor(int), which updateFollowAction calls without a theme.
 */
@SuppressWarnings("deprecation")
public class CardOnlineMemberView extends AbstractCard<Anchor> implements View.OnClickListener {

    public CircleImageView mUserPicIv;// 用户头像
    public TextView mUserNameTv;// 用户名字
    public TextView mFollowActionTv;// 关注
    public ImageView mUserLevelIv;// 用户等级

    public CardOnlineMemberView(Context context, String refer) {
        super(context, refer);
        init();
    }

    public CardOnlineMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layer_online_member_item, this);
        mUserPicIv = (CircleImageView) findViewById(R.id.iv_user_pic);
        mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
        mUserLevelIv = (ImageView) findViewById(R.id.img_user_level);
        mFollowActionTv = (TextView) findViewById(R.id.tv_user_attention);
        mFollowActionTv.setOnClickListener(this);
    }

    private void setValueInfo() {
        ImageLoaderUtil.loadImage(mItemObj.picAddress, mUserPicIv);
        mUserNameTv.setText(mItemObj.nickName);

        // A bundled default badge is used when StringUtil.isNull holds for the level picture URL;
        // otherwise the picture is loaded from that URL.
        if (StringUtil.isNull(mItemObj.userLevelPic)) {
            mUserLevelIv.setImageResource(R.mipmap.ic_user_level_def);
        } else {
            ImageLoaderUtil.loadImage(mItemObj.userLevelPic, mUserLevelIv);
        }
        updateFollowAction(mItemObj);
    }

    private void updateFollowAction(Anchor anchor) {
        // The follow button is hidden on the signed-in user's own row. Otherwise, a followed user
        // shows the unfollow label in grey on the selected background, and anyone else shows the
        // follow label in white on the normal background.
        if (Session.getInstance().isCurrentUser(anchor.uid)) {
            mFollowActionTv.setVisibility(View.GONE);
        } else {
            mFollowActionTv.setVisibility(View.VISIBLE);
            if (anchor.isFocus) {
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

    @Override
    public void onClick(View v) {
        if (v == this) {
            // Only an AvLiveActivity host can show the anchor panel; in any other context a tap on
            // the card is ignored.
            if (mItemObj != null && mContext instanceof AvLiveActivity) {
                ((AvLiveActivity) mContext).getLiveGiftHelper().showLiveAnchorView(mItemObj.uid);
            }
        } else if (v == mFollowActionTv) {
            if (mItemObj != null) {
                // UserFollower works on a UserInfo, so one is built from the Anchor's identity
                // fields and carries its current isFocus.
                UserInfo userInfo = new UserInfo();
                userInfo.uid = mItemObj.uid;
                userInfo.nickName = mItemObj.nickName;
                userInfo.picAddress = mItemObj.picAddress;
                userInfo.isFocus = mItemObj.isFocus;
                final Anchor anchor = mItemObj;

                UserFollower.INSTANCE.doFollowAction(userInfo, true, mRefer, (userInfo1, hasChange) -> {
                        // The callback updates the item that was clicked; the row is refreshed
                        // only if it still shows that item.
                        anchor.isFocus = userInfo1.isFocus;
                        if (mItemObj == anchor) {
                            updateFollowAction(anchor);
                        }
                });
            }
        }
    }

    @Override
    public void setCardContent(Anchor item, int position, ViewGroup parent) {
        if (item == null) {
            return;
        }
        // Both fields must be set before setValueInfo runs, because it reads mItemObj directly.
        this.mPosition = position;
        this.mItemObj = item;
        setValueInfo();
        // Runs on every bind, so a reused row reports its user again.
        analyticsScanUsers();// 统计观看直播 在线用户
    }
}
