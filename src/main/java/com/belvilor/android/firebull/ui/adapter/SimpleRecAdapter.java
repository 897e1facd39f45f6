/*
 * Builds card views for lists in which every row is the same kind. The view type is fixed once
 * through the constructor's type argument, getItemType returns it for every position, and
 * createView maps that number to one AbstractCard subclass. The VIEW_TYPE constants are the values
 * callers pass as that type. Each created card receives the adapter's mReferCid and mReferWid and
 * a link back to the adapter. The adapter also keeps a selected position that it stores and
 * returns but never acts on itself.
 */
package com.belvilor.android.firebull.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.firebull.live.card.CardCloseLiveView;
import com.belvilor.android.firebull.live.card.CardGuardManagerView;
import com.belvilor.android.firebull.live.card.CardGuardView;
import com.belvilor.android.firebull.live.card.CardKickForeverView;
import com.belvilor.android.firebull.live.card.CardLiveAttendAnchorView;
import com.belvilor.android.firebull.live.card.CardLiveKickView;
import com.belvilor.android.firebull.live.card.CardNoSpeakUserView;
import com.belvilor.android.firebull.live.card.CardOnlineMemberView;
import com.belvilor.android.firebull.live.card.CardPKAnchorView;
import com.belvilor.android.firebull.live.card.CardPKSearchAnchorView;
import com.belvilor.android.firebull.live.txy.view.CardIncomeAnchorView;
import com.belvilor.android.firebull.live.view.BeautyOptionView;
import com.belvilor.android.firebull.live.view.BeautyStickerView;
import com.belvilor.android.firebull.ui.card.AbstractCard;
import com.belvilor.android.firebull.ui.card.CardAttentionMsgView;
import com.belvilor.android.firebull.ui.card.CardCommentMsgView;
import com.belvilor.android.firebull.ui.card.CardCommentView;
import com.belvilor.android.firebull.ui.card.CardDividendMsgView;
import com.belvilor.android.firebull.ui.card.CardFriendUserView;
import com.belvilor.android.firebull.ui.card.CardInComeView;
import com.belvilor.android.firebull.ui.card.CardLikeMsgView;
import com.belvilor.android.firebull.ui.card.CardOreDetailView;
import com.belvilor.android.firebull.ui.card.CardOreTeamTaskDetailView;
import com.belvilor.android.firebull.ui.card.CardOreTeamTaskView;
import com.belvilor.android.firebull.ui.card.CardSearchProductView;
import com.belvilor.android.firebull.ui.card.CardSettleDetailView;
import com.belvilor.android.firebull.ui.card.CardSimpleEmptyView;
import com.belvilor.android.firebull.ui.card.CardSystemMsgView;
import com.belvilor.android.firebull.ui.card.CardTaskView;
import com.belvilor.android.firebull.ui.card.CardVideoAppreciateView;
import com.belvilor.android.firebull.ui.card.CardVideoDiamondView;
import com.belvilor.android.firebull.ui.card.CardVoteMsgView;
import com.belvilor.android.firebull.ui.extendview.CardAuctionRedView;
import com.belvilor.android.firebull.ui.extendview.CardAuctonRankView;
import com.belvilor.android.firebull.ui.extendview.CardGiftBagView;
import com.belvilor.android.firebull.ui.extendview.CardProductAddShopView;
import com.belvilor.android.firebull.ui.extendview.CardProductAddVideoView;
import com.belvilor.android.firebull.ui.extendview.CardProductEditView;
import com.belvilor.android.firebull.ui.extendview.CardProductOrderView;
import com.belvilor.android.firebull.ui.extendview.CardRecommendWindowView;

/**
 * Extends HFRecAdapter with no type argument, so items stay untyped here. Nothing in this class
 * reads an item, because the card kind depends only on dataType.
 */
public class SimpleRecAdapter extends HFRecAdapter {
    //系统消息
    public static final int VIEW_TYPE_SYSTEM_MESSAGE = 2;
    //评论消息
    public static final int VIEW_TYPE_COMMENT_MESSAGE = 3;
    //关注消息
    public static final int VIEW_TYPE_FOLLOW_MESSAGE = 4;
    //投票消息
    public static final int VIEW_TYPE_VOTE_MESSAGE = 5;
    //收获钻石
    public static final int VIEW_TYPE_VIDEO_DIAMOND = 6;
    //我的评论
    public static final int VIEW_TYPE_COMMENT = 7;
    //好友
    public static final int VIEW_TYPE_FRIEND = 8;
    //分红消息
    public static final int VIEW_TYPE_MSG_DIVIDEND = 9;
    //收到礼物
    public static final int VIEW_TYPE_MSG_GET_GIFT = 10;
    //直播间禁言用户
    public static final int VIEW_TYPE_FORBID_USERS = 12;
    //当前在线人员
    public static final int VIEW_TYPE_ONLINE_USERS = 13;
    //提出直播用户列表
    public static final int VIEW_TYPE_KICK_USER = 14;
    //从直播间永久踢出
    public static final int VIEW_TYPE_KICK_USER_FOREVER = 15;
    //直播收益
    public static final int VIEW_TYPE_LIVE_INCOME_ANCHOR = 16;
    //直播结束
    public static final int VIEW_TYPE_CLOSE_LIVE = 17;
    //提示关注主播
    public static final int VIEW_TYPE_ATTEND_ANCHOR = 18;

