/*
 * Gson response describing a live room: the Anchor and Live, guard and feeding state, ban and kick
 * status with their messages, and danmu price and count. It also has looped and first chat
 * messages with loopInterval, banners, PK data, red-packet and task switches, and game wrappers.
 * Booleans read false and ints read 0 when the response omits a key, so a missing switch reads as
 * off.
 */
package com.belvilor.android.firebull.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.firebull.live.model.FeedBull;
import com.belvilor.android.firebull.live.model.Guard;
import com.belvilor.android.firebull.live.model.LiveHb;
import com.belvilor.android.firebull.live.model.PkGame;
import com.belvilor.android.firebull.live.model.ZuanzuanLe;
import com.belvilor.android.firebull.model.LiveBanner;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;

import java.util.List;

public class LiveUserInfoContent extends DataContent {

	@Expose
	public boolean success;

	@Expose
	public String msg;

	@Expose
	public Anchor anchor;

	@Expose
	public Live live;

	@Expose
	public Guard guardWrapper;

	@Expose
	public boolean isForbid;

	@Expose
	public FeedBull feedBullWrapper;

	@Expose
	public boolean isBroker;

	@Expose
	public String forbidReason;

	/**
	 * bigWinner and fbGame share the ZuanzuanLe shape, and either stays null when absent.
	 */
	@Expose
	public ZuanzuanLe bigWinner;

	@Expose
	public ZuanzuanLe fbGame;

	@Expose
	public int danmuPrice;

	@Expose
	public int danmuCount;

	@Expose
	public boolean isKicked;

	@Expose
	public String kickMsg;

	@Expose
	public String loopMsg;

	@Expose
	public String firstMsg;

	@Expose
	public int loopInterval;

	@Expose
	public List<LiveBanner> op;

	@Expose
	public boolean pkOpen;

	@Expose
	public PkGame pkWrapper;

	@Expose
	public int remainFire;

	@Expose
	public boolean allGetFcOpen;

	@Expose
	public boolean auctionRedpackOpen;

	@Expose
	public boolean robRedpackOpen;

	@Expose
	public LiveOp liveOp3; // op3

	@Expose
	public boolean taskMark;

	@Expose
	public boolean taskOpen;

	@Expose
	public LiveHb fcRedPackWrapper; //fc hb wrapper

	@Expose
	public boolean winnerEight; //幸运大转盘

	/**
	 * Non-static inner class that Gson fills from the liveOp3 object: a type, a url, a picture and
	 * a float popWinStyle.
	 */
	public class LiveOp{
		@Expose
		public String type;
		@Expose
		public String url;
		@Expose
		public String pic;

		@Expose
		public float popWinStyle;
	}

}
