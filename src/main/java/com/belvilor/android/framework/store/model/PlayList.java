/*
 * Models a playlist as delivered in JSON, with @Expose fields for its identity, counts, timing,
 * videos, lives and owner, plus unannotated fields such as wids, cid and orderby. Identity is the
 * id string alone: equals and hashCode use only id, so instances with the same id act as one key
 * in sets and maps. getTopic finds a Topic through the TopicDao from DaoManager, and getCreateTime
 * picks among liketime, createTime and the clock.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class PlayList implements Serializable {

	public static final long serialVersionUID = -1227939717518142102L;

	/**
	 * Named values for the type field.
	 */
	public static final int TYPE_TOP_PLAYLIST = 2;
	public static final int TYPE_LIVE = 6;
	public static final int TYPE_SEARCH = 7;
	@Expose
	public String lastVideoWid;
	public String wids;
	@Expose
	public long favtime;
	public String cid;
	public String orderby;
	@Expose
	public int type;
	@Expose
	public String ctag;
	@Expose
	public ArrayList<Live> lives;
	@Expose
	public int status;
	@Expose
	public boolean liked;
	@Expose
	public boolean sensitive;
	@Expose
	public String query;//搜索关键字
	@Expose
	public ArrayList<ScanVideo> videos;
	@Expose
	public boolean makeQudan;//是否可创建趣单
	
	@Expose
	public String id;//播单＊ID
	@Expose
	public String image;//封面图片
	@Expose
	public String name;//播单名称
	@Expose
	public int total;//播单视频个数
	@Expose
	public long update;//更新时间
	@Expose
	public long update_count;//更新视频数量
	@Expose
	public int favCount;//下载收藏数
	@Expose
	public long watchCount;//播单播放量
	public long createTime;//趣单创建时间
	@Expose
	public String[] topicids;

	/**
	 * Prefers liketime, then createTime, treating 0 as unset; when both are 0 it returns the
	 * current time without storing it, so repeated calls give different values.
	 */
	public long getCreateTime() {
		if(liketime != 0){
			return liketime;
		} else if(createTime != 0){
			return createTime;
		} else {
			return System.currentTimeMillis();
		}
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
	@Expose
	public boolean hot;//是否是热门
	
	public Topic topic;
	/**
	 * Uses the first of topicids, or else the first comma-separated part of cid, e.g. cid "t3,t8"
	 * loads "t3"; returns null when both are empty. The DAO is queried on every call, and its
	 * result replaces topic.
	 */
	public Topic getTopic(){
		String[] topicIds = topicids;
		if(CommonUtil.isEmpty(topicIds)){
			if(StringUtil.isNull(cid)){
				return null;
			}
			topicIds = cid.split(",");
		}
		topic = ((TopicDao) DaoManager.getInstance().getDao(Topic.class)).load(topicIds[0]);
		return topic;
	}
	
	@Expose
	public int commentCount;//评论数量
	@Expose
	public long liketime;//喜欢时间
	@Expose
	public int zhuanjiCount;//专辑数量
	@Expose
	public UserInfo  pgc;//Pgc
	@Expose
	public long dailyLastUpdate;//日更新时间
	@Expose
	public int renameStatus;//是否已重命名
	@Expose
	public boolean isPinned;
	@Expose
	public boolean updateSign;
	@Expose
	public int updateVideoCount;
	/**
	 * Starts as true unless set otherwise.
	 */
	@Expose
	public boolean inSubFlow = true;
	@Expose
	public Anchor anchor;

	public PlayList() {
		super();
	}

	public PlayList(String id) {
		super();
		this.id = id;

	}

	public PlayList(String id, String name, String image, int total, long update, long update_count, int favCount, long watchCount,
					long createTime, String lastVideoWid, String wids, long favtime, String cid, int status, String orderby, int type, String ctag, boolean liked) {
		super();
		this.id = id;
		this.name = name;
		this.image = image;
		this.total = total;
		this.update = update;
		this.update_count = update_count;
		this.favCount = favCount;
		this.watchCount = watchCount;
		this.createTime = createTime;

		this.lastVideoWid = lastVideoWid;
		this.wids = wids;
		this.favtime = favtime;
		this.cid = cid;
		this.status = status;
		this.orderby = orderby;
		this.type = type;
		this.ctag = ctag;
		this.liked = liked;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (!(other instanceof PlayList)) {
			return false;
		} else if (id != null ? id.equals(((PlayList) other).id) : ((PlayList) other).id == null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Gives 527 plus the id's hash, or just 527 when StringUtil.isNull treats id as absent, so
		// ids that equals treats as equal also hash alike.
		return 17 * 31 + (StringUtil.isNull(id) ? 0 : id.hashCode());
	}
}
