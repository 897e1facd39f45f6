/*
 * Shows one entry of the guard ranking: rank, amount, the anchor with a live marker, the guard,
 * and the guard's declaration. setCardContent stores the item and position and fills the views.
 * Both avatars are clickable but react only inside AvLiveActivity. Tapping the guard opens the
 * guard's view. Tapping the anchor opens the anchor's view, or, when that anchor has status 100
 * and the viewer is not marked as a live creator, asks for confirmation, fetches that room's info
 * through LiveInfoTask and switches only if it is still live.
 */
package com.belvilor.android.firebull.live.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.content.LiveGuardContent;
import com.belvilor.android.firebull.content.LiveUserInfoContent;
import com.belvilor.android.firebull.dialog.CommonDialog;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.live.txy.LiveUtil;
import com.belvilor.android.firebull.live.txy.invite_live.task.LiveInfoTask;
import com.belvilor.android.firebull.ui.card.AbstractCard;
import com.belvilor.android.firebull.ui.widget.CircleImageView;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class CardGuardView extends AbstractCard<LiveGuardContent> implements View.OnClickListener {

    public LinearLayout mGuardItemLl;

    public TextView mRankingTv;
    public TextView mFireticketTv;
    public CircleImageView mAnchorPicIv;
    public TextView mAnchorNickTv;
    public CircleImageView mGuardPicIv;
    public TextView mGuardNickTv;
    public TextView mDeclarationTv;
    public TextView mIsLiveingTv;


    public CardGuardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    //直播间弹框
    public CommonDialog mCommonDialog;

    public CardGuardView(Context context, String tagName) {
        super(context, tagName);
        init();
    }

    /**
     * Inflates the guard item layout and wires only the two avatars to this card's click handler.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.list_item_guard, this);
        mGuardItemLl = (LinearLayout) findViewById(R.id.ll_guard_item);
        mRankingTv = (TextView) findViewById(R.id.tv_guard_ranking);
        mFireticketTv = (TextView) findViewById(R.id.tv_guard_fireticket);
        mAnchorPicIv = (CircleImageView) findViewById(R.id.cir_anchor_pic);
        mIsLiveingTv = (TextView) findViewById(R.id.tv_gurad_isliveing);
        mAnchorNickTv = (TextView) findViewById(R.id.tv_anchor_nick);
        mGuardPicIv = (CircleImageView) findViewById(R.id.cir_guard_pic);
        mGuardNickTv = (TextView) findViewById(R.id.tv_guard_nick);
        mDeclarationTv = (TextView) findViewById(R.id.tv_guard_declaration);
        mAnchorPicIv.setOnClickListener(this);
        mGuardPicIv.setOnClickListener(this);
    }

    /**
     * Reads mPosition and mItemObj, so it runs only after both are set; the shown rank is position
     * plus one, so position 0 reads as rank 1.
     */
    private void setValueInfo() {
        //设置背景
        if (mPosition % 2 == 0) {
            // Rows alternate by position: even positions, such as the first at 0, use the guard
            // list color, and odd ones use white.
            mGuardItemLl.setBackgroundColor(mContext.getResources().getColor(R.color.bg_guard_list));
        } else {
            mGuardItemLl.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }

        //设置名次
        mRankingTv.setText(String.format(mContext.getString(R.string.live_guard_ranking), (mPosition +1) + ""));
        //流星数量
        mFireticketTv.setText(mItemObj.amount + "");
        //直播状态
        if (mItemObj.liveStatus == 100) {//正在直播
            // Status 100 is the only value that shows the live marker; every other status hides
            // it.
            mIsLiveingTv.setVisibility(VISIBLE);
        } else { //非直播状态
            mIsLiveingTv.setVisibility(GONE);
        }
        //主播信息
        ImageLoaderUtil.loadImage(mItemObj.liveUseWrapper.picAddress, mAnchorPicIv);
        // Both liveUseWrapper and guardUserWrapper are read without checks, so each must be
        // present on the item.
        mAnchorNickTv.setText(String.format(this.mContext.getResources().getString(R.string.live_guard_anchor), mItemObj.liveUseWrapper.nickName));
        //守护者信息
        ImageLoaderUtil.loadImage(mItemObj.guardUserWrapper.picAddress, mGuardPicIv);
        mGuardNickTv.setText(String.format(this.mContext.getResources().getString(R.string.live_guard_protector), mItemObj.guardUserWrapper.nickName));
        mDeclarationTv.setText(String.format(this.mContext.getString(R.string.live_guard_declaration), mItemObj.statement));

    }

    @Override
    public void onClick(View v) {
        // Nothing happens when no item is bound or the host is not AvLiveActivity, which every
        // branch below casts to.
        if (mItemObj == null || !(mContext instanceof AvLiveActivity)) return;
        if (v == mAnchorPicIv) {//跳转到当前的直播间列表
            if (mItemObj.liveStatus == 100) {//正在直播状态
                // A viewer marked as live creator only gets a toast instead of the leave-room
                // dialog.
                if (Session.getInstance().getCurUserInfo().isLiveCreater) {//判断是不是当前主播
                    CommonUtil.showToast(this.mContext, R.string.live_isliveing, Toast.LENGTH_SHORT);
                } else {
                    if (mCommonDialog == null) {
                        mCommonDialog = new CommonDialog(this.mContext);
                        mCommonDialog.setMessage(getResources().getString(R.string.live_exit_room));
                        mCommonDialog.setPositiveListener(R.string.app_sure, v1 -> {
                            mCommonDialog.hideDialog();
                            // The item may have changed or lack a session id by the time the
                            // dialog is confirmed, so it is checked again here.
                            if (mItemObj == null || !StringUtil.isNotNull(mItemObj.lsid)) {
                                return;
                            }

                            Live curentLive = ((AvLiveActivity) mContext).getLive();

                            // Switching is attempted only when the current room has a session id
                            // that differs from the target's; the same room, or a current room
                            // without an id, gives the already-in-room toast.
                            if (curentLive != null && StringUtil.isNotNull(curentLive.lsid)
                                    && !mItemObj.lsid.equals(curentLive.lsid)) {

                                getLiveInfoData();
                            } else {
                                CommonUtil.showToast(this.mContext, R.string.live_has_in_room, Toast.LENGTH_SHORT);
                            }
                        });
                        mCommonDialog.setCancelListener(R.string.app_cancel, v1 -> mCommonDialog.hideDialog());
                    }
                    mCommonDialog.showDialog();
                }
            } else {
                ((AvLiveActivity) mContext).getLiveGiftHelper().showLiveAnchorView(mItemObj.liveUseWrapper.uid);
            }


        } else if (v == mGuardPicIv) {//跳转到守护者信息
            ((AvLiveActivity) mContext).getLiveGiftHelper().showLiveAnchorView(mItemObj.uid);

        }
    }

    @Override
    public void setCardContent(LiveGuardContent object, int position, ViewGroup hiddenPanel) {
        if (object == null) {
            return;
        }
        // Position is stored before setValueInfo, which uses it for the background and the rank.
        mPosition = position;
        mItemObj = object;
        setValueInfo();

        analyticsScanUsers();
    }


    private void getLiveInfoData() {
        // Fetches fresh info for the target room by session id. The room is entered only if its
        // current status is still 100; a closed room and a missing reply each show their own
        // toast.
        new LiveInfoTask(mContext, mItemObj.lsid, false, true, new LiveInfoTask.LiveInfoListener() {
            @Override
            public void onGetLiveInfoSuccess(LiveUserInfoContent liveUserInfoContent) {
                if (liveUserInfoContent != null && liveUserInfoContent.live != null) {
                    Live live = liveUserInfoContent.live;
                    if (live.liveStatus != 100) {
                        CommonUtil.showToast(mContext, R.string.live_has_closed, Toast.LENGTH_SHORT);
                        return;
                    }
                    LiveUtil.gotoLive((AvLiveActivity) mContext, live);
                } else {
                    CommonUtil.showToast(mContext, R.string.live_info_fail_retry, Toast.LENGTH_LONG);
                }

            }

            @Override
            public void onGetLiveInfoFail() {

            }
        }).start(LiveUserInfoContent.class);
    }

}
