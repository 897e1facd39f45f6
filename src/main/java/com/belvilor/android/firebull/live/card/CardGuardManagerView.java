/*
 * Shows one member row with avatar, name, level badge and a button that bans or unbans that member
 * from chatting. setCardContent fills the views, and the button label comes from the member's
 * isForbid flag. Tapping the button sends either the unban request (UnSilentUser) or the inline
 * ban request. Each request posts the member uid, plus the current live session id when one
 * exists. A successful reply flips isForbid on the bound member and redraws the button, so the
 * next tap sends the opposite request; any failure only closes the progress dialog and shows a
 * toast.
 */
package com.belvilor.android.firebull.live.card;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.ui.card.AbstractCard;
import com.belvilor.android.firebull.ui.dialog.MProgressDialog;
import com.belvilor.android.firebull.ui.widget.CircleImageView;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 管理员话卡片
 */
public class CardGuardManagerView extends AbstractCard<Anchor> implements View.OnClickListener {
    /**
     * 用户头像
     **/
    public CircleImageView mUserPicIv;
    /**
     * 用户名
     **/
    public TextView mUserNameTv;
    /**
     * 用户等级
     **/
    public ImageView mUserLevelIv;
    /**
     * 禁言动作
     **/
    public TextView mFollowActionTv;

    /**
     * Both constructors run init after the superclass constructor, so the child views exist before
     * any call to setCardContent.
     */
    public CardGuardManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public CardGuardManagerView(Context context, String tagName) {
        super(context, tagName);
        init();
    }

    /**
     * Inflates the member item layout into this card and caches its child views; only the action
     * button is given this card as its click listener here.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layer_online_member_item, this);

        mUserPicIv = (CircleImageView) findViewById(R.id.iv_user_pic);
        mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
        mUserLevelIv = (ImageView) findViewById(R.id.img_user_level);
        mFollowActionTv = (TextView) findViewById(R.id.tv_user_attention);
        mFollowActionTv.setOnClickListener(this);
    }

    /**
     * Requires mItemObj to be set. A missing level picture URL falls back to the built-in default
     * level icon. The button state is refreshed last, from the same member.
     */
    private void setValueInfo() {
        ImageLoaderUtil.loadImage(mItemObj.picAddress, mUserPicIv);
        mUserNameTv.setText(mItemObj.nickName);
        if (StringUtil.isNull(mItemObj.userLevelPic)) {
            mUserLevelIv.setImageResource(R.mipmap.ic_user_level_def);
        } else {
            ImageLoaderUtil.loadImage(mItemObj.userLevelPic, mUserLevelIv);
        }
        updateFollowAction(mItemObj);

    }

    @Override
    public void onClick(View v) {
        // A tap on the card itself asks the host AvLiveActivity's gift helper to show the anchor
        // view for this member's uid; in any other host it does nothing.
        if (v == this) {
            if (mItemObj != null) {
                if (mContext instanceof AvLiveActivity) {
                    ((AvLiveActivity) mContext).getLiveGiftHelper().showLiveAnchorView(mItemObj.uid);
                }
            }
        } else if (v == mFollowActionTv) {
            if (mItemObj == null) {
                return;
            }
            // The current isForbid flag picks the request: a banned member gets the unban request,
            // any other member the ban request. The flag itself changes only after the server
            // reports success.
            if (mItemObj.isForbid) {
                UnSilentUser unSilentUser = new UnSilentUser();
                unSilentUser.start();
            } else {
                silentUser();
            }
        }
    }

    /**
     * 取消禁言功能
     */
    public class UnSilentUser extends GsonRequestWrapper<ResultInfoContent> {
        /**
         * Progress dialog created together with the request object; every outcome callback closes
         * it through dismiss.
         */
        public final ProgressDialog dialog;

        public UnSilentUser() {
            dialog = MProgressDialog.dialog(mContext, mContext.getString(R.string.s_is_unbaning));
        }

        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().UNSILENT_USER;
        }

        @Override
        public ArrayMap<String, String> getPostParams() {
            // Starts from the common parameters PostParams builds for this URL. It adds the live
            // session id only when the application has a live page, then the target member as
            // fanUid.
            ArrayMap<String, String> arrayMap = PostParams.getPostParams(generalUrl());
            if (BullApplication.getInstance().getLivePage() != null) {
                arrayMap.put("lsid", BullApplication.getInstance().getLivePage().getLive().lsid);
            }
            arrayMap.put("fanUid", mItemObj.uid);
            return arrayMap;
        }

