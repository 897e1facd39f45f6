package com.belvilor.android.firebull.live.txy.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.belvilor.android.firebull.content.LiveContent;
import com.belvilor.android.firebull.ui.adapter.SimpleRecAdapter;

/**
 * The lives recommended when a live has ended (close page and anchor-away dialog), two square
 * CardCloseLiveView cards a row. A tap on a card opens that live: inside a live room the room is
 * switched, elsewhere the showing screen closes.
 */
public class RecommendLiveView extends RecyclerView {

    public static final int SPAN_COUNT = 2;

    public SimpleRecAdapter mAdapter;
    public String mRefer;

    public RecommendLiveView(Context context) {
        super(context);
        init();
    }

    public RecommendLiveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecommendLiveView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT));
        // Shown inside a fixed page, so the few cards are laid out in full rather than scrolled.
        setNestedScrollingEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * The page the cards report as their source; the cards are built with this context, which
     * must be an Activity.
     */
    public void setRefer(String refer, Context context) {
        mRefer = refer;
        mAdapter = new SimpleRecAdapter(context, SimpleRecAdapter.VIEW_TYPE_CLOSE_LIVE, refer);
        setAdapter(mAdapter);
    }

    /**
     * Shows the content's lives in place of the ones shown before.
     */
    public void setData(LiveContent content) {
        if (mAdapter == null) {
            setRefer(mRefer, getContext());
        }
        mAdapter.clean();
        if (content != null) {
            mAdapter.addAll(content.lives);
        }
        mAdapter.notifyAllChanged();
    }
}
