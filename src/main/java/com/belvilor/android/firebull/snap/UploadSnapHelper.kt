/*
 * Publishes one recorded snap: startUpload stores the record, queues its local video and cover
 * files that still lack remote URLs, and listens on a handler for progress (133), per-file
 * completion (135) and failure (134). Once the needed URLs are known, createSnap posts the
 * record's metadata to the publish endpoint. Success deletes the draft row and local files;
 * publish failures save the record as a draft and show a toast. All state lives in the singleton's
 * fields and is cleared by stopUpload, so a later startUpload replaces whatever record was held.
 */
package com.belvilor.android.firebull.snap

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.android.volley.Request
import com.android.volley.VolleyError
import com.belvilor.android.firebull.BullApplication
import com.belvilor.android.firebull.R
import com.belvilor.android.firebull.config.PostParams
import com.belvilor.android.firebull.config.WaquAPI
import com.belvilor.android.firebull.content.ResultInfoContent
import com.belvilor.android.firebull.content.VideoRecord
import com.belvilor.android.firebull.upload.controler.UploadLiveControler
import com.belvilor.android.firebull.upload.model.UploadLiveData
import com.belvilor.android.firebull.upload.service.UploadHelper
import com.belvilor.android.framework.lib.GsonRequestWrapper
import com.belvilor.android.framework.session.Session
import com.belvilor.android.framework.store.db.DaoManager
import com.belvilor.android.framework.utils.CommonUtil
import com.belvilor.android.framework.utils.FileHelper
import com.belvilor.android.framework.utils.StringUtil
import android.support.v4.util.ArrayMap
import java.io.File

object UploadSnapHelper {

