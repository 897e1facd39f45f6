/*
 * Shows each VideoSiteContent.Site as a list row with its name and picture. getView inflates the
 * row layout only when it gets no recycled view, finds the two child views once, and keeps them in
 * a ViewHolder stored in the row's tag. A recycled row reuses that holder, so both paths end in
 * setInfo, which binds the site at the given position.
 */
package com.belvilor.android.firebull.snap.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.belvilor.android.firebull.R
import com.belvilor.android.firebull.content.VideoSiteContent
import com.belvilor.android.firebull.ui.adapter.AbsListAdapter
import com.belvilor.android.framework.utils.ImageLoaderUtil

class VideoSiteAdapter(context: Context) : AbsListAdapter<VideoSiteContent.Site>(context) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_video_site, null)
            val holder = ViewHolder()
            holder.mSitePicTv = convertView!!.findViewById<View>(R.id.iv_site_pic) as ImageView
            holder.mSiteNameTv = convertView.findViewById<View>(R.id.tv_site_name) as TextView
            convertView.tag = holder
            val site = list[position]
            setInfo(site, holder)
        } else {
            // A recycled row always holds the ViewHolder set in the branch above, because this
            // adapter is the only one that creates these rows.
            val holder = convertView.tag as ViewHolder
            val site = list[position]
            setInfo(site, holder)
        }
        return convertView
    }

    private fun setInfo(site: VideoSiteContent.Site, holder: ViewHolder) {
        holder.mSiteNameTv!!.text = site.name
        // The image view and site.pic are passed to ImageLoaderUtil.
        ImageLoaderUtil.loadImage(site.pic, holder.mSitePicTv)
    }

    private class ViewHolder {
        var mSitePicTv: ImageView? = null
        var mSiteNameTv: TextView? = null
    }
}
