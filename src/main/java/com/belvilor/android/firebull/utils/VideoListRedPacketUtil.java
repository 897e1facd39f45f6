/*
 * Process-wide record of whether a list video is playing. Each change goes to one registered
 * listener when the video-list ad exists and has reward enabled.
 */
package com.belvilor.android.firebull.utils;

public class VideoListRedPacketUtil {

    public static VideoListRedPacketUtil mVideoListRedPacketUtil;

    /**
     * 视频是否播放中
     */
    public boolean mIsStart;

    public VideoIsPlaying mIsPlaying;

    public static VideoListRedPacketUtil getInstance() {
        if (mVideoListRedPacketUtil == null){
            mVideoListRedPacketUtil = new VideoListRedPacketUtil();
        }

        return mVideoListRedPacketUtil;
    }

    public synchronized void setIsStart(boolean start) {
        // A call with the value already held returns at once, so the listener only hears real
        // changes.
        if (mIsStart == start){
            return;
        }

        mIsStart = start;
        // mIsStart changes even when no listener is told, so repeating the same value later will
        // not notify it.
        if (AppAdUtil.getInstance().getVideoListAd() != null && AppAdUtil.getInstance().getVideoListAd().enableReward && mIsPlaying != null){
            mIsPlaying.videoIsPlaying(start);
        }
    }

    public void setVideoIsPlayingListener(VideoIsPlaying isPlaying) {
        mIsPlaying = isPlaying;
    }

    public interface VideoIsPlaying{
        void videoIsPlaying(boolean isPlaying);
    }
}
