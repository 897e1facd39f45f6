/*
 * Lets the user choose a time range of one video with a slider, previews that range in a looping
 * player, then compiles it to a new file and opens the publish screen. onCreate reads the
 * MediaFile, measures it through initVideoPlayerAspect, may build a 1.2-scaled timeline, and
 * preparedVideo binds one timeline to the thumbnail strip, the player and the slider limits. Each
 * slider callback re-applies the trim to the player, seeks it, and sets mHasAction. The action
 * button runs gotoPublish, then grabFirstFrameCover on a pool thread, and the notify callbacks
 * update or close the progress dialog and build the VideoRecord.
 */
package com.belvilor.android.firebull.snap

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.belvilor.android.firebull.R
import com.belvilor.android.firebull.components.PoolManager
import com.belvilor.android.firebull.content.MediaFile
import com.belvilor.android.firebull.content.VideoClip
import com.belvilor.android.firebull.content.VideoRecord
import com.belvilor.android.firebull.snap.activities.BaseVideoEditActivity
import com.belvilor.android.firebull.snap.weiget.SnapSliderView
import com.belvilor.android.firebull.snap.weiget.VideoThumbView
import com.belvilor.android.firebull.snap.weiget.WaquPlayView
import com.belvilor.android.firebull.ui.dialog.CommonProgressDialog
import com.belvilor.android.firebull.ui.dialog.MProgressDialog
import com.belvilor.android.firebull.utils.UIUtils
import com.belvilor.android.framework.utils.PrefsUtil
import com.belvilor.android.framework.utils.StringUtil
import com.belvilor.wqedit.WaquEditTimeline
import com.belvilor.wqedit.WaquEditWrapper
import kotlinx.android.synthetic.main.activity_video_crop.*
import java.io.File
import java.io.Serializable

class VideoCropActivity : BaseVideoEditActivity(), View.OnClickListener, SnapSliderView.OnSnapSliderMoveListener, VideoThumbView.OnThumbLoadListener, WaquPlayView.OnCompileListener {

    private lateinit var mMediaFile:MediaFile
    private lateinit var mVideoRecord:VideoRecord
    private var mTimeLine: WaquEditTimeline? = null

    /*视频原始的宽高乘积*/
    private var mInitOriginWH = 0

    /**
     * Set by every slider callback; once true, back asks for confirmation before finishing.
     */
    private var mHasAction = false
    /**
     * Loaded in preparedVideo, so the slider callbacks that format it must not run before onCreate
     * has finished.
     */
    private lateinit var clipDurationRes:String
    /**
     * Created on the first thumbnail load and reused for later loads.
     */
    private var mLoadThumbDialog:ProgressDialog? = null
    /**
     * Created once in gotoPublish with a 0 to 100 range, then reused for later compiles.
     */
    private var mCompileDialog:CommonProgressDialog? = null
    override fun getRefer(): String {
        return "vcrop"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleBar(false,true)
                .setTitleBarBgResource(R.color.transparent)
                .setActionText(R.string.app_next).mTextAction.setBackgroundResource(R.drawable.bg_corner_trans_40_white_5)
        baseTitleBar.mImageLogo.setOnClickListener(this)
        baseTitleBar.mTextAction.setOnClickListener(this)
        baseTitleBar.mImageLogo.setImageResource(R.mipmap.ic_title_back_oval)
        fullScreenWithText()
        setContentView(R.layout.activity_video_crop)
        // The cast throws if the "media" extra is missing, and setContentView has already run, so
        // the synthetic views below are available.
        mMediaFile = intent.getSerializableExtra("media") as MediaFile

        // Must run before the check below, because it fills mInitOriginWH and the media width and
        // height. For example, a 1920x1080 source gives 2073600, which passes the 1280*720 =
        // 921600 threshold.
        val initVideoPlayerAspect = initVideoPlayerAspect()
        //需要裁掉水印或高分辨率的竖屏网络视频按照1.2做scale
        if(mMediaFile.logoCrop||mInitOriginWH>=1280*720) {
            // An aspect below 0.75 is narrower than 3:4. For example, 720x1280 gives 0.5625 and
            // gets scaled.
            if (mMediaFile.type == "site" && initVideoPlayerAspect<0.75) {
                // Once set, this timeline is kept, because preparedVideo only builds its own when
                // mTimeLine is null.
                mTimeLine = WaquEditTimeline.createTimelineByFileList(arrayOf(mMediaFile.path),5,mMediaFile.width)
                val clipByIndex = mTimeLine?.getClipByIndex(0, 0, 0)
                clipByIndex?.setScale(1.2f,1.2f)
            }
        }
        preparedVideo(initVideoPlayerAspect)
    }

