/*
 * Binds one user to a follower/following list row: avatar, nickname, a follow button and a live
 * badge, with a tap on the row opening that user's info screen. setCardContent stores the user in
 * mItemObj and wires both click handlers. It then calls setFollowText to draw the state-dependent
 * parts. The follow button's callback calls setFollowText again with the user it gets back, so the
 * row redraws after each follow action.
 */
package com.belvilor.android.firebull.ui.card

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.belvilor.android.firebull.R
import com.belvilor.android.firebull.components.UserFollower
import com.belvilor.android.firebull.ui.UserInfoActivity
import com.belvilor.android.framework.session.Session
import com.belvilor.android.framework.store.model.UserInfo
import com.belvilor.android.framework.utils.ImageLoaderUtil
import com.belvilor.android.framework.utils.StringUtil
import kotlinx.android.synthetic.main.list_item_following_follower.view.*

@SuppressLint("ViewConstructor")
class CardFansView(context: Context, refer: String) : AbstractCard<UserInfo>(context, refer) {

    init {
        inflate(context, R.layout.list_item_following_follower, this)
    }

    // Redraws everything that depends on follow or live state, so it runs both on bind and after
    // each follow callback.
    private fun setFollowText(info: UserInfo) {
        // The follow button is hidden when the row is the logged-in user, because following
        // yourself is not offered.
        if (Session.getInstance().isCurrentUser(info.uid)) {
            followAction.visibility = View.GONE
        } else {
            followAction.visibility = View.VISIBLE
        }
        // Reloads the animated playing icon every time this runs, including after each follow
        // callback.
        Glide.with(this.mContext).load(R.mipmap.playing_white).asGif().into(iv_liveing_state)

        // Followed users get red text on the "already" background; others get white text on the
        // gradient background.
        if (info.isFocus) {
            followAction.text = this.mContext.getString(R.string.tab_btn_attended)
            followAction.setTextColor(ContextCompat.getColor(this.mContext!!, R.color.red_normal))
            followAction.setBackgroundResource(R.drawable.bg_list_already_like_corner_20_sel)
        } else {
            followAction.text = this.mContext.getString(R.string.tab_attention)
            followAction.setTextColor(ContextCompat.getColor(this.mContext, R.color.white))
            followAction.setBackgroundResource(R.drawable.bg_list_like_gradient_corner_20_nor)
        }
        // The live badge shows only when lsid is not null by StringUtil's test.
        if (StringUtil.isNotNull(info.lsid))
            ll_live_state.visibility = View.VISIBLE
        else ll_live_state.visibility = View.GONE
    }


    override fun setCardContent(t: UserInfo?, position: Int, viewGroup: ViewGroup?) {
        // A null item is ignored, so the row keeps whatever it showed before.
        if (t == null) {
            return
        }
        mItemObj = t
        ImageLoaderUtil.loadImage(mItemObj.picAddress, followImg)
        followName.text = mItemObj.nickName
        // The click passes the current mItemObj, true and mRefer to UserFollower; the listener
        // redraws from the user it receives, not from mItemObj.
        followAction.setOnClickListener { UserFollower.doFollowAction(mItemObj, true, mRefer, object : UserFollower.OnFollowListener {
            override fun onFollowed(u: UserInfo, ret: Boolean) {
                setFollowText(u)
            }
        }) }
        setFollowText(mItemObj)
        setOnClickListener { UserInfoActivity.invoke(mContext, mItemObj) }
    }
}