    //守护
    public static final int VIEW_TYPE_GUARD = 19;
    //连麦
    public static final int VIEW_TYPE_PK_ANCHOR = 20;
    //在线主播列表
    public static final int VIEW_TYPE_PK_SEARCH_ANCHOR = 21;
    //点赞消息
    public static final int VIEW_TYPE_LIKE_MESSAGE = 22;
    //小视频点赞
    public static final int VIEW_TYPE_APPRECIATE = 23;
    //钱包
    public static final int VIEW_TYPE_RECORD = 24;
    //任务
    public static final int VIEW_TYPE_TASK = 25;
    //添加场控
    public static final int VIEW_TYPE_GUARD_MANAGER = 26;
    //美颜
    public static final int VIEW_TYPE_BEAUTY_OPTION = 27;
    //贴纸
    public static final int VIEW_TYPE_BEAUTY_STICKER = 28;
    //礼包
    public static final int VIEW_TYPE_GIFT_BAG = 29;
    //拍卖红包
    public static final int VIEW_TYPE_AUCTION_REN = 30;
    //拍卖排行榜
    public static final int VIEW_TYPE_AUCTION_RANK = 31;
    //商品信息编辑
    public static final int VIEW_TYPE_PRODUCT_EDIT = 32;
    //添加购物车
    public static final int VIEW_TYPE_PRODUCT_ADD_SHOP = 33;
    //分享推荐窗口
    public static final int VIEW_TYPE_PRODUCT_RECOMMENDED = 34;
    //添加视频贴
    public static final int VIEW_TYPE_PRODUCT_ADD_VIDEO = 35;
    //商品订单
    public static final int VIEW_TYPE_PRODUCT_ORDER = 36;
    //直播买单搜索
    public static final int VIEW_TYPE_SEARCH_PRODUCT = 37;
    //直播结算
    public static final int VIEW_TYPE_PRODUCT_SETTLE = 38;
    //OreTeam任务列表
    public static final int VIEW_TYPE_ORE_TEAM_TASK = 39;
    //OreTeam任务详情
    public static final int VIEW_TYPE_ORE_TEAM_DETAIL_TASK = 40;
    //OreTeam任务领取
    public static final int VIEW_TYPE_ORE_DETAIL_TASK = 41;

    /**
     * Set in the constructor and returned for every position. As a public field it can be changed
     * later, but cards already created keep the class chosen for the old value.
     */
    public int dataType;

    /**
     * A value of -1 means no row is selected. This class only stores and returns the value and
     * never checks it against the list size, so any int is accepted, including a position that no
     * longer exists.
     */
    public int mSelectPos = -1;

    /**
     * The type argument must be one of the VIEW_TYPE constants to get a real card. Any other
     * number, such as 1 or 11, which no constant uses, ends up as CardSimpleEmptyView. Example:
     * type 22 gives a CardLikeMsgView for every row.
     */
    public SimpleRecAdapter(Context context, int type, String refer) {
        super(context, refer);
        dataType = type;
    }