    /**
     * Remote URL returned by the video upload; when non-empty, getUploadData skips re-uploading
     * the video.
     */
    private var mVideoUrl: String? = null
    /**
     * Remote URL returned by the cover upload; when non-empty, getUploadData skips re-uploading
     * the cover.
     */
    private var mImageUrl: String? = null
    private var mVideoRecord: VideoRecord? = null
    /**
     * Bytes reported so far for the file currently uploading.
     */
    private var mCurrentProgress: Float = 0.toFloat()
    /**
     * Bytes of files already finished, added to the current file's bytes to get overall progress.
     */
    private var mUploadedProgress: Float = 0.toFloat()
    /**
     * Sum of local file lengths, used as the progress divisor; startUpload sets it only when files
     * are queued.
     */
    private var uploadTotalSize: Long = 0
    private var mOnUploadSnapListener: OnUploadSnapListener? = null


    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                133 -> {
                    // Example: total 10000 bytes, video finished at 8000, cover at 1500 gives
                    // (1500 + 8000) / 10000 * 100 = 95.
                    mCurrentProgress = msg.data.getLong("current_size").toFloat()
                    // Skips the report when the total is zero, avoiding a division by zero.
                    if (uploadTotalSize <= 0)
                        return
                    var progress = ((mCurrentProgress + mUploadedProgress) / uploadTotalSize * 100).toInt()
                    // Capped at 99, so file progress never reports 100; completion is reported
                    // through onUploadState(135) after publishing.
                    if (progress >= 100) {
                        progress = 99
                    }
                    if (mOnUploadSnapListener != null)
                        mOnUploadSnapListener?.onUploadProgress(progress)

                }
                135 -> {

                    val uploadLiveData = msg.data.getSerializable("upload_live_path") as UploadLiveData
                    // Folds the finished file's last reported bytes into the completed total
                    // before the next file starts reporting from zero.
                    mUploadedProgress += mCurrentProgress
                    // Publishing starts only once the video URL, and the cover URL when the record
                    // has a cover, are known, so it runs once after the last file.
                    if (isUploadSuccess(uploadLiveData)) {
                        mUploadedProgress = 0f
                        mCurrentProgress = 0f
                        UploadHelper.getInstance().stop()
                        createSnap()
                    }
                }
                134 -> {
                    // Resets the counters and clears all held state through stopUpload.
                    mCurrentProgress = 0f
                    mUploadedProgress = 0f
                    //上传失败
                    UploadSnapHelper.stopUpload()
                }
            }
        }
    }

    private fun createSnap() {
        object : GsonRequestWrapper<ResultInfoContent>() {
            override fun generalUrl(): String {
                return WaquAPI.getInstance().PUBLISH_VIDEO
            }

            override fun getPostParams(): ArrayMap<String, String> {
                val params = PostParams.getPostParams(WaquAPI.getInstance().PUBLISH_VIDEO)
                // With no record held, only the base parameters for the endpoint are sent.
                if (mVideoRecord == null) return params
                params.put("uid", Session.getInstance().curUserInfo.uid)
                params.put("videoUrl", mVideoUrl)
                params.put("imgUrl", mImageUrl ?: "")
                params.put("source", mVideoRecord!!.type)
                params.put("duration", mVideoRecord!!.duration.toString())
                params.put("width", mVideoRecord!!.width.toString())
                params.put("height", mVideoRecord!!.height.toString())
                params.put("type", mVideoRecord!!.type.toString())
                var videoSize = mVideoRecord!!.videoSize
                // Falls back to width and height, e.g. 720 and 1280 give "720*1280".
                if (videoSize == null) {
                    videoSize = mVideoRecord!!.width.toString() + "*" + mVideoRecord!!.height
                }
                params.put("videoSize", videoSize)
                if (StringUtil.isNotNull(mVideoRecord!!.goodId)) {
                    params.put("userGoodId", mVideoRecord!!.goodId)
                }
                if (mVideoRecord!!.md5 != null) {
                    params["md5"] = mVideoRecord!!.md5
                }
                if (mVideoRecord!!.title != null) {
                    //视频标题
                    params["title"] = mVideoRecord!!.title
                }
                if (mVideoRecord!!.postPathJs != null) {
                    params["siteUrl"] = mVideoRecord!!.postPathJs
                }

                return params
            }

            /**
             * Saves the draft first; a 403 additionally logs the user out.
             */
            override fun onAuthFailure(errCode: Int) {
                failSaveToDraft()
                if (errCode == 403)
                    BullApplication.getInstance().logout("")
            }

            override fun onError(errCode: Int, error: VolleyError) {
                failSaveToDraft()
            }

            /**
             * deleteFile runs before stopUpload because it reads mVideoRecord, which stopUpload
             * sets to null.
             */
            override fun onSuccess(response: ResultInfoContent) {
                if (response.success) {
                    CommonUtil.showToast(BullApplication.getInstance().getString(R.string.publish_success))
                    deleteFile()
                    stopUpload()
                    if (mOnUploadSnapListener != null) {
                        mOnUploadSnapListener?.onUploadState(135)
                    }
                } else if (StringUtil.isNotNull(response.msg)) {
                    failSaveToDraft(response.msg)
                } else {
                    failSaveToDraft()
                }
            }
        }.start(Request.Method.POST, ResultInfoContent::class.java)
    }

    /**
     * Removes the record's database row, the video file, and the whole directory containing the
     * cover image.
     */
    private fun deleteFile() {
        if (mVideoRecord == null) {
            return
        }
        DaoManager.getInstance().getDao(VideoRecord::class.java).delete(mVideoRecord)
        FileHelper.delete(mVideoRecord!!.path)
        val imgUrl = mVideoRecord!!.imgUrl
        deleteFileByPath(imgUrl)
    }

    /**
     * Deletes the parent directory of the given path, not only the file; nothing happens for an
     * empty path or a missing file.
     */
    private fun deleteFileByPath(path: String) {
        if (StringUtil.isNotNull(path)) {
            val file = File(path)
            if (file.exists()) {
                val parentFile = file.parentFile
                if (parentFile != null && parentFile.exists()) {
                    FileHelper.delete(parentFile.absolutePath)
                }
            }
        }

    }

    /**
     * Toasts the reason, reports 134 to the listener, keeps the record in the database with
     * insertOrReplace as a draft, then clears all held state.
     */
    private fun failSaveToDraft(reason: String) {
        CommonUtil.showToast(reason)
        if (mOnUploadSnapListener != null) {
            mOnUploadSnapListener?.onUploadState(134)
        }
        if (mVideoRecord != null) {
            DaoManager.getInstance().getDao(VideoRecord::class.java).insertOrReplace(mVideoRecord)
        }
        stopUpload()
    }

    /**
     * Same as the version above, using the generic publish-failed-to-draft text.
     */
    private fun failSaveToDraft() {
        val publishFailMsg = BullApplication.getInstance().getString(R.string.publish_fail_draft)
        failSaveToDraft(publishFailMsg)
    }

    private fun generalUploadData(path: String, type: Int): UploadLiveData {
        val uploadLiveData = UploadLiveData()
        uploadLiveData.path = path
        uploadLiveData.type = type
        return uploadLiveData
    }

    /**
     * Queues the video at pos 0 and the cover at pos 1, each only when its local path is set and
     * its remote URL is still empty; an empty list lets startUpload publish at once.
     */
    private fun getUploadData(): List<UploadLiveData> {
        val uploadLiveDatas = ArrayList<UploadLiveData>()
        if (mVideoRecord != null) {
            //视频路径  （上传到服务器）
            if (StringUtil.isNotNull(mVideoRecord!!.path) && TextUtils.isEmpty(mVideoUrl)) {
                val uploadLiveData = generalUploadData(mVideoRecord!!.path, UploadLiveData.UPLOAD_SNAP)
                uploadLiveData.pos = 0
                uploadLiveDatas.add(uploadLiveData)
            }
            //封面路径（上传到服务器）
            if (StringUtil.isNotNull(mVideoRecord!!.imgUrl) && TextUtils.isEmpty(mImageUrl)) {
                val uploadLiveData = generalUploadData(mVideoRecord!!.imgUrl, UploadLiveData.UPLOAD_OTHER)
                uploadLiveData.pos = 1
                uploadLiveDatas.add(uploadLiveData)
            }
        }
        return uploadLiveDatas
    }

    /**
     * Counts both local files whenever their paths are set, without checking whether their URLs
     * are already known.
     */
    private fun getUploadTotalSize(): Long {
        var uploadSize: Long = 0
        if (mVideoRecord != null) {
            if (StringUtil.isNotNull(mVideoRecord!!.path)) {
                val file = File(mVideoRecord!!.path)
                uploadSize += file.length()
            }

            if (mVideoRecord != null) {
                if (StringUtil.isNotNull(mVideoRecord!!.imgUrl)) {
                    val file = File(mVideoRecord!!.imgUrl)
                    uploadSize += file.length()
                }
            }
        }
        return uploadSize
    }

    /**
     * Stores the returned path as the remote URL for its type; true once the video URL, and the cover URL when the
     * record has a cover, are set.
     */
    private fun isUploadSuccess(uploadLiveData: UploadLiveData): Boolean {
        // A failed result stores nothing and never triggers publishing.
        if (!uploadLiveData.success) {
            return false
        }
        // Types other than UPLOAD_OTHER and UPLOAD_SNAP store no URL.
        if (uploadLiveData.type == UploadLiveData.UPLOAD_OTHER) {
            //封面图
            mImageUrl = uploadLiveData.path
        } else if (uploadLiveData.type == UploadLiveData.UPLOAD_SNAP) {
            mVideoUrl = uploadLiveData.path
        }
        // A record without a cover needs only the video URL.
        return mVideoRecord != null && !TextUtils.isEmpty(mVideoUrl) &&
                (!TextUtils.isEmpty(mImageUrl) || !StringUtil.isNotNull(mVideoRecord!!.imgUrl))
    }


    interface OnUploadSnapListener {
        /**
         * @param uploadState 135:成功 134:失败
         */
        fun onUploadState(uploadState: Int)

        fun onUploadProgress(per: Int)
    }

    @Synchronized
    fun getUploadSnap(): VideoRecord? {
        return mVideoRecord
    }

    @Synchronized
    fun isUploading(): Boolean {
        // True from startUpload until stopUpload, including while the publish request is running.
        return mVideoRecord != null
    }

    @Synchronized
    fun setOnUploadSnapListener(onUploadSnapListener: OnUploadSnapListener?) {
        this.mOnUploadSnapListener = onUploadSnapListener
    }

    @Synchronized
    fun startUpload(faceRecord: VideoRecord) {
        mVideoRecord = faceRecord
        val uploadData = getUploadData()


        // Nothing left to upload, so publishing starts directly without touching the upload
        // service.
        if (CommonUtil.isEmpty(uploadData)) {
            createSnap()
        } else {
            uploadTotalSize = getUploadTotalSize()
            // Stops any running upload and empties the controller's list before installing the new
            // files and this handler, then starts uploading.
            UploadHelper.getInstance().stop()
            UploadLiveControler.getInstance().clear()
            UploadLiveControler.getInstance().setList(uploadData)
            UploadLiveControler.getInstance().setHandler(mHandler)
            UploadHelper.getInstance().startUpload()
        }
    }

    @Synchronized
    fun stopUpload() {
        // Clears the URLs, record and counters so the next startUpload starts fresh, and stops the
        // upload service.
        mVideoUrl = null
        mImageUrl = null
        mVideoRecord = null
        mCurrentProgress = 0f
        mUploadedProgress = 0f
        UploadHelper.getInstance().stop()
    }
}
