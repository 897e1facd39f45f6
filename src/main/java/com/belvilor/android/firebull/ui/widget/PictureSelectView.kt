/*
 * A picture-picking grid whose adapter list holds chosen paths, with null entries as "add" tiles.
 * setMax must run first: it sets the capacity and seeds the list with add slots, or with
 * placeholders and slots in identity mode. Tile taps go to the listener as add or delete requests.
 * The host then calls add, replace or delete, which edit the list and refresh the adapter.
 * getPathList returns only the non-empty entries.
 */
package com.belvilor.android.firebull.ui.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.RelativeLayout

import com.belvilor.android.firebull.R
import com.belvilor.android.firebull.ui.adapter.PictureSelectAdapter
import com.belvilor.android.framework.utils.CommonUtil
import com.belvilor.android.framework.utils.ScreenUtil
import kotlinx.android.synthetic.main.include_picture_selectview.view.*

class PictureSelectView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs), AdapterView.OnItemClickListener {


    // Capacity of the list, counting any trailing add slot; stays 0 until setMax gets a non-zero
    // value.
    private var mMax = 0

    private var mOnPictureSelectListener: OnPictureSelectListener? = null

    private val mAdapter by lazy {
        PictureSelectAdapter(context)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.include_picture_selectview, this, true)
        pictureSelectGV.adapter = mAdapter
        mAdapter.list = ArrayList<String>()
        pictureSelectGV.onItemClickListener = this
    }

    // Inserts before the last entry so the trailing add slot stays last, and needs a non-empty
    // list. With mMax 3, [a, b, null] becomes [a, b, c, null], then the slot is dropped to give
    // [a, b, c], so a full grid has no add tile.
    fun add(path: String?) {
        mAdapter.list.add(mAdapter.list.size - 1, path)
        if (mAdapter.list.size > mMax) {
            mAdapter.list.removeAt(mAdapter.list.size - 1)
        }
        mAdapter.notifyDataSetChanged()
    }

    // Removes the first equal entry and restores an add slot when the list empties or drops just
    // below capacity. With mMax 3, [a, b, c] minus b gives [a, c, null].
    fun delete(path: String) {
        mAdapter.list.remove(path)
        if (mAdapter.list.size == 0) {
            mAdapter.list.add(mAdapter.list.size, null)
        } else if (mAdapter.list.size + 1 == mMax && !TextUtils.isEmpty(mAdapter.list.get(mAdapter.list.size - 1))) {
            mAdapter.list.add(mAdapter.list.size, null)
        }
        mAdapter.notifyDataSetChanged()
    }

    fun getPathList(): MutableList<String> {
        val pathList = ArrayList<String>(mAdapter.list.size)
        for (path in mAdapter.list) {
            // Null and empty entries (the add slots) are skipped; placeholder names are kept
            // because they are not empty.
            if (!TextUtils.isEmpty(path)) {
                pathList.add(path)
            }
        }
        return pathList
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Taps are ignored when no listener is set or the position is past the list.
        var listener = mOnPictureSelectListener ?: return
        if (CommonUtil.isEmpty(mAdapter.list) || mAdapter.list.size <= position) return
        val path: String? = mAdapter.list.get(position)

        // An empty tile asks for a new picture, placeholder tiles do nothing, and a tile holding a
        // path asks for deletion.
        if (path == null || path.length == 0) {
            listener.onPictureAdd(this, position)
        } else if (path == "bg_pic_select_front" || path == "bg_pic_select_behind") {
            return
        } else {
            listener.onPictureDelete(this, path, position)
        }
    }

    fun replace(path: String?, position: Int) {
        // Inserting first shifts the old entry to position + 1, which is then removed, so the net
        // effect is an in-place replacement.
        mAdapter.list.add(position, path)
        mAdapter.list.removeAt(position + 1)
        mAdapter.notifyDataSetChanged()
    }

    fun setMax(max: Int, text: String) {
        setMax(max, false, text)
    }

    fun setOnPictureSelectListener(l: OnPictureSelectListener) {
        mOnPictureSelectListener = l
    }

    /**
     * 设置个数
     * @param max
     * @param identity
     */
    fun setMax(max: Int, identity: Boolean, text: String) {
        if (max == 0) return
        mMax = max
        // Half of max is the column count, with 2 used when that is 0. For max 9 this gives 4
        // columns, each (screen width − dp(90)) / 4 wide.
        var numColumns = max / 2
        if (numColumns == 0) {
            numColumns = 2
        }
        pictureSelectGV.numColumns = numColumns
        mAdapter.setItemWH((ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 30f + 12f * (numColumns + 1))) / numColumns, text)
        // Each call appends more entries, so calling setMax twice leaves extra slots in the list.
        if (!identity) {
            mAdapter.list.add(null)
        } else {
            mAdapter.list.add("bg_pic_select_front")
            mAdapter.list.add(null)
            mAdapter.list.add("bg_pic_select_behind")
            mAdapter.list.add(null)
        }
    }

    interface OnPictureSelectListener {
        fun onPictureAdd(view: View, position: Int)

        fun onPictureDelete(view: View, path: String, position: Int)

    }
}