    @Override
    public View createView(ViewGroup parent, int viewType) {
        // Stays null when viewType matches no case, and the check after the switch replaces it.
        AbstractCard card = null;
        switch (viewType) {
            case VIEW_TYPE_SYSTEM_MESSAGE:
                card = new CardSystemMsgView(mContext, mRefer);
                break;
            case VIEW_TYPE_COMMENT_MESSAGE:
            // Comment messages and received-gift messages share one card class, so both types
            // render with CardCommentMsgView.
            case VIEW_TYPE_MSG_GET_GIFT:
                card = new CardCommentMsgView(mContext, mRefer);
                break;
            case VIEW_TYPE_FOLLOW_MESSAGE:
                card = new CardAttentionMsgView(mContext, mRefer);
                break;
            case VIEW_TYPE_VOTE_MESSAGE:
                card = new CardVoteMsgView(mContext, mRefer);
                break;
            case VIEW_TYPE_COMMENT:
                card = new CardCommentView(mContext, mRefer);
                break;
            case VIEW_TYPE_FRIEND:
                card = new CardFriendUserView(mContext, mRefer);
                break;
            case VIEW_TYPE_MSG_DIVIDEND:
                card = new CardDividendMsgView(mContext, mRefer);
                break;
            case VIEW_TYPE_ONLINE_USERS:
                //当前在线人员
                card = new CardOnlineMemberView(mContext, mRefer);
                break;
            case VIEW_TYPE_GUARD_MANAGER:
                card = new CardGuardManagerView(mContext, mRefer);
                break;
            case VIEW_TYPE_FORBID_USERS:
                card = new CardNoSpeakUserView(mContext, mRefer);
                break;
            case VIEW_TYPE_KICK_USER:
                card = new CardLiveKickView(mContext, mRefer);
                break;
            case VIEW_TYPE_KICK_USER_FOREVER:
                card = new CardKickForeverView(mContext, mRefer);
                break;
            case VIEW_TYPE_CLOSE_LIVE:  //直播已经关闭
                card = new CardCloseLiveView(mContext, mRefer);
                break;
            case VIEW_TYPE_LIVE_INCOME_ANCHOR: //直播收益
                card = new CardIncomeAnchorView(mContext, mRefer);
                break;
            case VIEW_TYPE_ATTEND_ANCHOR:
                card = new CardLiveAttendAnchorView(mContext, mRefer);
                break;
            case VIEW_TYPE_GUARD:
                card = new CardGuardView(mContext, mRefer);
                break;
            case VIEW_TYPE_PK_ANCHOR:
                card = new CardPKAnchorView(mContext, mRefer);
                break;
            case VIEW_TYPE_PK_SEARCH_ANCHOR:
                card = new CardPKSearchAnchorView(mContext, mRefer);
                break;
            case VIEW_TYPE_LIKE_MESSAGE:
                card = new CardLikeMsgView(mContext, mRefer);
                break;
            case VIEW_TYPE_VIDEO_DIAMOND:
                card = new CardVideoDiamondView(mContext, mRefer);
                break;
            case VIEW_TYPE_APPRECIATE:
                card = new CardVideoAppreciateView(mContext, mRefer);
                break;
            case VIEW_TYPE_RECORD:
                card = new CardInComeView(mContext, mRefer);
                break;
            case VIEW_TYPE_TASK:
                card = new CardTaskView(mContext, mRefer);
                break;
            // The beauty option and sticker views come from the live view package, not the card
            // packages. They are still AbstractCard subclasses, since they are assigned to card
            // and get the same refer fields below.
            case VIEW_TYPE_BEAUTY_OPTION:
                card = new BeautyOptionView(mContext, mRefer);
                break;
            case VIEW_TYPE_BEAUTY_STICKER:
                card = new BeautyStickerView(mContext, mRefer);
                break;
            case VIEW_TYPE_GIFT_BAG:
                card = new CardGiftBagView(mContext, mRefer);
                break;
            case VIEW_TYPE_AUCTION_REN:
                card = new CardAuctionRedView(mContext, mRefer);
                break;
            case VIEW_TYPE_AUCTION_RANK:
                card = new CardAuctonRankView(mContext, mRefer);
                break;
            case VIEW_TYPE_PRODUCT_EDIT:
                card = new CardProductEditView(mContext, mRefer);
                break;
            case VIEW_TYPE_PRODUCT_ADD_SHOP:
                card = new CardProductAddShopView(mContext, mRefer);
                break;
            case VIEW_TYPE_PRODUCT_RECOMMENDED:
                card = new CardRecommendWindowView(mContext, mRefer);
                break;
            case VIEW_TYPE_PRODUCT_ADD_VIDEO:
                card = new CardProductAddVideoView(mContext, mRefer);
                break;
            case VIEW_TYPE_PRODUCT_ORDER:
                card = new CardProductOrderView(mContext, mRefer);
                break;
            case VIEW_TYPE_SEARCH_PRODUCT:
                card = new CardSearchProductView(mContext, mRefer);
                break;
            case VIEW_TYPE_PRODUCT_SETTLE:
                card = new CardSettleDetailView(mContext, mRefer);
                break;
            case VIEW_TYPE_ORE_TEAM_TASK:
                card = new CardOreTeamTaskView(mContext, mRefer);
                break;
            case VIEW_TYPE_ORE_TEAM_DETAIL_TASK:
                card = new CardOreTeamTaskDetailView(mContext, mRefer);
                break;
            case VIEW_TYPE_ORE_DETAIL_TASK:
              card = new CardOreDetailView(mContext, mRefer);
                break;
        }

        // This fallback keeps createView from returning null and keeps the field assignments below
        // from failing on a null card.
        if (card == null) {
            card = new CardSimpleEmptyView(mContext, mRefer);
        }
        // The refer ids are copied as they stand when the card is made. Changing mReferCid or
        // mReferWid afterwards does not reach cards that already exist through these assignments.
        card.mReferCid = mReferCid;
        card.mReferWid = mReferWid;
        // Back-link from card to adapter, set after the fallback so it is in place for every card
        // class, the empty one included.
        card.mAdapter = SimpleRecAdapter.this;

        return card;
    }

    /**
     * Ignores both the position and the item. Example: an adapter built with type 13 answers 13
     * for positions 0, 1 and 2, and createView then builds a CardOnlineMemberView for each.
     */
    @Override
    public int getItemType(int position) {
        return dataType;
    }

    public int getSelectPos() {
        return mSelectPos;
    }

    /**
     * Only assigns the field and triggers no refresh, so a caller that wants the rows to redraw
     * must notify the adapter itself.
     */
    public void setSelectPos(int selectPos) {
        this.mSelectPos = selectPos;
    }
}
