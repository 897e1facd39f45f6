/*
 * Extends Video with history fields: favtime, maxWatchDuration and localWatch. The Video-copying
 * constructor snapshots a video into a history record, resolving cid and stamping updateTime. The
 * long constructor rebuilds a record field by field from stored values. getLocalWatch ignores the
 * stored localWatch and asks FileHelper whether the video for wid is downloaded, so a value set
 * through setLocalWatch is not what the getter reports.
 */
package com.belvilor.android.framework.store.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;

/**
 *  历史视频表
 */
public class HisVideo extends Video implements Serializable {

	public static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public long favtime;

	public long maxWatchDuration;

	public int localWatch;

    /**
     * Returns 1 when FileHelper.downloadVideo(wid) is true, else 0, recomputed on each call.
     */
    public int getLocalWatch() {
        return FileHelper.downloadVideo(wid) ? 1 : 0;
    }

    public void setLocalWatch(int localWatch) {
        this.localWatch = localWatch;
    }

    public HisVideo() {
    }

	public HisVideo(String wid) {
		this.wid = wid;
	}

    /**
     * Leaves url, flashUrl, tags, imdbScore, download_url, predl and hotness at their defaults,
     * along with favtime and maxWatchDuration. playUrls and downloadUrlStr come from Video's
     * getters rather than its fields.
     */
    public HisVideo(Video video) {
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
      msec = video.msec;
      playUrls = video.getPlayUrls();
      downloadUrlStr = video.getDownloadUrlStr();
      // Uses the video's cid if non-empty, otherwise its topicids joined with commas, otherwise an
      // empty string. Example: cid empty and topicids [3, 7] gives 3,7.
      cid = TextUtils.isEmpty(video.cid) ? (CommonUtil.isEmpty(video.topicids) ? "" : StringUtil.join(video.topicids, ",")) : video.cid;
      // updateTime records when this snapshot was made, not a time taken from the source video.
      updateTime = System.currentTimeMillis();
      this.saved = video.saved;
      this.albumId = video.albumId;
      this.commentCount = video.commentCount;
      this.vdTags = video.vdTags;
   }

	/**
	 * localWatch, maxWatchDuration and favtime are primitive fields here, so passing null for
	 * those boxed arguments throws NullPointerException on unboxing. vdTags is not set by this
	 * constructor.
	 */
	public HisVideo(String wid, String title, String url, String flashUrl, String imgUrl,
					String bigImgUrl, Integer watchCount, String createTime, String uploadTime,
					Integer favCount, Long fileSize, Long duration, String tags, Float imdbScore,
					Integer sourceType, Long updateTime, String preview, String download_url,
					String videoSize, String ctag, Boolean predl, Boolean loop, Boolean slow,
					Float hotness, String playlist, String cid, String playUrls, Integer localWatch,
					Long msec, Long maxWatchDuration, Long favtime,String downloadUrlStr,boolean saved,String albumId,int commentCount) {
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
		this.localWatch = localWatch;
		this.msec = msec;
		this.maxWatchDuration = maxWatchDuration;
		this.favtime = favtime;
		this.downloadUrlStr = downloadUrlStr;
        this.saved = saved;
        this.albumId = albumId;
        this.commentCount = commentCount;
	}

}
