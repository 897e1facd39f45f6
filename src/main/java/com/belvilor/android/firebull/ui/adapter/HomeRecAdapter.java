/*
 * Turns a list of Card items into card views for a recycler list. getItemType reads each card's ct
 * string, and for videos also the adapter's refer value, to pick one of the VIEW_TYPE constants.
 * createView then turns that number into the matching AbstractCard subclass. The two methods share
 * the mapping only through these constants, so a new card kind needs a constant, a branch in
 * getItemType and a case in createView. Every created card gets a link back to this adapter.
 */
package com.belvilor.android.firebull.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.firebull.content.CardContent.Card;
import com.belvilor.android.firebull.live.card.CardLiveHotView;
import com.belvilor.android.firebull.live.card.CardLiveView;
import com.belvilor.android.firebull.ui.card.AbstractCard;
import com.belvilor.android.firebull.ui.card.CardEmptyView;
import com.belvilor.android.firebull.ui.card.CardNewsAdView;
import com.belvilor.android.firebull.ui.card.CardNewsView;
import com.belvilor.android.firebull.ui.card.CardRechargeDetailView;
import com.belvilor.android.firebull.ui.card.CardSearchUserView;
import com.belvilor.android.firebull.ui.card.CardSearchVideoView;
import com.belvilor.android.firebull.ui.card.CardSmallVideoView;
import com.belvilor.android.firebull.ui.card.CardWalletView;
import com.belvilor.android.framework.utils.CommonUtil;

public class HomeRecAdapter extends HFRecAdapter<Card> {

    /**
     * Returned for an empty list and for unknown ct values. createView has no case for this
     * number.
     */
    public static final int VIEW_TYPE_EMPTY = 1;
    //小视频
    public static final int VIEW_TYPE_SMALL_VIDEO = 2;
    //钱包
    public static final int VIEW_TYPE_WALLET = 3;
    //用户
    public static final int VIEW_TYPE_USER = 4;
    //充值记录
    public static final int VIEW_TYPE_RECHARGE_DETAIL = 5;
    //直播卡片
    public static final int VIEW_TYPE_LIVE = 6;
    //新闻
    public static final int VIEW_TYPE_NEWS = 7;
    //新闻广告
    public static final int VIEW_TYPE_NEWS_AD = 8;
    //搜索来的视频
    public static final int VIEW_TYPE_SEARCH_VIDEO = 9;
    //热门直播
    public static final int VIEW_TYPE_HOT_LIVE = 10;


    public HomeRecAdapter(Context context) {
        super(context);
    }

    public HomeRecAdapter(Context context, String refer) {
        super(context, refer);
    }

    @Override
    public View createView(ViewGroup parent, int viewType) {
        AbstractCard card = null;
        switch (viewType) {
            case VIEW_TYPE_SMALL_VIDEO:
                card = new CardSmallVideoView(mContext, mRefer);
                break;
            case VIEW_TYPE_USER:
                card = new CardSearchUserView(mContext, mRefer);
                break;
            case VIEW_TYPE_WALLET:
                card = new CardWalletView(mContext, mRefer);
                break;
            case VIEW_TYPE_RECHARGE_DETAIL:
                card = new CardRechargeDetailView(mContext, mRefer);
                break;
            case VIEW_TYPE_LIVE:
                card = new CardLiveView(mContext, mRefer);
                break;
            case VIEW_TYPE_HOT_LIVE:
                card = new CardLiveHotView(mContext, mRefer);
                break;
            case VIEW_TYPE_NEWS:
                card = new CardNewsView(mContext, mRefer);
                break;
            case VIEW_TYPE_NEWS_AD:
                card = new CardNewsAdView(mContext, mRefer);
                break;
            case VIEW_TYPE_SEARCH_VIDEO:
                card = new CardSearchVideoView(mContext, mRefer);
                break;
        }
        // Any type without a case, VIEW_TYPE_EMPTY included, ends here, so createView never
        // returns null.
        if (card == null) {
            card = new CardEmptyView(mContext, mRefer);
        }
        // Sets the back-reference so the card can reach the adapter that created it.
        card.mAdapter = HomeRecAdapter.this;
        return card;
    }

    @Override
    public int getItemType(int position) {
        // When CommonUtil.isEmpty reports the list empty, every position gets the empty type and
        // get(position) is never called.
        if (CommonUtil.isEmpty(getList())) {
            return VIEW_TYPE_EMPTY;
        }
        Card card = getList().get(position);

        // The same ct "video" gives two types: with refer "psearch" it is 9 (CardSearchVideoView),
        // otherwise it is 2 (CardSmallVideoView). The ct "draft" also maps to 2.
        if ("video".equals(card.ct)) {   //视频
            if ("psearch".equals(mRefer)) {
                return VIEW_TYPE_SEARCH_VIDEO;
            } else {
                return VIEW_TYPE_SMALL_VIDEO;
            }
        } else if ("draft".equals(card.ct)) {      //草稿
            return VIEW_TYPE_SMALL_VIDEO;
        } else if ("income".equals(card.ct) || "expand".equals(card.ct)) {   //钱包
            return VIEW_TYPE_WALLET;
        } else if ("user".equals(card.ct)) {    //用户
            return VIEW_TYPE_USER;
        } else if ("live".equals(card.ct)) {
            return VIEW_TYPE_LIVE;
        } else if ("news".equals(card.ct)) {
            return VIEW_TYPE_NEWS;
        } else if ("news_ad".equals(card.ct)) {
            return VIEW_TYPE_NEWS_AD;
        } else if ("hotlive".equals(card.ct)) {
            return VIEW_TYPE_HOT_LIVE;
        }
        // An unmatched ct falls through to here. Each check calls equals on the literal, so a null
        // ct does not throw and also ends here.
        return VIEW_TYPE_EMPTY;
    }
}
