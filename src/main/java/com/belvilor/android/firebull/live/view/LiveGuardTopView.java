/*
 * Fills the header of a live room's guard panel: the anchor, and either the current top guard with
 * rank, amount and declaration, or a placeholder when there is no guard. The owning AvLiveActivity
 * passes a GuardListContent in through setInfo. The click handlers then read that same mContent to
 * open the anchor or guard profile, the guard rule web page, or the scramble-guard view through
 * the activity's gift helper. The view must be created with an AvLiveActivity as its context,
 * because init casts it without a check.
 */
package com.belvilor.android.firebull.live.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.GuardListContent;
import com.belvilor.android.firebull.content.LiveGuardContent;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.ui.CommonWebviewActivity;
import com.belvilor.android.firebull.ui.widget.CircleImageView;
import com.belvilor.android.firebull.utils.NoDoubleListener;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

import java.util.List;

public class LiveGuardTopView extends RelativeLayout implements View.OnClickListener {

    public TextView mRankingTv;
    public TextView mNotRankingTv;
    public TextView mGuardRuleTv;
    public TextView mDeclarationTv;
    public TextView mScrambleTv;
    public TextView mAnchorNickTv;
    public TextView mGuardNickTv;

    public TextView mGuardNullTv;

    public CircleImageView mGuardPicIv;
    public CircleImageView mAnchorPicIv;

    /**
     * The session user is captured once in init and used by the rule link, while the scramble
     * button re-reads the session on every click.
     */
    public UserInfo mUserInfo;

    public AvLiveActivity mAvLiveActivity;

    public TextView mFireticketCountTv;

    public LinearLayout mGuardListLl;

    /**
     * The last value given to setInfo, possibly null; the click handlers read it and it is passed
     * on to the scramble view.
     */
    public GuardListContent mContent;

    public LiveGuardTopView(Context context) {
        super(context);
        init();
    }

