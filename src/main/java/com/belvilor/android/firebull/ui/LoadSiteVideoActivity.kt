/*
 * Lets the user paste or type a link to a video page, resolves it to a direct video file,
 * downloads that file and opens an external preview screen with it. A tapped "next" action or a
 * confirmed clipboard prompt leads to parserSiteVideoUrl, which runs VideoSiteParser on a pool
 * thread and hands it mHandler. The parser and FileDownloadUtil report back only through MHandler
 * messages, which drive the dialog, downloadSiteVideo and gotoSnapCrop on the main thread.
 * mProDialog, mVideoPath, mOriginDownloadUrl and isDouyinWMParsed are shared state across those
 * steps.
 */
package com.belvilor.android.firebull.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import com.android.volley.VolleyError
import com.belvilor.android.firebull.R
import com.belvilor.android.firebull.components.PoolManager
import com.belvilor.android.firebull.components.WeakHandler
import com.belvilor.android.firebull.config.ParamBuilder
import com.belvilor.android.firebull.config.WaquAPI
import com.belvilor.android.firebull.content.VideoSiteContent
import com.belvilor.android.firebull.task.SyncParserScriptTask
import com.belvilor.android.firebull.task.parser.VideoSiteParser
import com.belvilor.android.firebull.ui.abs.BaseTitleBarActivity
import com.belvilor.android.firebull.ui.dialog.CommonProgressDialog
import com.belvilor.android.firebull.utils.FileDownloadUtil
import com.belvilor.android.firebull.utils.ShortcutsUtil
import com.belvilor.android.firebull.utils.UIUtils
import com.belvilor.android.framework.lib.GsonRequestWrapper
import com.belvilor.android.framework.utils.CommonUtil
import com.belvilor.android.framework.utils.FileHelper
import com.belvilor.android.framework.utils.NetworkUtil
import com.belvilor.android.framework.utils.StringUtil
import kotlinx.android.synthetic.main.activity_load_site_video.*
import java.io.File
import java.lang.ref.WeakReference

/**
 * 从第三方App输入链接上传视频
 */
class LoadSiteVideoActivity : BaseTitleBarActivity(), View.OnClickListener {

