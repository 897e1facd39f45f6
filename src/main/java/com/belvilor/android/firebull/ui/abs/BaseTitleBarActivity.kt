/*
 * Wraps each subclass layout in a shared root that holds a BaseTitleBar, and can tint the status
 * bar to match that bar. onCreate installs the root. The subclass's later
 * setContentView(layoutResID) inserts its own layout into that root, below the bar or underneath
 * it, according to flags stored by initTitleBar. Because setContentView reads those flags,
 * initTitleBar must run first for them to apply. statusBarColorSameActionBar reads the bar's
 * background from the view tree, so the bar must already be inflated.
 */
package com.belvilor.android.firebull.ui.abs

import android.os.Build
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import com.belvilor.android.firebull.R
import com.belvilor.android.firebull.ui.widget.BaseTitleBar
import com.belvilor.android.firebull.utils.ColorUtil
import com.belvilor.android.firebull.utils.UIUtils
import kotlinx.android.synthetic.main.activity_base_title_bar.*

abstract class BaseTitleBarActivity : BaseActivity() {

    // Root inflated from activity_base_title_bar in onCreate. It is null until then, so
    // setContentView(layoutResID) fails if called before super.onCreate.
    private var mRootView: RelativeLayout? = null
    // When true, setContentView stacks the content below the bar; when false, the content fills
    // the whole root under the bar.
    private var mBelowTitleBar = true
    private var mTitleBarMarginTopByFitsSystemWindows = false

    // Resets both placement flags through initTitleBar(), then styles the bar. Only WHITE and
    // YELLOW also tint the status bar; TITLE_BAR_BALCK or any other value just shows the bar
    // unstyled.
    protected fun initTitleBar(titleBarMode: Int): BaseTitleBar {
        val baseTitleBar = initTitleBar()
        when (titleBarMode) {
            TITLE_BAR_WHITE -> {
                baseTitleBar.setWhiteStyle()
                statusBarColorSameActionBar()
            }
            TITLE_BAR_YELLOW -> {
                baseTitleBar.setYellowStyle()
                statusBarColorSameActionBar()
            }
        }

        return baseTitleBar
    }

    /**
     * 状态栏颜色和ActionBar颜色保持一致，并且字体黑白也相同
     */
    protected fun statusBarColorSameActionBar() {
        //版本处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES
                        .M) {
            //这一句设置用于获取权限，允许自动设置activity状态栏的颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // backgroundColor is passed to ContextCompat.getColor, so it is used as a color
            // resource id, not a color value.
            val mBaseTitleBar = findViewById<BaseTitleBar>(R.id.baseTitleBar)
            //设置状态栏颜色和ActionBar相同
            window.statusBarColor = ContextCompat.getColor(mContext!!, mBaseTitleBar.backgroundColor)
        } else {
            //设置状态栏透明
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            //代表需要与状态栏同颜色的那个view所在的根布局
            val mContentView = findViewById<ViewGroup>(android.R.id.content)

            //再创建一个与状态栏同高的view
            val statusBarTintView = View(this)
            // Below M the status bar is only made translucent, so a view as tall as the status
            // bar, in the bar's color, is placed at the top of the content frame.
            val statusBarHeight = UIUtils.getStatusBarHeight(mContext)
            val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight
            )
            val mBaseTitleBar = findViewById<BaseTitleBar>(R.id.baseTitleBar)
            statusBarTintView.setBackgroundColor(ContextCompat.getColor(mContext!!, mBaseTitleBar.backgroundColor))

            //配置已填充的整个根布局
            val mChildView = mContentView.getChildAt(0)

            mChildView.fitsSystemWindows = true
            mContentView.addView(statusBarTintView, 0, layoutParams)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES
                        .M) {
            val mBaseTitleBar = findViewById<BaseTitleBar>(R.id.baseTitleBar)

            // A light background gets LIGHT_STATUS_BAR for dark icons; otherwise VISIBLE clears
            // that flag. Either assignment replaces every systemUiVisibility flag.
            if (!ColorUtil.isLightColor(ContextCompat.getColor(mContext!!, mBaseTitleBar.backgroundColor)))
                window.decorView.systemUiVisibility = View
                        .SYSTEM_UI_FLAG_VISIBLE
            else
                window.decorView.systemUiVisibility = View
                        .SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 初始化根布局
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.activity_base_title_bar, null) as RelativeLayout
        // Calls the View overload, so the Int override below is not triggered here.
        setContentView(mRootView)
    }

    override fun setContentView(@LayoutRes layoutResID: Int) {
        val mParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        if (mBelowTitleBar)
            mParams.addRule(RelativeLayout.BELOW, R.id.baseTitleBar)
        // Index 0 places the content before the title bar among the root's children, so the bar is
        // drawn on top where they overlap.
        mRootView!!.addView(LayoutInflater.from(mContext).inflate(layoutResID, null), 0, mParams)
        // Moves the bar down by the status bar height, which is meant for a content root that
        // draws behind the status bar.
        if (mTitleBarMarginTopByFitsSystemWindows) {
            var params = baseTitleBar.layoutParams as RelativeLayout.LayoutParams
            params.setMargins(0, UIUtils.getStatusBarHeight(mContext), 0, 0)
        }
    }

    protected fun initTitleBar(): BaseTitleBar {
        return initTitleBar(true)
    }

    protected fun initTitleBar(belowTitleBar: Boolean): BaseTitleBar {
        return initTitleBar(belowTitleBar,false)
    }

    // Only stores the flags and shows the bar. Call it before setContentView(layoutResID) so the
    // flags take effect.
    protected fun initTitleBar(belowTitleBar: Boolean,marginByFitsSystemWindows:Boolean): BaseTitleBar {
        mBelowTitleBar = belowTitleBar
        mTitleBarMarginTopByFitsSystemWindows=marginByFitsSystemWindows
        baseTitleBar.setVisibility(View.VISIBLE)
        return baseTitleBar
    }

    companion object {

        const val TITLE_BAR_WHITE = 1
        const val TITLE_BAR_BALCK = 2
        const val TITLE_BAR_YELLOW = 3
    }
}
