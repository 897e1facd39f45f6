package com.belvilor.android.firebull.components

import android.support.v4.util.ArrayMap
import com.android.volley.VolleyError
import com.belvilor.android.firebull.BullApplication
import com.belvilor.android.firebull.config.PostParams
import com.belvilor.android.firebull.config.WaquAPI
import com.belvilor.android.firebull.content.ResultInfoContent
import com.belvilor.android.framework.analytics.Analytics
import com.belvilor.android.framework.lib.GsonRequestWrapper
import com.belvilor.android.framework.session.Session
import com.belvilor.android.framework.store.model.Anchor
import com.belvilor.android.framework.store.model.UserInfo
import com.belvilor.android.framework.utils.CommonUtil
import com.belvilor.android.framework.utils.StringUtil

/**
 * Follows or unfollows a user through the backend. The action toggles the user's current state:
 * a followed user (isFocus) is unfollowed, any other user is followed. On success the new state is
 * written to the user and announced with event 1001 (obj: the UserInfo), which the screens showing
 * that user listen for; a listener, when given, is told the outcome either way.
 */
object UserFollower {

    /** Uids with a request on the way, so repeated taps do not send the same action twice. */
    private val pending = HashSet<String>()

    interface OnFollowListener {
        /** [user] carries the follow state after the request; [ret] is whether the request succeeded. */
        fun onFollowed(user: UserInfo, ret: Boolean)
    }

    /**
     * For an anchor a UserInfo copy goes through the request, and its new follow state is copied
     * back to the anchor on success.
     */
    @JvmOverloads
    fun doFollowAction(anchor: Anchor?, showTips: Boolean, refer: String?, listener: OnFollowListener? = null) {
        if (anchor == null) {
            return
        }
        val user = UserInfo()
        user.uid = anchor.uid
        user.nickName = anchor.nickName
        user.picAddress = anchor.picAddress
        user.isFocus = anchor.isFocus
        doFollowAction(user, showTips, refer, object : OnFollowListener {
            override fun onFollowed(user: UserInfo, ret: Boolean) {
                if (ret) {
                    anchor.isFocus = user.isFocus
                }
                listener?.onFollowed(user, ret)
            }
        })
    }

    /**
     * @param showTips whether the outcome is shown to the user as a short message
     * @param refer the page the action starts from, for analytics
     */
    @JvmOverloads
    fun doFollowAction(user: UserInfo?, showTips: Boolean, refer: String?, listener: OnFollowListener? = null) {
        if (user == null || StringUtil.isNull(user.uid)) {
            return
        }
        // Following oneself is not offered; the request is not sent.
        if (Session.getInstance().isCurrentUser(user.uid)) {
            return
        }
        if (!pending.add(user.uid)) {
            return
        }
        val follow = !user.isFocus
        Analytics.getInstance().event("btncli", "refer:" + (refer ?: ""),
                "type:" + (if (follow) "follow" else "unfollow"), "info:" + user.uid)
        FollowTask(user, follow, showTips, listener).post()
    }

    private class FollowTask(val user: UserInfo, val follow: Boolean, val showTips: Boolean,
                             val listener: OnFollowListener?) : GsonRequestWrapper<ResultInfoContent>() {

        private val url: String = if (follow) WaquAPI.getInstance().FOLLOW else WaquAPI.getInstance().UN_FOLLOW

        fun post() {
            start(1, ResultInfoContent::class.java)
        }

        override fun generalUrl(): String {
            return url
        }

        override fun getPostParams(): ArrayMap<String, String> {
            val params = PostParams.getPostParams(url)
            params["toUid"] = user.uid
            return params
        }

        override fun onSuccess(content: ResultInfoContent?) {
            pending.remove(user.uid)
            if (content != null && content.success) {
                user.isFocus = follow
                val event = EventHandler.Event()
                event.what = 1001
                event.obj = user
                EventHandler.postEvent(event)
                if (showTips) {
                    CommonUtil.showToast(if (follow) "关注成功" else "已取消关注")
                }
                listener?.onFollowed(user, true)
            } else {
                fail(content?.msg)
            }
        }

        override fun onAuthFailure(code: Int) {
            pending.remove(user.uid)
            // 403: the session has expired, as for the app's other requests.
            if (code == 403) {
                BullApplication.getInstance().logout("")
            }
            fail(null)
        }

        override fun onError(code: Int, error: VolleyError?) {
            pending.remove(user.uid)
            fail(null)
        }

        private fun fail(msg: String?) {
            if (showTips) {
                CommonUtil.showToast(if (StringUtil.isNotNull(msg)) msg else "操作失败，请稍后重试")
            }
            listener?.onFollowed(user, false)
        }
    }
}