    /**
     * Called by every constructor; the cast throws a ClassCastException if the context is not an
     * AvLiveActivity.
     */
    private void init() {
        mAvLiveActivity = (AvLiveActivity) getContext();

        RelativeLayout.inflate(getContext(), R.layout.include_live_guard_top_view, this);
        mUserInfo = Session.getInstance().getCurUserInfo();

        mGuardRuleTv = (TextView) findViewById(R.id.tv_guard_rule);
        mNotRankingTv = (TextView) findViewById(R.id.tv_guard_not_ranking);

        mRankingTv = (TextView) findViewById(R.id.tv_guard_ranking);
        mFireticketCountTv = (TextView) findViewById(R.id.tv_fireticket_count);

        mAnchorPicIv = (CircleImageView) findViewById(R.id.cir_anchor_pic);
        mAnchorNickTv = (TextView) findViewById(R.id.tv_anchor_nick);

        mGuardPicIv = (CircleImageView) findViewById(R.id.cir_guard_pic);
        mGuardNickTv = (TextView) findViewById(R.id.tv_guard_nick);
        mDeclarationTv = (TextView) findViewById(R.id.tv_guard_declaration);
        mScrambleTv = (TextView) findViewById(R.id.tv_guard_scramble);

        mGuardNullTv = (TextView) findViewById(R.id.tv_guard_null);

        mGuardListLl = (LinearLayout) findViewById(R.id.ll_guard_list);

        mAnchorPicIv.setOnClickListener(this);
        mGuardRuleTv.setOnClickListener(this);
        mGuardPicIv.setOnClickListener(this);
        // The live's creator is refused with a toast, and so is any user while no guard data has
        // been set. Otherwise the guard panel is hidden before the scramble view opens with the
        // same content.
        mScrambleTv.setOnClickListener(new NoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (getContext() instanceof AvLiveActivity) {
                    if (Session.getInstance().getCurUserInfo().isLiveCreater) {
                        CommonUtil.showToast(mAvLiveActivity, R.string.live_cannot_guard_me, 0);
                        return;
                    }
                    if(mContent == null
                            || mContent.data == null){

                        CommonUtil.showToast(mAvLiveActivity, R.string.live_guard_closed, 0);
                        return;
                    }
                    mAvLiveActivity.getLiveGiftHelper().hideGuardView();
                    mAvLiveActivity.getLiveGiftHelper().showLiveScrambleGuardView(mContent);
                }
            }
        });
    }

    public LiveGuardTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveGuardTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void onClick(View v) {
        // These branches read mContent.data, so they do nothing until setInfo has been given
        // non-null data.
        if (v == mAnchorPicIv) {//查看主播信息
            if (mContent != null && mContent.data != null) {
                // This branch and setInfo both expect data.liveUseWrapper to be non-null.
                mAvLiveActivity.getLiveGiftHelper().showLiveAnchorView(mContent.data.liveUseWrapper.uid);
            }
        } else if (v == mGuardPicIv) {//查看守护信息
            // The guard profile opens only when a guard uid exists, so with no guard the
            // placeholder avatar does nothing.
            if (mContent != null && mContent.data != null && !TextUtils.isEmpty(mContent.data.uid)) {
                mAvLiveActivity.getLiveGiftHelper().showLiveAnchorView(mContent.data.uid);

            }

        } else if (v == mGuardRuleTv) {//跳转守护规则url
            // This branch needs no content. The appended query, for example isLiveCreate=true for
            // the creator, tells the page the viewer's role, taken from the user captured in init.
            mAvLiveActivity.getLiveGiftHelper().hideGuardView();
            Message message = new Message();

            if (mUserInfo != null && mUserInfo.isLiveCreater) {
                message.url = WaquAPI.getInstance().GUARD_RULE + "isLiveCreate=true";
            } else {
                message.url = WaquAPI.getInstance().GUARD_RULE + "isLiveCreate=false";
            }

            message.refer = "pcwv";
            CommonWebviewActivity.invoke(mAvLiveActivity, message);
        }
    }

    /**
     * Stores the content even if it is null; a null content or data then returns early and leaves
     * the previously rendered values on screen. An empty data.uid selects the no-guard layout, and
     * any other value selects the ranked layout.
     */
    public void setInfo(GuardListContent content) {
        mContent = content;
        if (mContent == null || mContent.data == null) {
            return;
        }
        if (TextUtils.isEmpty(mContent.data.uid)) {//无守护排名

            List<LiveGuardContent> mGuardWrapperList = mContent.data.guardWrapperList;

            // With at least one guard list entry, the empty hint is hidden and the list gets a
            // top-rounded background; with none, the hint shows on a fully rounded background.
            if (mGuardWrapperList!= null && mGuardWrapperList.size()>=1) {
                mGuardNullTv.setVisibility(View.GONE);
                mGuardListLl.setBackgroundResource(R.drawable.bg_white_top_round_13);
            } else {
                mGuardNullTv.setVisibility(View.VISIBLE);
                mGuardListLl.setBackgroundResource(R.drawable.bg_round_white_13);
            }

            mNotRankingTv.setVisibility(View.VISIBLE);
            mRankingTv.setVisibility(View.GONE);
            mFireticketCountTv.setVisibility(View.GONE);

            ImageLoaderUtil.loadImage(mContent.data.liveUseWrapper.picAddress, mAnchorPicIv);
            mAnchorNickTv.setText(String.format(mAvLiveActivity.getResources().getString(R.string.live_guard_anchor), mContent.data.liveUseWrapper.nickName));

            // The guard avatar and texts fall back to a placeholder icon and fixed strings.
            mGuardPicIv.setImageResource(R.mipmap.ic_user);
            mGuardNickTv.setText(mAvLiveActivity.getResources().getString(R.string.live_guard_not_protector));
            mDeclarationTv.setText(mAvLiveActivity.getResources().getString(R.string.live_not_guardian));
            mScrambleTv.setText(mAvLiveActivity.getResources().getString(R.string.live_guard));

        } else {//有守护排名
            mGuardListLl.setBackgroundResource(R.drawable.bg_white_top_round_13);
            mGuardNullTv.setVisibility(View.GONE);

            mNotRankingTv.setVisibility(View.GONE);
            mRankingTv.setVisibility(View.VISIBLE);
            mFireticketCountTv.setVisibility(View.VISIBLE);

            // place and amount are turned into strings before formatting; for example, place 3
            // fills the ranking text with "3".
            mRankingTv.setText(String.format(mAvLiveActivity.getResources().getString(R.string.live_guard_ranking), mContent.data.place + ""));
            mFireticketCountTv.setText(String.format(mAvLiveActivity.getResources().getString(R.string.live_guard_protector), mContent.data.amount + ""));

            ImageLoaderUtil.loadImage(mContent.data.liveUseWrapper.picAddress, mAnchorPicIv);
            mAnchorNickTv.setText(String.format(mAvLiveActivity.getResources().getString(R.string.live_guard_anchor), mContent.data.liveUseWrapper.nickName));

            // The ranked layout expects data.guardUserWrapper to be non-null.
            ImageLoaderUtil.loadImage(mContent.data.guardUserWrapper.picAddress, mGuardPicIv);
            mGuardNickTv.setText(String.format(mAvLiveActivity.getResources().getString(R.string.live_guard_protector), mContent.data.guardUserWrapper.nickName));

            mDeclarationTv.setText(String.format(mAvLiveActivity.getResources().getString(R.string.live_guard_declaration), mContent.data.statement));
            mScrambleTv.setText(mAvLiveActivity.getResources().getString(R.string.live_guard_scramble));
        }

    }
}
