/*
 * Abstract list card showing a forbidden or banned user's picture and nickname, with an action
 * label to undo the restriction. setCardContent stores the Anchor and list position; the inner
 * UnSilentUser and UnBanUser POST requests read that uid and position later. Each request builds a
 * progress dialog when constructed and, on any outcome, closes it and shows a toast. On a
 * successful result it removes the user's entry from the card's adapter list.
 */
package com.belvilor.android.firebull.live.card;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.firebull.ui.card.AbstractCard;
import com.belvilor.android.firebull.ui.dialog.MProgressDialog;
import com.belvilor.android.firebull.ui.widget.CircleImageView;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

public abstract class CardForbidUserView extends AbstractCard<Anchor> {

    public TextView mUserNameTv;
    public TextView mForbidActionTv;
    public CircleImageView mUserPiciv;

    public CardForbidUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardForbidUserView(Context context, String uuid) {
        super(context, uuid);
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.list_item_forbid_user, this);

        mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
        mForbidActionTv = (TextView) findViewById(R.id.tv_forbid_action);
        mUserPiciv = (CircleImageView) findViewById(R.id.iv_user_pic);
        // Only the action label registers this card as its click listener; the rest of the card
        // does not.
        mForbidActionTv.setOnClickListener(this);
    }

    private void setValueInfo() {
        ImageLoaderUtil.loadImage(mItemObj == null ? "" : mItemObj.picAddress, mUserPiciv);
        mUserNameTv.setText(mItemObj.nickName);
    }

    @Override
    public void setCardContent(Anchor content, int position, ViewGroup parent) {
        // A null item is ignored, leaving the previous item and position in place.
        if (content == null) {
            return;
        }
        // The item and position stored here are what both requests read: uid for the POST
        // parameters and position for list removal.
        mItemObj = content;
        mPosition = position;
        setValueInfo();
        analyticsScanUsers();
    }

    //设为取消禁言的网络请求
    public class UnSilentUser extends GsonRequestWrapper<ResultInfoContent> {

        public final ProgressDialog dialog;

        public UnSilentUser() {
            dialog = MProgressDialog.dialog(mContext, mContext.getString(R.string.s_is_unbaning));
        }

        public void start() {
            start(Request.Method.POST, ResultInfoContent.class);
        }

        /**
         * Closes the dialog and shows text as a short toast; every response callback ends here.
         */
        private void dismiss(String text) {
            if (dialog != null) {
                dialog.dismiss();
            }
            CommonUtil.showToast(CardForbidUserView.this.getContext(), text, Toast.LENGTH_SHORT);
        }

        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().UNSILENT_USER;
        }

        @Override
        public ArrayMap<String, String> getPostParams() {
            // Base parameters come from PostParams for this URL; lsid is added only while a live
            // page exists, and fanUid is the item's uid.
            ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
            if (BullApplication.getInstance().getLivePage() != null) {
                params.put("lsid", BullApplication.getInstance().getLivePage().getLive().lsid);
            }
            params.put("fanUid", mItemObj.uid);
            return params;
        }

        @Override
        public void onAuthFailure(int errorCode) {
            dismiss(mContext.getString(R.string.s_unban_fail));
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            dismiss(mContext.getString(R.string.s_unban_fail));
        }

        /**
         * A success flag removes the entry at mPosition and refreshes the adapter; otherwise the
         * server's msg is shown if non-empty, else the generic unban failure text. Example: a
         * response with success false and msg "x" toasts "x" and keeps the row.
         */
        @Override
        public void onSuccess(ResultInfoContent content) {
            if (content != null && content.success) {
                dismiss(mContext.getString(R.string.s_unban_success));
                if (mAdapter != null) {
                    // remove(int) drops by index, using the position recorded at the last
                    // setCardContent.
                    mAdapter.getList().remove(mPosition);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                if (content != null && StringUtil.isNotNull(content.msg)) {
                    dismiss(content.msg);
                } else {
                    dismiss(mContext.getString(R.string.s_unban_fail));
                }
            }
        }
    }

    //解除拉黑的网络请求
    public class UnBanUser extends GsonRequestWrapper<ResultInfoContent> {

        public final ProgressDialog dialog;
        /**
         * Sent unchanged as the "type" POST parameter.
         */
        public String mUnBanType;

        public UnBanUser(String unbanType) {
            dialog = MProgressDialog.dialog(mContext, mContext.getString(R.string.s_is_unbaning));
            mUnBanType = unbanType;
        }

        public void start() {
            start(Request.Method.POST, ResultInfoContent.class);
        }

        private void dismiss(String text) {
            if (dialog != null) {
                dialog.dismiss();
            }
            CommonUtil.showToast(CardForbidUserView.this.getContext(), text, Toast.LENGTH_SHORT);
        }

        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().UNBAN_KICK_MEMBER;
        }

        @Override
        public ArrayMap<String, String> getPostParams() {
            // This endpoint takes the uid under "fanId", unlike "fanUid" in UnSilentUser.
            ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
            params.put("fanId", mItemObj.uid);
            if (BullApplication.getInstance().getLivePage() != null) {
                params.put("lsid", BullApplication.getInstance().getLivePage().getLive().lsid);
            }
            params.put("type", mUnBanType);
            return params;
        }

        @Override
        public void onAuthFailure(int errorCode) {
            dismiss(mContext.getString(R.string.s_unban_fail));
        }

        @Override
        public void onError(int errorCode, VolleyError error) {
            dismiss(mContext.getString(R.string.s_unban_fail));
        }

        /**
         * Same outcome handling as UnSilentUser: a success flag removes the entry at mPosition,
         * otherwise the server msg or the generic failure text is toasted.
         */
        @Override
        public void onSuccess(ResultInfoContent content) {
            if (content != null && content.success) {
                dismiss(mContext.getString(R.string.s_unban_success));
                if (mAdapter != null) {
                    mAdapter.getList().remove(mPosition);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                if (content != null && StringUtil.isNotNull(content.msg)) {
                    dismiss(content.msg);
                } else {
                    dismiss(mContext.getString(R.string.s_unban_fail));
                }
            }
        }
    }
}