        @Override
        public void onSuccess(ResultInfoContent result) {
            // Success clears isForbid and redraws the button before the toast. A failed reply
            // shows the server message when it is non-empty, otherwise a generic error string.
            if (result != null && result.success) {
                mItemObj.isForbid = false;
                updateFollowAction(mItemObj);
                dismiss(mContext.getString(R.string.s_unban_success));
            } else if (result != null && StringUtil.isNotNull(result.msg)) {
                dismiss(result.msg);
            } else {
                dismiss(mContext.getString(R.string.s_video_diamond_error));
            }
        }

        @Override
        public void onError(int errCode, VolleyError error) {
            dismiss(mContext.getString(R.string.s_unban_fail));
        }

        @Override
        public void onAuthFailure(int errCode) {
            dismiss(mContext.getString(R.string.s_unban_fail));
        }

        public void start() {
            // Sends the request as a POST and parses the reply into ResultInfoContent; the outcome
            // arrives later through the callbacks above.
            start(Request.Method.POST, ResultInfoContent.class);
        }

        /**
         * Closes the dialog if one was created and shows the message as a short toast on this
         * card's context.
         */
        private void dismiss(String msg) {
            if (dialog != null) {
                dialog.dismiss();
            }
            CommonUtil.showToast(CardGuardManagerView.this.getContext(), msg, Toast.LENGTH_SHORT);
        }


    }

    /**
     * 禁言
     */
    private void silentUser() {
        // The ban flow mirrors UnSilentUser but is built inline; its success branch checks
        // for a null result, like the unban path.
        final ProgressDialog dialog = MProgressDialog.dialog(mContext, "正在禁言...");
        // Ban request built as an anonymous wrapper; it captures the local dialog so its own
        // dismiss can close it.
        GsonRequestWrapper<ResultInfoContent> gson = new GsonRequestWrapper<ResultInfoContent>() {

            @Override
            public String generalUrl() {
                return WaquAPI.getInstance().SILENT_USER;
            }

            @Override
            public ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = PostParams.getPostParams(generalUrl());
                params.put("fanUid", mItemObj.uid);
                if (BullApplication.getInstance().getLivePage() != null) {
                    params.put("lsid", BullApplication.getInstance().getLivePage().getLive().lsid);
                }
                return params;
            }

            @Override
            public void onSuccess(ResultInfoContent result) {
                // Success toasts first, then sets isForbid and redraws the button so it now offers
                // unbanning.
                if (result != null && result.success) {
                    dismiss("禁言成功");
                    mItemObj.isForbid = true;
                    updateFollowAction(mItemObj);
                } else if (result != null) {
                    dismiss(result.msg);
                } else {
                    dismiss("禁言失败,请重试!");
                }
            }

            @Override
            public void onError(int errCode, VolleyError error) {
                dismiss("禁言失败,请重试!");
            }

            @Override
            public void onAuthFailure(int cause) {
                dismiss("禁言失败,请重试!");
            }

            private void dismiss(String msg) {
                // The dialog is closed only while the card's context is an Activity that is not
                // finishing; the toast is shown in every case.
                if (dialog != null && CardGuardManagerView.this.getContext() instanceof Activity
                        && !((Activity) CardGuardManagerView.this.getContext()).isFinishing()) {
                    dialog.dismiss();
                }
                CommonUtil.showToast(msg);
            }
        };
        gson.start(Request.Method.POST, ResultInfoContent.class);
    }

    private void updateFollowAction(Anchor user) {
        // Hides the button on the signed-in user's own row, so nobody can ban themselves.
        // Otherwise a banned member gets the release label and its background, and any other
        // member gets the silence label; the text is white in both cases.
        if (Session.getInstance().isCurrentUser(user.uid)) {
            mFollowActionTv.setVisibility(View.GONE);
        } else {
            mFollowActionTv.setVisibility(View.VISIBLE);
            if (user.isForbid) {
                mFollowActionTv.setText(mContext.getString(R.string.im_group_release_silent));
                mFollowActionTv.setTextColor(mContext.getResources().getColor(R.color.white));
                mFollowActionTv.setBackgroundResource(R.drawable.bg_release_banned_btn);
            } else {
                mFollowActionTv.setText(mContext.getString(R.string.im_group_silent));
                mFollowActionTv.setTextColor(mContext.getResources().getColor(R.color.white));
                mFollowActionTv.setBackgroundResource(R.drawable.bg_list_like_gradient_corner_20_nor);
            }
        }
    }

    @Override
    public void setCardContent(Anchor object, int position, ViewGroup hiddenPanel) {
        // A null item is ignored and the card keeps whatever it showed before.
        if (object == null) {
            return;
        }
        // Position and item are stored before setValueInfo, which reads mItemObj.
        mPosition = position;
        mItemObj = object;
        setValueInfo();
        analyticsScanUsers();
    }

}
