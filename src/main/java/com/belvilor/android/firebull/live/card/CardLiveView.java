/*
 * A square grid card that shows one live room's thumbnail, its name, the online count and a crown
 * marker, and opens the room when tapped. setCardContent stores the bound CardContent.Card in
 * mItemObj and mPosition, and onClick reads them back to launch AvLiveActivity, so a tap does
 * nothing until a card with a live room has been bound. On a mobile connection, entry goes through
 * a confirm dialog first, and confirming sets a static flag on MainActivity that every card
 * checks.
 */
package com.belvilor.android.firebull.live.card;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.content.CardContent;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.ui.MainActivity;
import com.belvilor.android.firebull.ui.card.AbstractCard;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class CardLiveView extends AbstractCard<CardContent.Card> {

    public ImageView mLivePicIv;// 直播图片
    public TextView mAnchorNameTv;// 主播名字
    public TextView mOnlineCountTv;// 在线人数
    public ImageView mLiveCrownIv;// 周榜皇冠

    public CardLiveView(Context context, String refer) {
        super(context, refer);
        init();
    }

    public CardLiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CardLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.list_item_card_live, this);
        mLivePicIv = (ImageView) findViewById(R.id.img_live_pic);
        mAnchorNameTv = (TextView) findViewById(R.id.tv_anchor_name);
        mOnlineCountTv = (TextView) findViewById(R.id.tv_online_count);
        mLiveCrownIv= (ImageView) findViewById(R.id.img_live_crown_week);
        // Width is half of the screen width after taking 40dp off. For example, a 1080px screen at
        // 3x density gives (1080 - 120) / 2 = 480px, and that value is used for the height too, so
        // the card is square.
        int itemW = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 40)) / 2;
        setLayoutParams(new RelativeLayout.LayoutParams(itemW, itemW));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Returns quietly when nothing is bound or the bound card has no live room, so no activity
        // is launched.
        if (mItemObj == null || mItemObj.live == null) {
            return;
        }
        //跳转到直播
        if (NetworkUtil.isMobileAvailable() && !MainActivity.mHasShowMobileDialog) {
            UIUtils.INSTANCE.showYesNoDialog(mContext, mContext.getString(R.string.live_mobile_enter_room),
                    mContext.getString(R.string.app_sure), v1 -> {
                        // The flag is set only inside the confirm callback, so a tap that does not
                        // confirm leaves it false and the dialog appears again next time.
                        MainActivity.mHasShowMobileDialog = true;
                        AvLiveActivity.invoke(mContext, false, mItemObj.live, mPosition);
            });
        } else {
            AvLiveActivity.invoke(mContext, false, mItemObj.live, mPosition);
        }
    }

    @Override
    public void setCardContent(CardContent.Card item, int position, ViewGroup parent) {
        if (item == null) {
            return;
        }
        // Item and position are stored before the live check, so a card without a live room still
        // replaces mItemObj, and onClick then returns early.
        this.mItemObj = item;
        this.mPosition = position;
        if (mItemObj.live == null) {
            return;
        }
        //加载缩略图
        ImageLoaderUtil.loadImage(mItemObj.live.thumbnailUrl, mLivePicIv);
        // GONE rather than INVISIBLE, so a non-champion card gives up the crown's space.
        mLiveCrownIv.setVisibility(mItemObj.live.anchor.anchorChampion?VISIBLE:GONE);
        // The room name wins, and the anchor's nickname is the fallback when StringUtil.isNotNull
        // rejects the name.
        if (StringUtil.isNotNull(mItemObj.live.name)) {
            mAnchorNameTv.setText(mItemObj.live.name);
        } else {
            mAnchorNameTv.setText(mItemObj.live.anchor.nickName);
        }
        mOnlineCountTv.setText(CommonUtil.getFilterCount(mItemObj.live.onlineCount));
        // Runs on every bind, so a recycled card reports its room again each time it is bound.
        analyticsScanedLives(mItemObj.live);// 上传扫描上来的live信息
    }
}