    /**
     * Probes the file through VideoClipHelper and writes its width and height back into
     * mMediaFile. The probed duration is used only when none was given. It returns width/height,
     * or 0.75 when the height is 0. Since 0.75 is not below 0.75, that case skips both the scaling
     * and aspect mode 0.
     */
    private fun initVideoPlayerAspect():Float{
        val videoClip = VideoClip()
        videoClip.path = mMediaFile.path
        VideoClipHelper.initVideoClipAspect(videoClip)
        mMediaFile.width = videoClip.width
        mMediaFile.height = videoClip.height
        mInitOriginWH = videoClip.originWidth*videoClip.originHeight
        if(mMediaFile.duration==0L){
            mMediaFile.duration = videoClip.duration
        }
        var aspect = 0.75f
        if(mMediaFile.height!=0)
            aspect = mMediaFile.width.toFloat()/mMediaFile.height
        return aspect
    }
    private fun preparedVideo(aspect:Float){
        if(mTimeLine==null) {
            // Covers the whole file: start 0 and end -1L.
            mTimeLine = WaquEditTimeline.createTimeline(mMediaFile.path, 0, -1L)
        }
        videoThumb.setTimeLine(mTimeLine)
        videoThumb.setOnThumbLoadListener(this)
        // The longest selectable range in seconds, 60 when the preference is unset; it is passed
        // in milliseconds, so 60 becomes 60000.
        val CAMERA_RECORD_MAX_SECOND = PrefsUtil.getCommonIntPrefs("sp_flag_record_second",60)

        snapSlider.setVideoDuration(CAMERA_RECORD_MAX_SECOND*1000L,mMediaFile.duration)
        clipDurationRes = getString(R.string.record_crop_select)
        clipDuration.text = String.format(clipDurationRes,StringUtil.generateTime(snapSlider.duration))
        videoPlayer.setLooper(true)
        videoPlayer.isAllowClickPlay(true)
        videoPlayer.setPlayInfo(mTimeLine)
        // Starts the preview trimmed to the slider's initial range.
        videoPlayer.setTrimInfo(snapSlider.startTime,snapSlider.endTime)
        videoPlayer.setOnCompileListener(this)
        snapSlider.setOnSnapSliderMoveListener(this)

        // Narrow videos switch the player to aspect mode 0; wider ones keep the player's own mode.
        if (aspect<0.75)
            videoPlayer.setAspectMode(0)
    }

    override fun onResume() {
        super.onResume()
        // playAndPause toggles, so this only starts playback when it is stopped.
        if(videoPlayer!=null&&!videoPlayer.isPlaying) videoPlayer.playAndPause()
    }

    override fun onPause() {
        super.onPause()
        videoPlayer?.onPause()
    }

    override fun onRestart() {
        super.onRestart()
        videoPlayer?.onRestart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The temp dir is reset on a pool thread so destroying the activity does not wait on file
        // work.
        PoolManager.executeTask(Runnable {
            SnapHandler.initTempDir()
        })
        videoPlayer?.onDestroy()
        // For "site" media, the file at the media path is deleted when the screen closes.
        if("site".equals(mMediaFile.type)){
            File(mMediaFile.path).delete()
        }
    }

