/*
 * Maps a game state from JSON: link, gid, status, countdown, join counts, jackpot and lottery
 * amounts, and two double balances. type and from lack @Expose, so they keep 0 unless assigned in
 * code when only exposed fields are mapped.
 */
package com.belvilor.android.firebull.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 钻赚乐
 */
public class ZuanzuanLe implements Serializable {
    public static final long serialVersionUID = -1227939717518142102L;

    public final static int GAME_WIN_EIGHT_BEGIN = 0;
    public final static int GAME_WIN_EIGHT_LOTTERY = 1;
    public static final int ZZL = 3;
    public static final int WINFB = 4;
    public static final int FROM_IM = 5;
    public static final int FROM_HTTP = 6;
    /**
     * The int codes are 0, 1 and 3 to 7; no constant uses 2.
     */
    public static final int LIVE_OP = 7;

    @Expose
    public String html5Url;
    public int type;
    @Expose
    public int gid;
    @Expose
    public int status;
    @Expose
    public long countdownLeft;
    @Expose
    public int dynamicJoinTimes;
    @Expose
    public int hasJoinTimes;
    @Expose
    public int maxJoinTimes;
    @Expose
    public int jackpotAmount;
    @Expose
    public int lotteryAmount;
    @Expose
    public double fbBalance;
    @Expose
    public double ftBalance;

    public int from;
}
