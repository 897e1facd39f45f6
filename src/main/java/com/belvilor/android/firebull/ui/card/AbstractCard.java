/*
 * Base list-item view for cards bound to one data item of type T; subclasses fill it through
 * setCardContent. A click is forwarded to the adapter's item click listener with the bound item
 * and position. It also records scan analytics: it builds live or video events tagged with the
 * card's refer string, its position and the host activity's refer sequence, and saves them through
 * DaoManager.
 */
package com.belvilor.android.firebull.ui.card;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.firebull.model.CoinVideo;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.ui.adapter.AbsRecCardAdapter;
import com.belvilor.android.framework.store.db.DaoManager;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.LPLiveEvent;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.StringUtil;

/**
 *  视频卡片抽象类
 *
 */
public abstract class AbstractCard<T> extends RelativeLayout implements View.OnClickListener {

    /**
     * Holds the constructor context cast to Activity, so every card must be created with an
     * Activity context or construction throws ClassCastException.
     */
    public Activity mContext;
    public String mRefer;
    public String mReferWid;
    public String mReferCid;
    public T mItemObj;
    public int mPosition;

    /**
     * Optional; when it is null, onClick ignores clicks.
     */
    public AbsRecCardAdapter<T> mAdapter;

    /**
     * Only this constructor stores the refer tag and registers the card as its own click listener.
     * The attribute constructors leave mRefer null.
     */
    public AbstractCard(Context context, String temp) {
        super(context);

        this.mContext = (Activity) context;
        this.mRefer = temp;

        this.setOnClickListener(this);
    }

    public AbstractCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = (Activity) context;
    }

    @TargetApi(11)
    public AbstractCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = (Activity) context;
    }

    /**
     * 设置卡片数据
     *
     * @param obj      对象
     * @param position 数据位置
     * @param list     列表
     */
    public abstract void setCardContent(T obj, int position, ViewGroup list);

    @Override
    public void onClick(View v) {
        if (mAdapter != null) {
            if (mAdapter.mItemClickListener != null) {
                mAdapter.mItemClickListener.onItemClick(mItemObj, mPosition);
            }
        }
    }

    /**
     * 直播分析统计
     *
     * @param live
     */
    public void analyticsScanedLives(Live live) {
        // The uid is the anchor's when an anchor is present, else the live's own. A ctag that
        // StringUtil.isNull flags falls back to the anchor's ctag, or to "" when there is no
        // anchor. The context must be a BaseActivity for the refer sequence lookup.
        if (live == null) {
            return;
        }
        LPLiveEvent liveEvent = new LPLiveEvent(live.lsid, live.hashCode(), mRefer);
        liveEvent.position = mPosition;
        Anchor anchor = live.anchor;
        liveEvent.uid = anchor != null ? anchor.uid : live.uid;
        liveEvent.ctag = StringUtil.isNull(live.ctag) ? (live.anchor == null ? "" : live.anchor.ctag) : live.ctag;
        liveEvent.liveStatus = live.liveStatus;
        liveEvent.rseq = ((BaseActivity) getContext()).getReferSeq();
        DaoManager.getInstance().getDao(LPLiveEvent.class).save(liveEvent);
    }

    /**
     * 用户数据的分析统计，当前不做处理
     */
    public void analyticsScanUsers() {
    }

    /**
     * 埋点监控 wid
     *
     * @param card
     * @param video
     */
    public void analyticsScanedWids(CardContent.Card card, CoinVideo video) {
        if (video == null) {
            return;
        }
        LdwEvent event;
        // The event is keyed by the card's hashCode when a card is given, otherwise by the
        // video's.
        event = new LdwEvent(video.wid, "", video.ctag, card == null ? video.hashCode() : card.hashCode(), mRefer);
        event.position = mPosition;
        event.rseq = ((BaseActivity) getContext()).getReferSeq();
        DaoManager.getInstance().getDao(LdwEvent.class).save(event);
    }
}
