/*
 * Gson response for a card feed: the cards list, a lastPos position, an ad placement Page in
 * adWrapper, and two banner lists. Each Card holds separate nullable slots for a live, a
 * transaction, a user, a CoinVideo and a ContentAdData, plus the strings ct and vdt. The
 * CARD_TYPE_* constants are the card type keys.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.qq.e.ads.contentad.ContentAdData;
import com.belvilor.android.firebull.model.CoinVideo;
import com.belvilor.android.firebull.model.Transaction;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Banner;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;

import java.io.Serializable;
import java.util.List;

public class CardContent extends DataContent {

	public static final String CARD_TYPE_EXPAND = "expand";// 扩展样式
	public static final String CARD_TYPE_LIVE = "live";// 直播卡片
	public static final String CARD_TYPE_HOT_LIVE = "hotlive";// 热门直播卡片
	public static final String CARD_TYPE_INCOME = "income";// 收入卡片
	public static final String CARD_TYPE_VIDEO = "video";// 短视频卡片
	public static final String CARD_TYPE_USER = "user";
	public static final String CARD_TYPE_THIRD_AD = "third_ad";//视频流广告
	public static final String CARD_TYPE_DRAFT= "draft";//发布草稿
	public static final String CARD_TYPE_NEWS = "news";
	public static final String CARD_TYPE_NEWS_AD = "news_ad";//newapi返回来的卡片类型，目前只是广告数据
	

	@Expose
	public boolean success;
	@Expose
	public List<Card> cards;
	@Expose
	public int lastPos;
	@Expose
	public BaseAdConfigContent.Page adWrapper;
	/**
	 * op and opList are both banner lists, and the inline notes point clients at opList.
	 */
	@Expose
	public List<Banner> op; //客户端轮播图用这个opList
	
	@Expose
	public List<Banner> opList; //客户端轮播图用这个opList

	/**
	 * Serializable with a fixed serialVersionUID; Java serialization of a filled card also needs
	 * every non-null field value to be Serializable.
	 */
	public static class Card implements Serializable {
		public static final long serialVersionUID = -1227939717518142102L;
		@Expose
		public Live live;// 直播卡片
		@Expose
		public Transaction transaction;
		@Expose
		public String ct;
		@Expose
		public UserInfo user;
		@Expose
		public String vdt;
		/**
		 * Holds an ad object type from the com.qq.e ads SDK, filled from the JSON like the other
		 * slots.
		 */
		@Expose
		public ContentAdData newsData;
		@Expose
		public CoinVideo video;
	}
}
