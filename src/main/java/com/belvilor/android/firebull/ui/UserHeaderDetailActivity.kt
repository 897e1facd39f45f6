package com.belvilor.android.firebull.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.view.ViewCompat
import android.view.View
import android.widget.ImageView
import com.belvilor.android.firebull.ui.abs.BaseActivity
import com.belvilor.android.framework.utils.ImageLoaderUtil

/**
 * A user's avatar shown full screen on black, grown out of the avatar view that was tapped (shared
 * element); a tap anywhere goes back the same way.
 */
class UserHeaderDetailActivity : BaseActivity() {

    override fun getRefer(): String {
        return "puser_header"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fullScreenWithText()
        val headerView = ImageView(this)
        headerView.setBackgroundColor(Color.BLACK)
        headerView.scaleType = ImageView.ScaleType.FIT_CENTER
        ViewCompat.setTransitionName(headerView, TRANSITION_NAME)
        setContentView(headerView)
        ImageLoaderUtil.loadImage(intent.getStringExtra(EXTRA_PIC_URL), headerView)
        headerView.setOnClickListener { supportFinishAfterTransition() }
    }

    companion object {
        private const val EXTRA_PIC_URL = "pic_url"
        private const val TRANSITION_NAME = "user_header"

        /**
         * Opens the avatar at [picUrl]; when [headerView] (the avatar on screen) is given, the
         * picture grows out of it.
         */
        fun invoke(activity: Activity, picUrl: String?, headerView: View?) {
            val intent = Intent(activity, UserHeaderDetailActivity::class.java)
            intent.putExtra(EXTRA_PIC_URL, picUrl)
            if (headerView == null) {
                activity.startActivity(intent)
                return
            }
            ViewCompat.setTransitionName(headerView, TRANSITION_NAME)
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, headerView, TRANSITION_NAME)
            ActivityCompat.startActivity(activity, intent, options.toBundle())
        }
    }
}
