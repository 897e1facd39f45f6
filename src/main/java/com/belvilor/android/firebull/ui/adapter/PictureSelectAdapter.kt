/*
 * Builds square grid cells for picking pictures from a list of strings. A null or empty entry
 * becomes a dashed placeholder showing the text given to setItemWH. Two fixed names show bundled
 * sample images. Any other string is passed to ImageLoaderUtil and gets a visible delete icon. The
 * cell size comes from setItemWH and stays 0 until it is called.
 */
package com.belvilor.android.firebull.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.belvilor.android.firebull.R
import com.belvilor.android.framework.utils.ImageLoaderUtil

class PictureSelectAdapter(context: Context) : AbsListAdapter<String>(context) {
    private var mContent = ""
    private var itemWH: Int = 0

    /**
     * A new view is inflated on every call and the recycled view is ignored, so no visibility
     * changes carry over between cells.
     */
    @SuppressLint("ViewHolder")
    override fun getView(pos: Int, view: View?, viewGroup: ViewGroup?): View {
        val item = list[pos]
        val v = View.inflate(mContext, R.layout.list_picture_select, null)
        val ivSelectPic = v.findViewById<ImageView>(R.id.iv_select_pic)
        val rlSelectGroup = v.findViewById<RelativeLayout>(R.id.rl_select_group)
        val tvSelectText = v.findViewById<TextView>(R.id.tv_select_text)
        val ivDelete = v.findViewById<ImageView>(R.id.iv_pic_delete)
        // itemWH sets both sides, e.g. 300 gives a 300×300 cell.
        v.layoutParams = AbsListView.LayoutParams(itemWH, itemWH)

        if (item.isNullOrEmpty()) {
            ivSelectPic.visibility = View.GONE
            tvSelectText.visibility = View.VISIBLE
            tvSelectText.setText(mContent)
            rlSelectGroup.setBackgroundResource(R.drawable.bg_stroke_dash_white)
            return v
        } else {
            ivSelectPic.scaleType = ImageView.ScaleType.CENTER_CROP
            // The two sentinel names return before the delete icon is touched, so it keeps
            // whatever visibility the layout inflates with.
            when (item) {
                "bg_pic_select_front" -> {
                    ImageLoaderUtil.loadImage(R.mipmap.bg_pic_select_front, ivSelectPic)
                    return v
                }
                "bg_pic_select_behind" -> {
                    ImageLoaderUtil.loadImage(R.mipmap.bg_pic_select_behind, ivSelectPic)
                    return v
                }
                else -> {
                    ImageLoaderUtil.loadImage(item, ivSelectPic)
                    ivDelete.visibility = View.VISIBLE
                    tvSelectText.visibility = View.GONE
                    ivSelectPic.visibility = View.VISIBLE
                    return v
                }
            }
        }
    }

    /**
     * Passing an empty string also clears any placeholder text set earlier.
     */
    fun setItemWH(itemWH: Int) {
        this.itemWH = itemWH
        setItemWH(itemWH, "")
    }

    fun setItemWH(itemWH: Int, content: String) {
        this.itemWH = itemWH
        mContent = content
    }
}
