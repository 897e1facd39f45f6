/*
 * Binds MediaFile items into list rows that show a square thumbnail and a duration label. A
 * recycled view carries its ViewHolder as its tag, and both new and recycled views go through
 * initItemMedia. A thumbnail comes from an item's stored path, a file in a DCIM/.thumbnails folder
 * next to the session root, or is generated on the IO pool by setBitmap. Generated bitmaps are
 * posted back to the main looper, saved to the item's path and shown only if the row still shows
 * that item.
 */
package com.belvilor.android.firebull.snap.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.belvilor.android.firebull.R
import com.belvilor.android.firebull.components.PoolManager
import com.belvilor.android.firebull.content.MediaFile
import com.belvilor.android.firebull.ui.adapter.AbsListAdapter
import com.belvilor.android.firebull.utils.ImageUtil
import com.belvilor.android.framework.session.Session
import com.belvilor.android.framework.utils.CommonUtil
import com.belvilor.android.framework.utils.ImageLoaderUtil
import com.belvilor.android.framework.utils.ScreenUtil
import com.belvilor.android.framework.utils.StringUtil
import java.io.File

class MediaFileAdapter(context: Context) : AbsListAdapter<MediaFile>(context) {

    /**
     * Inflates and sizes the image once per new view and reuses the holder from the tag
     * afterwards.
     */
    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        val holder: ViewHolder

        if (view == null) {
            view = View.inflate(mContext, R.layout.list_choose_media_item_view, null)
            holder = ViewHolder()

            holder.mMediaImg = view!!.findViewById(R.id.iv_media_pic) as ImageView
            holder.mDuration = view.findViewById(R.id.tv_media_duration) as TextView
            val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The image is a square one third of the screen width, e.g. 1080 px gives 360 x 360.
            lp.width = ScreenUtil.getScreenWidth(mContext) / 3
            lp.height = ScreenUtil.getScreenWidth(mContext) / 3
            holder.mMediaImg!!.layoutParams = lp
            view.setTag(holder)
            initItemMedia(position, holder, view)
        } else {
            holder = view.tag as ViewHolder
            initItemMedia(position, holder, view)
        }
        return view
    }

    private fun initItemMedia(position: Int, holder: ViewHolder, view: View) {

        // Out-of-range positions or null entries leave the row as it was, which for a recycled
        // view means its previous content.
        if (CommonUtil.isEmpty(list) || list.size <= position || list[position] == null) {
            return
        }
        val item = list[position]

        if (item != null) {
            // Recording the item lets setBitmap's callback tell whether the holder has since been
            // rebound.
            holder.mItem = item

            // The "camera" entry shows the launcher icon and no duration.
            if ("camera" == item.path) {
                holder.mDuration!!.visibility = View.GONE
                ImageLoaderUtil.loadImage(R.mipmap.ic_launcher, holder.mMediaImg)
            } else {

                if (item.duration > 0) {
                    holder.mDuration!!.visibility = View.VISIBLE
                    holder.mDuration!!.text = StringUtil.generateTime(item.duration)

                } else {
                    holder.mDuration!!.visibility = View.GONE
                }

                if (StringUtil.isNull(item.videoImgPath)) {

                    val rootPath = Session.getInstance().rootPath
                    // For example, root /storage/emulated/0/app gives
                    // /storage/emulated/0/DCIM/.thumbnails/<title>.jpg. The path is stored on the
                    // item, so later binds and setBitmap use it.
                    item.videoImgPath = File(rootPath).parent + "/DCIM/.thumbnails/" + item.title + ".jpg"
                    if (File(item.videoImgPath).exists()) {
                        ImageLoaderUtil.loadImage(item.videoImgPath, holder.mMediaImg)
                    } else {
                        setBitmap(item, holder, view)
                    }
                } else if (File(item.videoImgPath).exists() || ImageLoaderUtil.getBitmapFromCache(mContext, item!!.videoImgPath) != null) {
                    ImageLoaderUtil.loadImage(item.videoImgPath, holder.mMediaImg)

                } else {
                    setBitmap(item, holder, view)
                }
            }
        }
    }

    private fun setBitmap(item: MediaFile, holder: ViewHolder, view: View) {

        // A thumbnail already on disk needs no generation.
        if (File(item.videoImgPath).exists()) {
            return
        }

        // Build the thumbnail off the main thread, then save and show it if the row still belongs to this holder
        PoolManager.executeIO(Runnable {
            // Generated at the same one-third-screen size as the image view.
            val bitmap = ImageUtil.getVideoThumbnail(item.path, ScreenUtil.getScreenWidth(mContext) / 3, ScreenUtil.getScreenWidth(mContext) / 3, MediaStore.Video.Thumbnails.MINI_KIND)
            Handler(Looper.getMainLooper()).post(Runnable {
                // Comparing the tag to the captured holder and the holder's item to this item
                // limits the update to rows still showing this item.
                if (view.tag == holder && holder.mItem === item && bitmap != null) {
                    val parent = Session.getInstance().rootPath
                    val thumbnails = File(parent).parent + "/DCIM/.thumbnails/"
                    val filedir = File(thumbnails)
                    // Creates the thumbnails folder used by derived paths before the bitmap is
                    // saved.
                    if (!filedir.exists()) {
                        filedir.mkdirs()
                    }
                    ImageUtil.saveBitmapToFile(bitmap, item.videoImgPath, 50)
                    holder.mMediaImg!!.setImageBitmap(bitmap)
                }
            })
        })

    }

    /**
     * Per-row views plus the item currently bound to them.
     */
    internal class ViewHolder {
        var mDuration: TextView? = null
        var mMediaImg: ImageView? = null
        var mItem: MediaFile? = null
    }
}