    override fun onBackPressed() {
        // Only asks for confirmation after the range has been touched; otherwise back closes
        // normally.
        if(mHasAction){
            val showTip = getString(R.string.record_gave_up_action)
            UIUtils.showYesNoDialog(mContext,showTip, View.OnClickListener {
                finish()
            })
        }else {
            super.onBackPressed()
        }
    }
    /**
     * Pauses, re-trims to the new range and seeks to its start, so the preview shows the new first
     * frame.
     */
    override fun onLeftSliderMove(distance: Float) {
        mHasAction = true
        clipDuration.text = String.format(clipDurationRes,StringUtil.generateTime(snapSlider.duration))
        if(videoPlayer!=null&&videoPlayer.waquTimeline!=null){
            if(videoPlayer.isPlaying) videoPlayer.playAndPause()
//            将视频起点裁剪到滑块位置,重置视频长度为（滑块结束-滑块左边）
            videoPlayer.setTrimInfo(snapSlider.startTime,snapSlider.endTime)
//            跳转视频到滑块位置
            videoPlayer.seekTo(snapSlider.startTime)
        }
    }

    /**
     * Direction 1 seeks to the range start and any other value seeks to its end. Unlike the edge
     * callbacks, this one does not check waquTimeline.
     */
    override fun onMiddleSliderMove(direction:Int,distance: Float) {
        mHasAction = true
        clipDuration.text = String.format(clipDurationRes,StringUtil.generateTime(snapSlider.duration))
        if(videoPlayer!=null){
            if(videoPlayer.isPlaying) videoPlayer.playAndPause()
//            将视频起点裁剪到滑块位置,重置视频长度为（滑块结束-滑块左边）
            videoPlayer.setTrimInfo(snapSlider.startTime,snapSlider.endTime)
//            跳转视频到滑块位置
            val seekPosition = if(direction==1) snapSlider.startTime else snapSlider.endTime
            videoPlayer.seekTo(seekPosition)
        }
    }

    /**
     * Same as the left edge, but seeks to the range end so the user sees the new last frame.
     */
    override fun onRightSliderMove(distance: Float) {
        mHasAction = true
        clipDuration.text = String.format(clipDurationRes,StringUtil.generateTime(snapSlider.duration))
        if(videoPlayer!=null&&videoPlayer.waquTimeline!=null){
            if(videoPlayer.isPlaying) videoPlayer.playAndPause()
//            将视频起点裁剪到滑块位置,重置视频长度为（滑块结束-滑块左边）
            videoPlayer.setTrimInfo(snapSlider.startTime,snapSlider.endTime)
//            跳转视频到滑块位置
            videoPlayer.seekTo(snapSlider.endTime)
        }
    }

    /**
     * The first call creates the dialog through MProgressDialog; later calls show the one already
     * made.
     */
    override fun onThumbLoadStart() {
        if(mLoadThumbDialog==null) {
            mLoadThumbDialog = MProgressDialog.dialog(this, R.string.record_thumb_loading)
            mLoadThumbDialog?.setCancelable(true)
        }else {
            mLoadThumbDialog?.show()
        }
    }

    override fun onThumbLoadFinish() {
        // The load can finish after the activity is closing, so the dialog and player are left
        // alone then.
        if(isFinishing) return
        mLoadThumbDialog?.dismiss()
        videoPlayer.seekToPlay(0.toLong())
    }

    override fun onClick(v: View?) {
        // Matches by view identity against the title bar's back image and action text.
        when(v){
            baseTitleBar.mImageLogo -> onBackPressed()
            baseTitleBar.mTextAction -> {
                //                执行合成，并且跳转到下一页
                gotoPublish()
            }
        }
    }
    /*封面文件*/
    private lateinit var mCropImgPath:String
    /*待发布的视频文件*/
    private lateinit var mCropVideoPath:String

