/*
 * Extends DownloadableVideo with favourite-list fields: favtime, seqEvent and keepDownload. The
 * Video-copying constructor turns a video into a favourite record, resolving cid and stamping
 * updateTime. The long constructor restores a record field by field, including the inherited
 * download fields downloadStatus, tryCount and scaned.
 */
package com.belvilor.android.framework.store.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;

/**
 *
 * 收藏视频表
 */
public class KeepVideo extends DownloadableVideo implements Serializable {

    public static final long serialVersionUID = -1227939717518142102L;

    @Expose
    public long favtime;    //收藏时间

    public long seqEvent;   // 记录收藏在某处，是否参与互动专用字段

    @Expose
    public int keepDownload;//用户是否收藏了下载 1代表收藏了下载 0 就是跟以前或者未收藏下载一样

    public KeepVideo() {
    }

    /**
     * Passes wid to DownloadableVideo's one-argument constructor, so any setup done there applies.
     */
    public KeepVideo(String wid) {
        super(wid);
    }

    /**
     * Unlike the HisVideo copy, msec is not copied here. favtime, seqEvent and keepDownload stay
     * zero, and the download fields remain as the parent's no-argument constructor leaves them.
     * playUrls and downloadUrlStr come from Video's getters.
     */
    public KeepVideo(Video video) {
        wid = video.wid;
        title = video.title;
        imgUrl = video.imgUrl;
        bigImgUrl = video.bigImgUrl;
        watchCount = video.watchCount;
        createTime = video.createTime;
        uploadTime = video.uploadTime;
        favCount = video.favCount;
        fileSize = video.fileSize;
        urls = video.urls;
        topic = video.topic;
        duration = video.duration;
        sourceType = video.sourceType;
        preview = video.preview;
        videoSize = video.videoSize;
        ctag = video.ctag;
        slow = video.slow;
        loop = video.loop;
        playlist = video.playlist;
        playUrls = video.getPlayUrls();
        downloadUrlStr = video.getDownloadUrlStr();
        // Falls back from the video's cid to its topicids joined with commas, then to an empty
        // string. Example: cid empty with topicids [12] gives 12, and both empty gives an empty
        // string.
        cid = TextUtils.isEmpty(video.cid) ? (CommonUtil.isEmpty(video.topicids) ? "" : StringUtil.join(video.topicids, ",")) : video.cid;
        // updateTime records when this favourite record was built.
        updateTime = System.currentTimeMillis();
        this.saved = video.saved;
        this.albumId = video.albumId;
        this.commentCount = video.commentCount;
        this.vdTags = video.vdTags;
    }

    /**
     * All parameters are primitives, so callers must turn stored nulls into values before calling.
     * downloadStatus, tryCount, scaned and keepDownload sit between playUrls and favtime. No msec
     * or localWatch is taken, and vdTags is not set.
     */
    public KeepVideo(String wid, String title, String url, String flashUrl,
                     String imgUrl, String bigImgUrl, int watchCount, String createTime,
                     String uploadTime, int favCount, long fileSize, long duration,
                     String tags, float imdbScore, int sourceType, long updateTime,
                     String preview, String download_url, String videoSize, String ctag,
                     boolean predl, boolean loop, boolean slow, float hotness, String playlist,
                     String cid, String playUrls, int downloadStatus, int tryCount,
                     int scaned, int keepDownload, long favtime, long seqEvent,String downloadUrlStr,boolean saved,String albumId,int commentCount) {
        super();
        this.wid = wid;
        this.title = title;
        this.url = url;
        this.flashUrl = flashUrl;
        this.imgUrl = imgUrl;
        this.bigImgUrl = bigImgUrl;
        this.watchCount = watchCount;
        this.createTime = createTime;
        this.uploadTime = uploadTime;
        this.favCount = favCount;
        this.fileSize = fileSize;
        this.duration = duration;
        this.tags = tags;
        this.imdbScore = imdbScore;
        this.sourceType = sourceType;
        this.updateTime = updateTime;
        this.preview = preview;
        this.download_url = download_url;
        this.videoSize = videoSize;
        this.ctag = ctag;
        this.predl = predl;
        this.loop = loop;
        this.slow = slow;
        this.hotness = hotness;
        this.playlist = playlist;
        this.cid = cid;
        this.playUrls = playUrls;
        this.downloadStatus = downloadStatus;
        this.tryCount = tryCount;
        this.scaned = scaned;
        this.keepDownload = keepDownload;
        this.favtime = favtime;
        this.seqEvent = seqEvent;
        this.downloadUrlStr = downloadUrlStr;
        this.saved = saved;
        this.albumId = albumId;
        this.commentCount = commentCount;
    }

}
