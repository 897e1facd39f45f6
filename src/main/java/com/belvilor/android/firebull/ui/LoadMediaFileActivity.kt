/*
 * Lists the device's local videos in a grid and lets the user pick one. The list is loaded on a
 * background pool thread, and a tap checks the chosen file: it must exist, last from 3 s to 5 min
 * and not end in .3gp. Videos of 4K or larger get a confirm dialog. Otherwise the MediaFile is
 * returned to the caller as a result, or its MD5 is computed and the preprocess editor opens. The
 * two companion invoke operators choose between these modes. mLocalMedias is shared by the loader
 * thread and the click handler.
 */
package com.belvilor.android.firebull.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView

import com.tencent.liteav.demo.videoediter.TCVideoPreprocessActivity
import com.tencent.ugc.TXVideoInfoReader
import com.belvilor.android.firebull.R
import com.belvilor.android.firebull.components.PoolManager
import com.belvilor.android.firebull.content.MediaFile
import com.belvilor.android.firebull.snap.LocalMediaProvider
import com.belvilor.android.firebull.snap.SnapHandler
import com.belvilor.android.firebull.snap.activities.BaseVideoEditActivity
import com.belvilor.android.firebull.snap.adapters.MediaFileAdapter
import com.belvilor.android.firebull.utils.FileDownloadUtil
import com.belvilor.android.firebull.utils.UIUtils
import com.belvilor.android.framework.utils.CommonUtil
import com.belvilor.android.framework.utils.StringUtil
import kotlinx.android.synthetic.main.activity_load_media_file.*

import java.io.File

class LoadMediaFileActivity : BaseVideoEditActivity(), AdapterView.OnItemClickListener {

    /**
     * Read lazily from the launching intent; it is false when the plain Context invoke started
     * this screen, so taps go to the editor.
     */
    private val mReturnMedia: Boolean by lazy {
        intent.getBooleanExtra("returnMedia", false)
    }

    /**
     * Null until the background loader in onCreate assigns it, which onItemClick guards against;
     * cleared in onDestroy.
     */
    var mLocalMedias: MutableList<MediaFile>? = null

    private val mAdapter: MediaFileAdapter by lazy {
        MediaFileAdapter(mContext)
    }

    companion object {

        /**
         * Request code a caller matches in onActivityResult when it launches with returnMedia.
         */
        val REQUEST_LOCAL_FILE = 10000

        operator fun invoke(context: Context) {
            val intent = Intent(context, LoadMediaFileActivity::class.java)
            context.startActivity(intent)
        }

        operator fun invoke(context: Activity, returnMedia: Boolean) {
            val intent = Intent(context, LoadMediaFileActivity::class.java)
            intent.putExtra("returnMedia", returnMedia)
            context.startActivityForResult(intent, REQUEST_LOCAL_FILE)
        }
    }

    /**
     * Returns true when the file must be rejected, after showing the reason. Durations are in
     * milliseconds: 2500 fails the 3000 minimum, and 300001 exceeds 5 * 60 * 1000 = 300000.
     */
    private fun isIllegalVideoOk(file: MediaFile?): Boolean {
        if (file == null || StringUtil.isNull(file.path) || !File(file.path).exists()) {
            UIUtils.showLongMessage(videoGridView, R.string.record_local_lost)
            return true
        } else {
            val duration = file.duration
            if (duration < 3000) {
                // The placeholder is filled with 3, the 3000 ms minimum in seconds.
                CommonUtil.showToast(String.format(getString(R.string.record_min_time_tip), 3))
                return true
            }
            if (duration > 5 * 60 * 1000) {
                UIUtils.showLongMessage(videoGridView, R.string.record_select_max_time_tip)
                return true
            }

            val path = file.path
            if (path.endsWith(".3gp")) {
                UIUtils.showLongMessage(videoGridView, R.string.record_unknown_format)
                return true
            }
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_load_media_file)
        initTitleBar().setTitle(R.string.camera_media_list)
        videoGridView.adapter = mAdapter
        videoGridView.onItemClickListener = this
        // Scanning runs off the main thread, and the adapter refresh is posted back to the grid's
        // UI thread. If no videos are found, the adapter is left untouched.
        PoolManager.executeTask(object : Runnable {
            override fun run() {
                val localMediaProvider = LocalMediaProvider()
                mLocalMedias = localMediaProvider.getLocalVideos(applicationContext)
                if (!CommonUtil.isEmpty(mLocalMedias)) {
                    mAdapter.list = mLocalMedias
                    videoGridView.post(object : Runnable {
                        override fun run() {
                            mAdapter.notifyDataSetChanged()
                        }
                    })
                }
            }
        })
    }

    /**
     * Fixed page identifier handed to the base activity.
     */
    override fun getRefer(): String {
        return "p_mfv"
    }

    override fun onDestroy() {
        super.onDestroy()
        mLocalMedias?.clear()
    }

    override fun onItemClick(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
        //跳转视频剪辑
        if (CommonUtil.isEmpty(mLocalMedias) || mLocalMedias !!.size <= position) {
            UIUtils.showLongMessage(videoGridView, R.string.status_error)
            return
        }
        val localMedia = mLocalMedias!![position]
        // An entry whose path is "camera" does nothing here.
        if ("camera" == localMedia.path) return
        if (isIllegalVideoOk(localMedia)) return
        val videoFileInfo = TXVideoInfoReader.getInstance().getVideoFileInfo(localMedia.path)
        // The pixel count is compared with 3840 * 2160 = 8,294,400, so 4096x2160 qualifies.
        // Confirming opens the preprocess editor directly, even in return mode, and the steps
        // below are skipped.
        if (videoFileInfo != null && videoFileInfo.width * videoFileInfo.height >= 3840 * 2160) { // 4K or above
            val message = getString(R.string.record_high_video_tip)
            UIUtils.showYesNoDialog(mContext, message, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    TCVideoPreprocessActivity.start(mContext, localMedia.path)
                }

            })
            return
        }
        if (mReturnMedia) {
            val intent = Intent()
            // The caller reads the chosen file from the "media" extra.
            intent.putExtra("media", localMedia)
            setResult(RESULT_OK, intent)
            finish()
            return
        }
        // The MD5 is computed on the UI thread and stored on the MediaFile before the editor
        // starts.
        localMedia.md5 = FileDownloadUtil.fileMD5(File(localMedia.path))
        TCVideoPreprocessActivity.start(mContext, localMedia.path)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, such as after the editor closes.
        SnapHandler.initTempDir()
    }

}
