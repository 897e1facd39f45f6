/*
 * A row in the PK candidate list that shows a user's avatar, name and online count, with a
 * challenge button. setCardContent binds a PkUserInfo and resets its btn_status to false. Tapping
 * the button sets btn_status to true and sends a PK invite for the current AvLiveActivity room.
 * Only a failure clears btn_status, so after a pending or successful invite, further taps are
 * ignored until the row is bound again.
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
import com.belvilor.android.framework.utils.ImageLoaderUtil;

public class CardPKAnchorView extends AbstractCard<PkUserInfo> {

    public ImageView iv_user_pic;
    public TextView tv_user_name, tv_online_count, tv_pk_btn;

    public CardPKAnchorView(Context context, String refer) {
        super(context, refer);
        init();
    }

    public CardPKAnchorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CardPKAnchorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.item_pk_userinfo, this);
        iv_user_pic = (ImageView) findViewById(R.id.iv_user_pic);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_online_count = (TextView) findViewById(R.id.tv_online_count);
        tv_pk_btn = (TextView) findViewById(R.id.tv_pk_btn);
        // The whole card gets this listener too, but beyond super.onClick, onClick only acts on
        // taps on tv_pk_btn.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The host must be AvLiveActivity, because its context is cast to read the room's lsid.
        // btn_status is set before the request, so a second tap while it runs is ignored.
        if (v == tv_pk_btn && !mItemObj.btn_status) {
            mItemObj.btn_status = true;
            new LivePkTask().pkInvited(((AvLiveActivity) mContext).getLive().lsid, mItemObj.uid,
                    new LivePkTask.OnLivePkCallBack() {
                        @Override
                        public void onSuccess() {
                            // btn_status stays true after success, so the button keeps the invited
                            // look and ignores taps.
                            tv_pk_btn.setText(R.string.app_invite);
                            tv_pk_btn.setBackgroundResource(R.drawable.bg_unlike_btn);
                        }

                        @Override
                        public void onError(String message) {
                            mItemObj.btn_status = false;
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

        // Resetting on every bind clears a mark left by an earlier invite, and the lines below
        // restore the challenge text and background.
        mItemObj.btn_status = false;
        ImageLoaderUtil.loadImage(item.picAddress, iv_user_pic);
        tv_user_name.setText(item.nickName);
        // The online count fills the first argument, so 25 shows as "25在线".
        tv_online_count.setText(String.format("%1$s在线", item.onLineCount));
        tv_pk_btn.setText(R.string.pk_challenge);
        tv_pk_btn.setBackgroundResource(R.drawable.bg_btn_ffa500_ff401a_radius_20);
        tv_pk_btn.setOnClickListener(this);
    }
}