    companion object {
        /**
         * The operator form lets callers write LoadSiteVideoActivity(context) to start this
         * screen.
         */
        operator fun invoke(context: Context) {
            val intent = Intent(context, LoadSiteVideoActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Read only through mSiteVideoUrl in the pool task, which parserSiteVideoUrl starts after
     * assigning it.
     */
    private lateinit var mSiteVideoUrl: String
    /**
     * Assigned just before a download starts, so message 2 checks the file that the current
     * download is writing.
     */
    private lateinit var mVideoPath: String
    private lateinit var mHandler: MHandler
    private var mOriginDownloadUrl: String? = null
    /**
     * True only while the rewritten no-watermark URL is being downloaded, so a failure can retry
     * with mOriginDownloadUrl.
     */
    private var isDouyinWMParsed = false    //已解析抖音水印视频

    private var mProDialog: CommonProgressDialog? = null

    /**
     * Holds the activity weakly, so queued parser or download messages do not keep a finished
     * screen alive.
     */
    private class MHandler(owner: LoadSiteVideoActivity) : WeakHandler<LoadSiteVideoActivity>(owner) {
        override fun handleMessage(msg: Message) {
            // Once the owner is gone or finishing, every pending message is dropped instead of
            // touching dead views.
            val owner = owner ?: run {
                removeCallbacksAndMessages(null)
                return
            }

            if (owner.isFinishing) {
                removeCallbacksAndMessages(null)
                return
            }

            when (msg.what) {
                // Parse failure: along with the error message, the parser scripts are synced again
                // so a later attempt may succeed.
                10000 -> {
                    owner.hidProDialog()
                    //解析出错 尝试更新脚本
                    SyncParserScriptTask().syncParser()
                    UIUtils.showShortMessage(owner.siteVideoEt, R.string.parse_site_parse_fail)
                }
                10002 -> {
                    if (msg.obj != null) {
                        val downLoadUrl = msg.obj.toString()
                        owner.downLoadSiteVideo(downLoadUrl)
                    }
                }
                10001 -> {
                    owner.hidProDialog()
                    UIUtils.showShortMessage(owner.siteVideoEt, R.string.parse_site_parse_fail_un_support)
                }
                2 -> {
                    owner.hidProDialog()
                    // Download finished; the preview opens only if the expected file really exists
                    // on disk.
                    owner.mVideoPath.run {
                        if (StringUtil.isNotNull(this) && File(owner.mVideoPath).exists()) {
                            owner.gotoSnapCrop(this)
                        } else {
                            UIUtils.showShortMessage(owner.siteVideoEt, R.string.parse_site_download_fail)
                        }
                    }
                }
                1 -> {
                    owner.showDownloadProgress(msg.arg1)
                }
                // Example: the first failure of a rewritten "/play/" URL retries the original
                // "/playwm/" URL, and downloadSiteVideo clears the flag; a second failure then
                // reaches the else branch.
                3 -> if (owner.isDouyinWMParsed) {//下载失败，尝试下载水印视频
                    owner.downLoadSiteVideo(owner.mOriginDownloadUrl!!)
                } else {
                    owner.hidProDialog()
                    UIUtils.showShortMessage(owner.siteVideoEt, R.string.parse_site_download_fail)
                }
            }
        }
    }

    /**
     * 联网获取远程支持的网站
     */
    private class LoadSupportSiteData(owner: LoadSiteVideoActivity) : GsonRequestWrapper<VideoSiteContent>() {
        /**
         * Kept weak so a late network reply cannot hold the activity.
         */
        var mOwner: WeakReference<LoadSiteVideoActivity>? = null

        init {
            this.mOwner = WeakReference(owner)
        }

        override fun generalUrl(): String {
            // The request URL comes from the common parameter list plus the supported-site
            // endpoint.
            return WaquAPI.getInstance().parseGetUrl(ParamBuilder().paramList, WaquAPI.getInstance().VIDEO_SUPPORT_SITE)
        }

        override fun onError(status: Int, error: VolleyError) {

        }

        override fun onSuccess(content: VideoSiteContent?) {
            // Each guard returns silently: null body, unsuccessful reply, empty list, or an owner
            // that is gone or finishing.
            content ?: return
            if (!content.success) return
            if (mOwner == null) return
            if (CommonUtil.isEmpty(content.dataList)) return
            val owner = mOwner?.get() ?: return
            if (owner.isFinishing) return
        }

        override fun onAuthFailure(status: Int) {

        }
    }

    private fun checkSupportSite() {
        // Without a connection, the user sees a toast and no request is sent.
        if (!NetworkUtil.isConnected(this)) {
            CommonUtil.showToast(getString(R.string.no_net_error))
            return
        }
        // 联网获取服务器支持的网站
        val task = LoadSupportSiteData(this)
        task.start(VideoSiteContent::class.java)
    }

    private fun downLoadSiteVideo(originDownloadUrl: String) {
        // A null or blank URL from the parser is handled like a parse failure.
        if (StringUtil.isNull(originDownloadUrl)) {
            hidProDialog()
            UIUtils.showShortMessage(siteVideoEt, R.string.parse_site_parse_fail)
            return
        }
        //一些原链为抖音视频的特殊处理
        mOriginDownloadUrl = originDownloadUrl
        var downloadUrl = originDownloadUrl
        // Only URLs on these two hosts toggle the watermark flag; any other URL clears it.
        if (downloadUrl.contains(".snssdk.com/") || downloadUrl.contains(".amemv.com/")) {
            // A second call with the flag set is the fallback retry, so the original URL is
            // downloaded unchanged.
            if (isDouyinWMParsed) {
                isDouyinWMParsed = false
            } else {
                isDouyinWMParsed = true
                //下载解析无水印视频
                downloadUrl = downloadUrl.replace("/playwm/", "/play/")
            }
        } else {
            isDouyinWMParsed = false
        }
        // The file name is the MD5 of the URL actually downloaded, so the rewritten and original
        // URLs are cached as different files.
        val videoPath = FileHelper.getUploadVideoDir() + CommonUtil.getMd5String(downloadUrl) + ".mp4"
        val downFilePath = videoPath
        // A file cached from an earlier download skips the network and goes straight to the
        // preview.
        if (File(downFilePath).exists()) {//存在直接编辑
            hidProDialog()
            gotoSnapCrop(downFilePath)
            return
        }
        mVideoPath = downFilePath
        // Nudges the dialog from 1 at parse start to 2 so that it shows the download has begun.
        showDownloadProgress(2)
        UIUtils.showLongMessage(siteVideoEt, R.string.parse_site_success_start_download)
        val fileDownload = FileDownloadUtil()
        // Progress, completion and failure arrive on mHandler as messages 1, 2 and 3.
        fileDownload.download(downloadUrl, videoPath, mHandler, "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_load_site_video)
        initTitleBar(1).setTitle(R.string.input_link).setActionText(R.string.app_next).setWhiteStyle()
        baseTitleBar.mTextAction.setOnClickListener(this)
        mHandler = MHandler(this)
        // Scripts are synced before the user can start a parse.
        SyncParserScriptTask().syncParser()
        checkSupportSite()
    }

    override fun onResume() {
        super.onResume()
        // Each time the screen resumes, it reads the clipboard after a short delay and offers to
        // parse any link it finds.
        siteVideoEt.postDelayed(
            {
                checkClipboard()
            },
            200
        )
    }

    override fun getRefer(): String {
        return "p_parser"
    }

    override fun onClick(v: View?) {
        when (v) {
            baseTitleBar.mTextAction -> {
                var siteVideoUrl: String = siteVideoEt.text?.toString()?.trim() ?: ""
                // Input without "http" anywhere is rejected before any parsing.
                if (StringUtil.isNull(siteVideoUrl) || !siteVideoUrl.contains("http")) {
                    //输入的链接为空 给出提示语
                    UIUtils.showShortMessage(siteVideoEt, R.string.parse_site_err_url_tip)
                    return
                }
                if (!siteVideoUrl.startsWith("http")) {
                    //只解析http链接
                    siteVideoUrl = siteVideoUrl.substring(siteVideoUrl.indexOf("http"), siteVideoUrl.length)
                }
                //开始解析
                parserSiteVideoUrl(siteVideoUrl)
            }
        }
    }

    private fun hidProDialog() {
        mProDialog?.disMisDialog()
    }

    private fun parserSiteVideoUrl(siteVideoUrl: String) {
        if (StringUtil.isNull(siteVideoUrl)) return
        isDouyinWMParsed = false
        mSiteVideoUrl = siteVideoUrl
        if (mProDialog == null) {
            mProDialog = CommonProgressDialog(this)
        }

        // While the dialog is showing, a second request is ignored, so parses never overlap.
        if (mProDialog!!.isShowing) return
        mProDialog!!.setTitle(getString(R.string.parse_site_parseing))
        mProDialog!!.showDialog()
        showDownloadProgress(1)
        // Parsing runs off the main thread; its results come back only through mHandler.
        PoolManager.executeTask(Runnable {
            val videoSiteParser = VideoSiteParser(mHandler)
            videoSiteParser.getVideoDownLoadUrl(mSiteVideoUrl)
        })
    }

    private fun gotoSnapCrop(videoPath: String) {
        val intent = Intent()
        // Opens the preview through an implicit action, passing the file path and a "site" source
        // tag, then closes this screen.
        intent.action = "com.belvilor.liteav.demo.videopreview"
        intent.putExtra("path", videoPath)
        intent.putExtra("video_source", "site")
        startActivity(intent)
        finish()
    }

    private fun showDownloadProgress(value: Int) {
        if (isFinishing) return
        // Values above 100 are clamped, so the dialog never gets more than 100.
        val progress = if (value > 100) 100 else value
        mProDialog?.setProgress(progress)
    }

    private fun checkClipboard() {
        var str = ShortcutsUtil.getFromClipboard()
        if (StringUtil.isNotNull(str)) {
            if (str.contains("http")) {
                // Splits on single spaces; when several tokens start with "http", the last one
                // wins.
                val sArray = str.split(" ")
                for (s in sArray) {
                    if (s.startsWith("http")) {
                        str = s
                    }
                }
                if (!str.startsWith("http")) {
                    //只解析http链接
                    str = str.substring(str.indexOf("http"), str.length)
                }
                siteVideoEt.setText(str)
                showTipDialog(str)
            }
        }
    }

    private fun showTipDialog(s: String) {
        val msg = getString(R.string.parse_site_entry_tip)
        // Parsing starts only after the user confirms the prompt, and it uses the text taken from
        // the clipboard.
        UIUtils.showYesNoDialog(mContext, msg, View.OnClickListener {
            parserSiteVideoUrl(s)
        })

    }
}
