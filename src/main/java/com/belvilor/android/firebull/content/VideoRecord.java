/*
 * Models a video draft record on top of BaseMedia. Music, topics and poster paths each exist
 * twice, as an object field and as a JSON string. Each pair converts in one direction only:
 * getMusic, getTopics and getPosterPaths parse the strings (musicJson, topicJson, postPathJs),
 * while getMusicJson, getTopicJson and getPosterPathJson serialize the object fields (music,
 * topics, posterPaths). Setting one side does not update the other.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.store.model.Music;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoRecord extends BaseMedia {

	public String uid;
	public String wid;
	public String draftPath; //作品草稿路径
	public String musicJson;
	public Music music;
	public String imgUrl;
	public String videoSize;
	public long modifyTime;
	public String coverText;
	/**
	 * JSON source that getTopics parses; the topics field is not read from it.
	 */
	public String topicJson;
	/**
	 * JSON source that getPosterPaths parses, separate from posterPaths.
	 */
	public String postPathJs;
	public String userGoodTitle;
	public String goodId;

    public VideoRecord() {

    }
	public long selectTime;
	public List<Topic> topics;
	/**
	 * Read by getPosterPathJson only; getPosterPaths parses postPathJs instead.
	 */
	public List<String> posterPaths;
	/**
	 * Parses only musicJson and ignores the music field; returns null when StringUtil.isNotNull
	 * rejects musicJson.
	 */
	public Music getMusic(){
		if(StringUtil.isNotNull(musicJson)){
			return JsonUtil.fromJson(musicJson,Music.class);
		}
		return null;
	}
    /**
     * Serializes the music field, not musicJson, and returns an empty string rather than null when
     * music is null.
     */
    public String getMusicJson(){
		if(music != null){
			return JsonUtil.toJson(music);
		}
		return "";
	}

    /**
     * Returns an empty string when CommonUtil.isEmpty reports posterPaths as empty.
     */
    public String getPosterPathJson(){
        if(!CommonUtil.isEmpty(posterPaths)){
            return JsonUtil.toJson(posterPaths);
        }
        return "";
    }

	/**
	 * Starts from an empty ArrayList, so callers get a non-null list when postPathJs is absent;
	 * otherwise it returns whatever JsonUtil.fromJsonToList gives.
	 */
	public List<String>getPosterPaths(){
		List<String> list = new ArrayList<>();
		if(StringUtil.isNotNull(postPathJs)){
			list = JsonUtil.fromJsonToList(postPathJs, new TypeToken<List<String>>(){}.getType());
		}
		return list;
	}

	/**
	 * Serializes the topics field, or returns an empty string when CommonUtil.isEmpty reports it
	 * empty.
	 */
	public String getTopicJson(){
		if(!CommonUtil.isEmpty(topics)){
			return JsonUtil.toJson(topics);
		}
		return "";
	}

    /**
     * Parses topicJson with a TypeToken so the elements come back as Topic; it returns an empty
     * list when topicJson is absent.
     */
    public List<Topic>getTopics(){
        List<Topic> list = new ArrayList<>();
        if(StringUtil.isNotNull(topicJson)){
            list = JsonUtil.fromJsonToList(topicJson, new TypeToken<List<Topic>>(){}.getType());
        }
        return list;
    }

    /**
     * Takes draftPath first and stores time into shootingTime. title, duration, type, path, width,
     * height and md5 are inherited fields. music, topics and posterPaths stay unset; the getters
     * derive them from the JSON strings passed in.
     */
    public VideoRecord(String draftPath,String uid, String wid, String title, String imgUrl, long duration, String videoSize,
					   String type, String musicJson, String path, long time , String coverText, String topicJson, int width,
					   int height,long modifyTime,long selectTime,String postPathJs, String md5, String goodId, String userGoodTitle){
		super();
		this.uid = uid;
		this.wid = wid;
		this.title = title;
		this.imgUrl = imgUrl;
		this.duration = duration;
		this.videoSize = videoSize;
		this.type = type;
		this.musicJson = musicJson;
        this.path = path;
		this.shootingTime = time;
		this.draftPath = draftPath;
		this.coverText = coverText;
		this.topicJson = topicJson;
		this.width = width;
		this.height = height;
		this.modifyTime = modifyTime;
		this.selectTime = selectTime;
		this.postPathJs = postPathJs;
		this.md5 = md5;
		this.goodId = goodId;
		this.userGoodTitle = userGoodTitle;
	}
}
