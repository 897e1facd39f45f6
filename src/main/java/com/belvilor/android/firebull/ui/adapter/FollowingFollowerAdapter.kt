package com.belvilor.android.firebull.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.belvilor.android.firebull.ui.card.CardFansView
import com.belvilor.android.framework.store.model.UserInfo

/**
 * Rows of the following / follower lists: one [CardFansView] per user (avatar, name, live badge
 * and a follow button).
 */
class FollowingFollowerAdapter(context: Context, refer: String) : HFRecAdapter<UserInfo>(context, refer) {

    override fun createView(parent: ViewGroup?, viewType: Int): View {
        val card = CardFansView(mContext, mRefer)
        // The card reports row clicks to this adapter's item listener.
        card.mAdapter = this
        return card
    }

    override fun getItemType(position: Int): Int {
        return VIEW_TYPE_USER
    }

    companion object {
        // HFRecAdapter keeps 0 and below for headers and footers; data types are above 0.
        const val VIEW_TYPE_USER = 1
    }
}
