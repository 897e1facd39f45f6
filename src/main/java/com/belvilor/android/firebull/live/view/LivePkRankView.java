package com.belvilor.android.firebull.live.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * In-room pop-up of a PK side's contribution ranking (the pkContributeRank H5 page of one
 * anchor), shown from the PK bar by showView(url, loadNew); a LiveOpView over three fifths of the
 * screen.
 */
public class LivePkRankView extends LiveOpView {

    public static final float RANK_WEIGHT = 0.6f;

    public LivePkRankView(Context context) {
        super(context);
        setWeight(RANK_WEIGHT);
    }

    public LivePkRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWeight(RANK_WEIGHT);
    }

    public LivePkRankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWeight(RANK_WEIGHT);
    }

    @Override
    public String getRefer() {
        return "live_pk_rank";
    }
}