    /**
     * Needs the player's timeline. Without it, only a failure message is shown and nothing is
     * compiled.
     */
    private fun gotoPublish() {
        if(videoPlayer!=null&&videoPlayer.waquTimeline!=null) {
            if(mCompileDialog==null) {
                mCompileDialog = CommonProgressDialog(this)
                mCompileDialog?.setMax(100)
                mCompileDialog?.setProgress(0)
            }
            mCompileDialog?.showDialog()
            // One timestamp names both the cover and the video, so the two outputs share a key.
            val currentTime = System.currentTimeMillis()
            mCropImgPath = SnapHandler.generalSnapImgUrl(currentTime.toString())
            mCropVideoPath = SnapHandler.generalSnapVideoUrl(currentTime.toString())
            grabFirstFrameCover()
        }else{
            UIUtils.showLongMessage(baseTitleBar,R.string.status_compile_fail_try_again)
        }
    }

    private fun grabFirstFrameCover(){
        PoolManager.executeTask(Runnable {
            // Rechecked on the worker because the activity may close before the task runs.
            if(!isFinishing&&videoPlayer!=null&&videoPlayer.waquTimeline!=null) {
                WaquEditWrapper.getInstance()
                        .grabberImageFromTimeline(videoPlayer.waquTimeline, 0, 1, 1, mCropImgPath)
                val isSoftCompile = !SnapHandler.hardwareAble()
                // Compiles only the slider's start to end range. It passes 1 when SnapHandler
                // reports no hardware support and 0 otherwise. A false result reports failure from
                // here; success is left to notifyCompileFinished.
                val result = WaquEditWrapper.getInstance().compile(videoPlayer.waquTimeline, mCropVideoPath, snapSlider.startTime, snapSlider.endTime,  if(isSoftCompile) 1 else 0,  0 )
                if(!result) notifyCompileFailed()
            }else {
                notifyCompileFailed()
            }
        })
    }

    override fun notifyCompileProgress(progress: Int) {
        // Ignored once the activity is finishing.
        if(mCompileDialog!=null&&!isFinishing) mCompileDialog?.setProgress(progress)
    }

    override fun notifyCompileFinished() {
        dismissCompileDialog(true)
    }

    override fun notifyCompileFailed() {
        dismissCompileDialog(false)
    }

    /**
     * Always closes the dialog. On success it fills a VideoRecord from the media and the slider
     * range and opens the publish screen; otherwise it shows a retry message.
     */
    private fun dismissCompileDialog(compileSuccess:Boolean){
        if(mCompileDialog!=null) mCompileDialog?.disMisDialog()
        if(compileSuccess){
            mVideoRecord = VideoRecord()
            // A null media type is recorded as "local".
            mVideoRecord.type = mMediaFile.type?:"local"
            mVideoRecord.path = mCropVideoPath
            mVideoRecord.imgUrl = mCropImgPath
            mVideoRecord.width = mMediaFile.width
            mVideoRecord.height = mMediaFile.height
            mVideoRecord.duration = snapSlider.duration
            mVideoRecord.draftPath = SnapHandler.SNAP_PATH
            // The shooting time is the selected duration, not the source length.
            mVideoRecord.shootingTime = mVideoRecord.duration

            mVideoRecord.postPathJs = mMediaFile.sourcePath
            // Formatted as width*height, for example "720*1280".
            mVideoRecord.videoSize = "${mMediaFile.width}*${mMediaFile.height}"

            PublishMediaActivity.invoke(this,mVideoRecord)
        }else {
            UIUtils.showLongMessage(baseTitleBar,R.string.status_compile_fail_try_again)
        }
    }
    companion object {

        /**
         * Puts the MediaFile under the "media" key that onCreate reads back and casts.
         */
        fun invoke(context:Context, media: MediaFile){
            val intent = Intent(context,VideoCropActivity::class.java)
            intent.putExtra("media",media as Serializable)
            context.startActivity(intent)
        }
    }


}
