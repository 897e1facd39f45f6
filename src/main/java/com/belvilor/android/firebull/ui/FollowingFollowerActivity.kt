/*
 * Shows a paged list of the users who follow a given user, or of the users that user follows.
 * Callers start it through the companion invoke, which puts the user and a request code in the
 * intent. onCreate reads them back, titles the page by comparing the shown user with the session
 * user, wires the recycler view, and loads the first page. Each loadData call builds a GET request
 * of up to 30 users and stores the response in mUserContent. Its lastPos is the cursor for the
 * next page, and the value -1 means no more pages; onMore and loadData both read it.
 */
package com.belvilor.android.firebull.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.android.volley.VolleyError
import com.belvilor.android.firebull.BullApplication
import com.belvilor.android.firebull.R
import com.belvilor.android.firebull.config.ParamBuilder
import com.belvilor.android.firebull.config.WaquAPI
import com.belvilor.android.firebull.content.UserContent
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity
import com.belvilor.android.firebull.ui.adapter.FollowingFollowerAdapter
import com.belvilor.android.firebull.ui.widget.BullRecyclerView
import com.belvilor.android.framework.lib.GsonRequestWrapper
import com.belvilor.android.framework.session.Session
import com.belvilor.android.framework.store.model.UserInfo
import com.belvilor.android.framework.utils.CommonUtil
import com.belvilor.android.framework.utils.NetworkUtil
import kotlinx.android.synthetic.main.activity_following_follower.*

class FollowingFollowerActivity : BaseTitleBarActivity(), BullRecyclerView.OnPullDownListener {
    // Any code other than REQUEST_CODE_FOLLOWER makes isFansPage false, so the page shows followed
    // users.
    private var mRequestCode = REQUEST_CODE_FOLLOWER

    private var mShowUser: UserInfo? = null

    // Replaced on every successful response, even a null one. When it is null, the next request
    // sends no start parameter.
    private var mUserContent: UserContent? = null

    private var mAdapter: FollowingFollowerAdapter? = null

    private val isFansPage: Boolean
        get() = mRequestCode == REQUEST_CODE_FOLLOWER

    // This refer string is also passed to the adapter and to logout on an auth failure.
    override fun getRefer(): String {
        return if (isFansPage) "fans" else "follow"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_following_follower)

        mShowUser = intent.getSerializableExtra("showUser") as UserInfo
        mRequestCode = intent.getIntExtra("requestCode", REQUEST_CODE_FOLLOWER)

        if (mShowUser == null) {
            CommonUtil.showToast(getString(R.string.status_error))
            finish()
            return
        }

        if (isFansPage) {
            // The "me" titles are used when the shown user is the logged-in user, and the "her"
            // titles otherwise.
            if (Session.getInstance().isCurrentUser(mShowUser?.uid)) {
                initTitleBar(1).setTitle(R.string.me_follower).setWhiteStyle()
            } else {
                initTitleBar(1).setTitle(R.string.her_follower).setWhiteStyle()
            }
        } else {
            if (Session.getInstance().isCurrentUser(mShowUser?.uid)) {
                initTitleBar(1).setTitle(R.string.me_following).setWhiteStyle()
            } else {
                initTitleBar(1).setTitle(R.string.her_following).setWhiteStyle()
            }
        }

        mAdapter = FollowingFollowerAdapter(this, refer)
        followList.setMode(BullRecyclerView.MODE_LINEAR, 0, 0, 0)
        followList.setSwipeRefreshLayout(swipeRefreshLayout)
        followList.setAdapter(mAdapter)
        followList.setOnLoadMoreListener(this)

        // The first load uses the refresh type, so it asks for the first page.
        loadData(1)
    }

    // requestType: 1 = refresh, 2 = load more
    private fun loadData(requestType: Int) {
        object: GsonRequestWrapper<UserContent>() {
            override fun generalUrl(): String {
                val paramBuilder = ParamBuilder()

                paramBuilder.append("showUid", mShowUser?.uid)
                paramBuilder.append("size", 30)

                // A refresh always fetches from the start. A load-more continues from the previous
                // response's lastPos.
                if (requestType != 1 && mUserContent != null) {
                    paramBuilder.append("start", mUserContent!!.lastPos)
                }

                val url = if (isFansPage) {
                    WaquAPI.getInstance().GET_FOLLOWER
                } else {
                    WaquAPI.getInstance().GET_FOLLOWING
                }

                return WaquAPI.getInstance().parseGetUrl(paramBuilder.paramList, url)
            }

            override fun onError(code: Int, error: VolleyError?) {
                followList.loadComplete()
                // The error tip appears only when the list is empty, so a failed load-more keeps
                // the rows already shown.
                if (mAdapter!!.count == 0) {
                    showErrorTip()
                }
            }

            override fun onSuccess(content: UserContent?) {
                mUserContent = content
                followList.loadComplete()
                emptyView.visibility = View.GONE
                // A refresh with no users shows the tip only if the list was already empty. With
                // no users, the footer is hidden for both refresh and load-more.
                if (content == null || CommonUtil.isEmpty(content.users)) {
                    if (requestType == 1) {
                        if (mAdapter!!.count == 0) {
                            showErrorTip()
                        }
                    }
                    followList.setHideFooter()
                    return
                }
                followList.visibility = View.VISIBLE
                if (requestType == 1) {
                    // A refresh replaces the rows instead of appending to them.
                    mAdapter!!.clean()
                    mAdapter!!.notifyAllChanged()
                }
                val lastSize = mAdapter!!.count
                mAdapter!!.addAll(content.users)
                // For example, with 30 rows already shown and 30 more received, items 30 to 59 are
                // reported as inserted.
                mAdapter!!.notifyItemRangeInserted(lastSize, content.users.size)
                // A lastPos of -1 passes true, which marks the end of the list.
                followList.updateLoadMoreStatus(content.lastPos == -1)
            }

            override fun onAuthFailure(code: Int) {
                // Only code 403 logs the user out; other auth failures are ignored.
                if (code == 403) {
                    BullApplication.getInstance().logout(refer)
                }
            }
        }.start(UserContent::class.java)
    }

    private fun showErrorTip() {
        followList.visibility = View.GONE
        emptyView.visibility = View.VISIBLE
        // Without a connection, the tip shows a network error instead of the no-data text.
        if (NetworkUtil.isConnected(this)) {
            if (isFansPage) {
                emptyView.setText(R.string.fans_no_data)
            } else {
                emptyView.setText(R.string.attend_no_data)
            }
        } else {
            emptyView.setText(R.string.no_net_error)
        }
    }

    override fun onMore() {
        // More is loaded only before any response has arrived, or while lastPos is not -1. It also
        // needs at least one row, so a load-more cannot start ahead of the first page.
        if (mUserContent == null || mUserContent!!.lastPos != -1) {
            if (mAdapter!!.count > 0) {
                loadData(2)
            }
        }
    }

    override fun onRefresh() {
        loadData(1)
    }

    companion object {

        val REQUEST_CODE_FOLLOWER = 1000
        val REQUEST_CODE_FOLLOWING = 2000

        /**
         * Callers can write FollowingFollowerActivity(context, code, user). The extra keys must
         * match the ones onCreate reads.
         */
        operator fun invoke(context: Context, requestCode: Int, showUser: UserInfo) {
            val intent = Intent(context, FollowingFollowerActivity::class.java)
            intent.putExtra("showUser", showUser)
            intent.putExtra("requestCode", requestCode)
            context.startActivity(intent)
        }
    }

}
