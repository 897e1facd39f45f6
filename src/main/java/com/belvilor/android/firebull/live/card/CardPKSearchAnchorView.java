/*
 * A row in the PK anchor search results that shows avatar, name, fan count and a button labelled
 * by the user's liveStatus code. setCardContent binds a PkUserInfo and sets the button's
 * visibility, text and background. onClick sends a PK invite for the current AvLiveActivity room
 * only when liveStatus is 1. The pending state lives in the button's enabled flag: it is cleared
 * while the request runs and restored on both success and failure, so the same user can be invited
 * again.
 */
package com.belvilor.android.firebull.live.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.live.model.PkUserInfo;
import com.belvilor.android.firebull.live.task.LivePkTask;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.ui.card.AbstractCard;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;

public class CardPKSearchAnchorView extends AbstractCard<PkUserInfo> {
    public ImageView iv_user_pic;
    public TextView tv_user_name, tv_online_count, tv_pk_btn;

    public CardPKSearchAnchorView(Context context, String refer) {
        super(context, refer);
        init();
    }

    public CardPKSearchAnchorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CardPKSearchAnchorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.item_pk_userinfo_search, this);
        iv_user_pic = (ImageView) findViewById(R.id.iv_user_pic);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_online_count = (TextView) findViewById(R.id.tv_online_count);
        tv_pk_btn = (TextView) findViewById(R.id.tv_pk_btn);
        // The whole card also gets this listener, but only taps on tv_pk_btn reach the invite code
        // below super.onClick.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // 只有可挑战状态(1)才能发起pk邀请
        if (v == tv_pk_btn && mItemObj.liveStatus == 1) {
            // Disabling the button blocks a second tap while the request runs. The host must be
            // AvLiveActivity, because the context is cast to read the room's lsid.
            tv_pk_btn.setEnabled(false);
            new LivePkTask().pkInvited(((AvLiveActivity) mContext).getLive().lsid, mItemObj.uid,
                    new LivePkTask.OnLivePkCallBack() {
                        @Override
                        public void onSuccess() {
                            tv_pk_btn.setEnabled(true);
                            UIUtils.INSTANCE.showShortMessage(getContext(), "发送pk邀请成功!");
                        }

                        @Override
                        public void onError(String message) {
                            tv_pk_btn.setEnabled(true);
                            UIUtils.INSTANCE.showShortMessage(getContext(), message);
                        }
                    });
        }
    }

    @Override
    public void setCardContent(PkUserInfo item, int position, ViewGroup parent) {
        if (item == null) {
            return;
        }
        this.mItemObj = item;
        this.mPosition = position;

        ImageLoaderUtil.loadImage(item.picAddress, iv_user_pic);
        tv_user_name.setText(item.nickName);
        // The live_fans_count string takes the filtered fan count as its format argument.
        tv_online_count.setText(String.format(mContext.getString(R.string.live_fans_count), CommonUtil.getFilterCount(item.fansCount)));
        // For a liveStatus outside 1 to 3, the label stays this challenge text and the background
        // is not changed by this bind.
        tv_pk_btn.setText(R.string.pk_challenge);
        tv_pk_btn.setOnClickListener(this);
        // INVISIBLE keeps the button's space, so the signed-in user's own row lines up with the
        // others.
        if(Session.getInstance().isCurrentUser(mItemObj.uid)) {
            tv_pk_btn.setVisibility(View.INVISIBLE);
        } else {
            tv_pk_btn.setVisibility(View.VISIBLE);
        }
        // 1: 可挑战, 2: 未开播, 3: PK中
        if (item.liveStatus == 1) {
            tv_pk_btn.setText(R.string.pk_challenge);
            tv_pk_btn.setBackgroundResource(R.drawable.bg_btn_ffa500_ff401a_radius_20);
        } else if (item.liveStatus == 2) {
            tv_pk_btn.setText(R.string.pk_unlive);
            tv_pk_btn.setBackgroundResource(R.drawable.bg_unlike_btn);
        } else if (item.liveStatus == 3) {
            tv_pk_btn.setText(R.string.pk_pking);
            tv_pk_btn.setBackgroundResource(R.drawable.bg_unlike_btn);
        }
    }
}
