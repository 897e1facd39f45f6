/*
 * Shows a bottom gift panel for one video and sends donations of gifts, hot cards or a typed
 * ticket amount to that video's publisher. showGiftView attaches the panel and starts
 * LoadDataTask, which fills the gift grid and the balance labels from the server. Taps on the grid
 * and buttons route through onItemClick and onClick into donateGift. donateGift takes the ticket
 * cost off the shown balance before DonateGiftTask posts, and the task puts it back if the request
 * fails. The isFreezen flag and the tasks' weak references tie these async callbacks to the
 * panel's shared state.
 */
package com.belvilor.android.firebull.ui.extendview;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.EventHandler;
import com.belvilor.android.firebull.config.ParamBuilder;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.GiftContent;
import com.belvilor.android.firebull.dialog.CommonDialog;
import com.belvilor.android.firebull.model.CoinVideo;
import com.belvilor.android.firebull.model.DividendInfo;
import com.belvilor.android.firebull.model.Gift;
import com.belvilor.android.firebull.ui.PayActivity;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.ui.adapter.VideoGiftAdapter;
import com.belvilor.android.firebull.ui.animation.SimpleAnimationListener;
import com.belvilor.android.firebull.ui.dialog.CustomDialog;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.firebull.utils.ShortcutsUtil;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

public class FireGiftPanelView extends RelativeLayout implements View.OnClickListener, EventHandler.OnEventChangeListener, LoadStatusView.OnLoadErrorListener, AdapterView.OnItemClickListener {

    /**
     * Set from getContext() in every constructor, so this view must be created with a BaseActivity
     * context or the cast throws.
     */
    public BaseActivity mActivity;
    /**
     * Read from the session once at construction; all later balance edits write into this object's
     * ticketCount.
     */
    public UserInfo mUserInfo;

    public TextView mDonateAuthorTv;
    public TextView mDonateHotcardTv;
    public TextView mHotcardCountTv;
    public LoadStatusView mStatusView;
    public VideoGiftAdapter mAdapter;

    public TextView mFireBalanceTv;
    public TextView mRechargeTv;
    public TextView mGiftDonateTv;
    public RelativeLayout mVideoGiftContainer;

    public TextView mFireCountTv;
    public TextView mDonateTv;

    public Animation mInAnimate;
    public Animation mOutAnimate;

    /**
     * The gift the grid shows as selected; null when the user tapped the selected gift again to
     * clear it.
     */
    public Gift mCurGift;
    /**
     * Last account info from the server; the hot card button reads its remenkaCount.
     */
    public DividendInfo mDividendInfo;
    /**
     * Set by showGiftView; donateGift refuses to run while it is null.
     */
    public CoinVideo mCurVideo;

    /**
     * True while a DonateGiftTask is in flight; donateGift checks it so a second donation cannot
     * start before the first returns.
     */
    public boolean isFreezen;

    /**
     * Built lazily by showAlertDialog and then reused.
     */
    public CommonDialog mAlertDialog;
    /**
     * Built lazily by showRechargeDialog and then reused.
     */
    public CustomDialog mRechargeDialog;

    /**
     * Inflates the panel layout into this view, finds its child views, hooks the grid to a
     * VideoGiftAdapter and sets this object as the listener for each clickable child.
     */
    public FireGiftPanelView(Context context) {
        super(context);
        mActivity = (BaseActivity) getContext();
        inflate(mActivity, R.layout.include_fire_gift_panel_view, this);
        mDonateAuthorTv = (TextView) findViewById(R.id.tv_donate_author);
        mDonateHotcardTv = (TextView) findViewById(R.id.tv_donate_hot_card);
        mHotcardCountTv = (TextView) findViewById(R.id.tv_hot_card_count);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        @SuppressWarnings("ResourceType") GridView videoGiftGridView = (GridView) findViewById(R.id.gv_video_gifts);
        mAdapter = new VideoGiftAdapter(mActivity);
        videoGiftGridView.setAdapter(mAdapter);
        videoGiftGridView.setOnItemClickListener(this);
        mFireBalanceTv = (TextView) findViewById(R.id.tv_fire_ticket_balance);
        mRechargeTv = (TextView) findViewById(R.id.tv_recharge);
        mGiftDonateTv = (TextView) findViewById(R.id.tv_donate_gift);
        mVideoGiftContainer = (RelativeLayout) findViewById(R.id.rlayout_video_gift_container);
        mFireCountTv = (TextView) findViewById(R.id.tv_fire_count);
        mDonateTv = (TextView) findViewById(R.id.tv_donate);

        // The root covers the area outside the panel, so a tap there reaches the `v == this`
        // branch of onClick and dismisses.
        setOnClickListener(this);
        // This click matches no branch in onClick, so a tap inside the panel is used up here and
        // does not fall through to the root's dismiss.
        findViewById(R.id.llayout_panel_content).setOnClickListener(this);
        mDonateAuthorTv.setOnClickListener(this);
        mDonateHotcardTv.setOnClickListener(this);
        mDonateHotcardTv.setSelected(true);
        mRechargeTv.setOnClickListener(this);
        mGiftDonateTv.setOnClickListener(this);
        mVideoGiftContainer.setOnClickListener(this);
        mDonateTv.setOnClickListener(this);
        findViewById(R.id.llayout_video_more_gift).setOnClickListener(this);
        findViewById(R.id.tv_fire_recharge).setOnClickListener(this);
        findViewById(R.id.img_close).setOnClickListener(this);

        mStatusView.setLoadingBgResource(R.color.bg_main);
        // Lets the status view's retry call onError or onEmptyError, both of which reload the
        // gifts.
        mStatusView.setLoadErrorListener(this);
        mUserInfo = Session.getInstance().getCurUserInfo();
    }

    /**
     * Same setup as the one-argument constructor; Android calls this form when the view is
     * inflated from XML.
     */
    public FireGiftPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (BaseActivity) getContext();
        inflate(mActivity, R.layout.include_fire_gift_panel_view, this);
        mDonateAuthorTv = (TextView) findViewById(R.id.tv_donate_author);
        mDonateHotcardTv = (TextView) findViewById(R.id.tv_donate_hot_card);
        mHotcardCountTv = (TextView) findViewById(R.id.tv_hot_card_count);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        @SuppressWarnings("ResourceType") GridView videoGiftGridView = (GridView) findViewById(R.id.gv_video_gifts);
        mAdapter = new VideoGiftAdapter(mActivity);
        videoGiftGridView.setAdapter(mAdapter);
        videoGiftGridView.setOnItemClickListener(this);
        mFireBalanceTv = (TextView) findViewById(R.id.tv_fire_ticket_balance);
        mRechargeTv = (TextView) findViewById(R.id.tv_recharge);
        mGiftDonateTv = (TextView) findViewById(R.id.tv_donate_gift);
        mVideoGiftContainer = (RelativeLayout) findViewById(R.id.rlayout_video_gift_container);
        mFireCountTv = (TextView) findViewById(R.id.tv_fire_count);
        mDonateTv = (TextView) findViewById(R.id.tv_donate);

        setOnClickListener(this);
        findViewById(R.id.llayout_panel_content).setOnClickListener(this);
        mDonateAuthorTv.setOnClickListener(this);
        mDonateHotcardTv.setOnClickListener(this);
        mDonateHotcardTv.setSelected(true);
        mRechargeTv.setOnClickListener(this);
        mGiftDonateTv.setOnClickListener(this);
        mVideoGiftContainer.setOnClickListener(this);
        mDonateTv.setOnClickListener(this);
        findViewById(R.id.llayout_video_more_gift).setOnClickListener(this);
        findViewById(R.id.tv_fire_recharge).setOnClickListener(this);
        findViewById(R.id.img_close).setOnClickListener(this);

        mStatusView.setLoadingBgResource(R.color.bg_main);
        mStatusView.setLoadErrorListener(this);
        mUserInfo = Session.getInstance().getCurUserInfo();
    }

    /**
     * Same setup again, for inflation with a default style attribute.
     */
    public FireGiftPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivity = (BaseActivity) getContext();
        inflate(mActivity, R.layout.include_fire_gift_panel_view, this);
        mDonateAuthorTv = (TextView) findViewById(R.id.tv_donate_author);
        mDonateHotcardTv = (TextView) findViewById(R.id.tv_donate_hot_card);
        mHotcardCountTv = (TextView) findViewById(R.id.tv_hot_card_count);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        @SuppressWarnings("ResourceType") GridView videoGiftGridView = (GridView) findViewById(R.id.gv_video_gifts);
        mAdapter = new VideoGiftAdapter(mActivity);
        videoGiftGridView.setAdapter(mAdapter);
        videoGiftGridView.setOnItemClickListener(this);
        mFireBalanceTv = (TextView) findViewById(R.id.tv_fire_ticket_balance);
        mRechargeTv = (TextView) findViewById(R.id.tv_recharge);
        mGiftDonateTv = (TextView) findViewById(R.id.tv_donate_gift);
        mVideoGiftContainer = (RelativeLayout) findViewById(R.id.rlayout_video_gift_container);
        mFireCountTv = (TextView) findViewById(R.id.tv_fire_count);
        mDonateTv = (TextView) findViewById(R.id.tv_donate);

        setOnClickListener(this);
        findViewById(R.id.llayout_panel_content).setOnClickListener(this);
        mDonateAuthorTv.setOnClickListener(this);
        mDonateHotcardTv.setOnClickListener(this);
        mDonateHotcardTv.setSelected(true);
        mRechargeTv.setOnClickListener(this);
        mGiftDonateTv.setOnClickListener(this);
        mVideoGiftContainer.setOnClickListener(this);
        mDonateTv.setOnClickListener(this);
        findViewById(R.id.llayout_video_more_gift).setOnClickListener(this);
        findViewById(R.id.tv_fire_recharge).setOnClickListener(this);
        findViewById(R.id.img_close).setOnClickListener(this);

        mStatusView.setLoadingBgResource(R.color.bg_main);
        mStatusView.setLoadErrorListener(this);
        mUserInfo = Session.getInstance().getCurUserInfo();
    }

    @Override
    public void onAttachedToWindow() {
        // Listens for app events only while attached, so a detached panel gets no balance updates
        // and is not kept registered.
        super.onAttachedToWindow();
        EventHandler.INSTANCE.regist(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventHandler.INSTANCE.unRegist(this);
    }

    /**
     * Handles each clickable child by comparing the view against the fields or, for views not kept
     * in fields, by id.
     */
    @Override
    public void onClick(View v) {
        if (v == this) {
            dismiss();
        } else if (v == mRechargeTv) {
            PayActivity.invoke(mActivity);
        } else if (v == mGiftDonateTv) {
            donateGift(mCurGift);
        } else if (v == mDonateAuthorTv) {
            CommonDialog alertDialog = new CommonDialog(mActivity);
            // The tip text is read from common prefs; the dialog is shown only when a tip was
            // stored.
            String tips = PrefsUtil.getCommonStringPrefs("video_new_ratio", "");
            if (tips != "") {
                alertDialog.setMessage(tips);
                alertDialog.setPositiveListener(R.string.app_iknow, v1 -> alertDialog.hideDialog());
                alertDialog.showDialog();
            }
        } else if (v == mDonateHotcardTv) {
            // Hot cards can be given only after account info has loaded and shows at least one
            // card.
            if (mDividendInfo == null || mDividendInfo.remenkaCount <= 0) {
                UIUtils.INSTANCE.showShortMessage(mActivity, "热门卡数量不足");
                return;
            }
            // A hot card goes through the same donation path as a gift, told apart by its id.
            Gift gift = new Gift();
            gift.id = Gift.HOT_GIT_ID;
            donateGift(gift);
        } else if (v == mVideoGiftContainer || v.getId() == R.id.img_close) {
            // Closing the custom amount box moves the selection: onItemClick clears the custom
            // gift's flag, then gift 0, not being selected, becomes mCurGift.
            onItemClick(null, null, 0, 0);
            ShortcutsUtil.hideSoftInput(mActivity, mVideoGiftContainer);
            mVideoGiftContainer.setVisibility(View.GONE);
        } else if (v.getId() == R.id.tv_fire_recharge) {
            PayActivity.invoke(mActivity);
        } else if (v == mDonateTv) {
            // Reads the amount typed into the custom box that onItemClick opens.
            String ticketNum = ((EditText) findViewById(R.id.et_fire_gift_count)).getText().toString();
            if (StringUtil.isNull(ticketNum)) {
                UIUtils.INSTANCE.showShortMessage(mGiftDonateTv, R.string.gift_input_gift_tip);
                return;
            }
            // The input is checked only for being empty; the field takes digits only, at most 9
            // (its layout), so Integer.parseInt always has a number it holds.
            int ticket = Integer.parseInt(ticketNum);
            // A custom donation is a Gift with the custom id and the typed ticket count;
            // DonateGiftTask sends that count instead of a gift id.
            Gift gift = new Gift();
            gift.id = Gift.OTHER_GIFT_ID;
            gift.ticket = ticket;
            donateGift(gift);
        }
    }

    /**
     * 打赏礼物
     *
     * @param gift 要打赏的礼物
     */
    private void donateGift(Gift gift) {
        // A null gift means nothing is selected, such as when the user cleared the selection in
        // the grid.
        if (mCurVideo == null || gift == null) {
            UIUtils.INSTANCE.showShortMessage(mActivity, R.string.gift_select_pos_tip);
            return;
        }
        // Only someone else's video can take gifts; a video with no publisher also lands in the
        // own-video branch below.
        if (mCurVideo.publisher != null && !Session.getInstance().isCurrentUser(mCurVideo.publisher.uid)) {
            // With a balance of 100, a gift costing 120 opens the recharge prompt, while one
            // costing 30 moves on to be sent.
            if (gift.ticket > mUserInfo.ticketCount) {
                showRechargeDialog();
            } else {
                // Stops a second request while the first is pending; the flag is cleared only in
                // DonateGiftTask's callbacks.
                if (isFreezen) {
                    UIUtils.INSTANCE.showShortMessage(mActivity, R.string.gift_donating);
                    return;
                }
                isFreezen = true;
                // The balance drops before the request is sent, so 100 minus 30 shows 70 at once;
                // DonateGiftTask adds the 30 back if the donation fails.
                mUserInfo.ticketCount -= gift.ticket;
                mFireBalanceTv.setText(String.valueOf(mUserInfo.ticketCount));
                mFireCountTv.setText(String.format("火票余额：%1$s", mUserInfo.ticketCount));
                new DonateGiftTask(mCurVideo.wid, gift, this).post();
            }
        } else {
            UIUtils.INSTANCE.showShortMessage(mActivity, R.string.gift_donate_self);
        }
    }

    /**
     * 显示alert提示框
     *
     * @param message 提示内容
     */
    private void showAlertDialog(String message) {
        // Cannot be cancelled by tapping outside or Back; only its confirm button closes it.
        if (mAlertDialog == null) {
            mAlertDialog = new CommonDialog(mActivity);
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.setCancelable(false);
            mAlertDialog.setPositiveListener(R.string.app_sure, v -> mAlertDialog.hideDialog());
        }
        mAlertDialog.setMessage(message);
        mAlertDialog.showDialog();
    }

    /**
     * 显示充值提示框
     */
    private void showRechargeDialog() {
        if (mRechargeDialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
            builder.setMessage(R.string.gift_no_ticket);
            // The recharge button reuses the recharge text view's click, which opens PayActivity.
            builder.setRightButton(R.string.app_recharge, v -> mRechargeTv.performClick());
            mRechargeDialog = builder.create();
        }
        mRechargeDialog.showDialog(mActivity);
    }

    /**
     * 更新礼物面板信息
     *
     * @param dividendInfo 账户信息
     */
    private void updateGiftPanelInfo(DividendInfo dividendInfo) {
        // A null account info leaves the labels and mDividendInfo as they were.
        if (dividendInfo != null) {
            mDividendInfo = dividendInfo;
            // The server's dividend count replaces the local ticket balance, overwriting any
            // optimistic deduction.
            mUserInfo.ticketCount = (long) dividendInfo.dividendCount;
            mFireBalanceTv.setText(String.valueOf(mUserInfo.ticketCount));
            mFireCountTv.setText(String.format("火票余额：%1$s", mUserInfo.ticketCount));
            mHotcardCountTv.setText(String.format("热门卡:%1$s", dividendInfo.remenkaCount));
        }
    }

    /**
     * 显示礼物面板并拉取礼物信息
     *
     * @param parent 承载面板的容器
     * @param video  当前视频
     */
    public void showGiftView(ViewGroup parent, CoinVideo video) {
        // Sets the target video before loading, so donations go to this video.
        mCurVideo = video;
        // Takes the panel off any earlier parent first, because a view can have only one parent
        // and addView would throw otherwise.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(FireGiftPanelView.this);
        }
        // The slide-in animation is loaded once and reused for later shows.
        if (mInAnimate == null) {
            mInAnimate = AnimationUtils.loadAnimation(mActivity, R.anim.slide_from_bottom);
        }
        parent.addView(FireGiftPanelView.this);
        startAnimation(mInAnimate);
        // Reloads the gift list and balance each time the panel is shown.
        new LoadDataTask(FireGiftPanelView.this).start(GiftContent.class);
    }

    /**
     * 移除礼物面板
     */
    public void dismiss() {
        // Does nothing when the panel is not attached.
        if (getParent() != null) {
            if (mOutAnimate == null) {
                mOutAnimate = AnimationUtils.loadAnimation(mActivity, R.anim.slide_out_bottom);
                // The panel is removed from its parent only when the slide-out ends, so the
                // animation can play first.
                mOutAnimate.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ((ViewGroup) getParent()).removeView(FireGiftPanelView.this);
                    }
                });
            }
            ((ViewGroup) getParent()).startAnimation(mOutAnimate);
        }
    }

    /**
     * 检测礼物面板是否显示
     */
    public boolean isVisible() {
        // Means the panel is attached to a parent, not the View visibility flag.
        return getParent() != null;
    }

    @Override
    public void onError() {
        new LoadDataTask(this).start(GiftContent.class);
    }

    @Override
    public void onEmptyError() {
        new LoadDataTask(this).start(GiftContent.class);
    }

    @Override
    public void onEventChange(@NotNull EventHandler.Event event) {
        // 1011: 火票余额变化
        if (event.getWhat() == 1011) {
            // Shows the shared balance as it stands now; this handler does not change it.
            mFireBalanceTv.setText(String.valueOf(mUserInfo.ticketCount));
            mFireCountTv.setText(String.format("火票余额：%1$s", mUserInfo.ticketCount));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clears the old flag first so that at most one gift shows as selected.
        if (mCurGift != null) {
            mCurGift.isSelected = false;
        }
        // Assumes position is inside the adapter's list; onClick's close branch passes 0, which throws
        // if the list is still empty because gifts have not loaded.
        Gift gift = mAdapter.getList().get(position);
        // The old gift's flag was cleared above, so this branch runs only when the tapped gift had
        // no stored mCurGift, or the stored one was a different object with its own flag set.
        if (gift.isSelected) {
            mCurGift = null;
            gift.isSelected = false;
        } else {
            mCurGift = gift;
            mCurGift.isSelected = true;
            // The custom gift opens the amount box with an empty field instead of being donated
            // straight away.
            if (Gift.OTHER_GIFT_ID.equals(mCurGift.id)) {
                ((EditText) findViewById(R.id.et_fire_gift_count)).setText("");
                mVideoGiftContainer.setVisibility(View.VISIBLE);
            }
        }
        // Redraws the grid so the new selection flags show.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Posts one donation for a video. It holds the panel weakly, so a pending request does not
     * keep the view alive, and each callback returns early if the panel is gone or its activity is
     * finishing.
     */
    private static class DonateGiftTask extends GsonRequestWrapper<GiftContent> {
        public String mWid;
        public Gift mGift;
        public WeakReference<FireGiftPanelView> mWeak;

        private DonateGiftTask(String wid, Gift gift, FireGiftPanelView giftPanelView) {
            mWid = wid;
            mGift = gift;
            mWeak = new WeakReference<>(giftPanelView);
        }

        @Override
        public int getTimeOutMs() {
            // Ten seconds, after which the request ends and onError runs.
            return 10 * 1000;
        }

        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().DONATE_TICKET;
        }

        @Override
        public ArrayMap<String, String> getPostParams() {
            // Starts from the shared post parameters for this URL and adds the video id.
            ArrayMap<String, String> postParams = PostParams.getPostParams(generalUrl());
            postParams.put("videoId", mWid);
            // A custom gift sends its typed amount as inputTicket; any other gift, hot cards
            // included, sends its id.
            if (Gift.OTHER_GIFT_ID.equals(mGift.id)) {
                postParams.put("inputTicket", String.valueOf(mGift.ticket));
            } else {
                postParams.put("giftId", mGift.id);
            }
            return postParams;
        }

        @Override
        public void onSuccess(GiftContent content) {
            FireGiftPanelView giftView = mWeak.get();
            if (null == giftView || giftView.mActivity == null || giftView.mActivity.isFinishing()) {
                return;
            }

            // Clears the in-flight flag before anything else, so the user can donate again even
            // after a failure.
            giftView.isFreezen = false;
            if (content == null || !content.success) {
                // Hot cards were not charged in tickets, so the refund is skipped for them; other
                // gifts get back what donateGift took, such as 70 back to 100.
                if (!Gift.HOT_GIT_ID.equals(mGift.id)) {
                    giftView.mUserInfo.ticketCount += mGift.ticket;
                }
                giftView.mFireBalanceTv.setText(String.valueOf(giftView.mUserInfo.ticketCount));
                giftView.mFireCountTv.setText(String.format("火票余额：%1$s", giftView.mUserInfo.ticketCount));
                // A server message is shown in the alert dialog; otherwise a generic failure toast
                // is shown.
                if (content != null && StringUtil.isNotNull(content.msg)) {
                    giftView.showAlertDialog(content.msg);
                } else {
                    UIUtils.INSTANCE.showShortMessage(giftView.mActivity, giftView.mActivity.getString(R.string.gift_donate_fail));
                }
                return;
            }
            // On success the server's account info replaces the balance that was lowered before
            // the request.
            giftView.updateGiftPanelInfo(content.accountWrapper);
            // After a custom donation, clicking the container runs onClick's close branch, which
            // hides the amount box and keyboard and moves the selection to gift 0.
            if (Gift.OTHER_GIFT_ID.equals(mGift.id)) {
                giftView.mVideoGiftContainer.performClick();
            }
            UIUtils.INSTANCE.showShortMessage(giftView.mActivity, content.msg);
        }

        @Override
        public void onError(int statusCode, VolleyError error) {
            donateFail();
        }

        @Override
        public void onAuthFailure(int errorNo) {
            donateFail();
            // A 403 ends the session by logging out, after the balance has been restored.
            if (errorNo == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        /**
         * Shared failure path for network and auth errors; it clears the flag and refunds tickets
         * the same way as a failed success response.
         */
        private void donateFail() {
            FireGiftPanelView giftView = mWeak.get();
            if (giftView == null || giftView.mActivity == null || giftView.mActivity.isFinishing()) {
                return;
            }

            giftView.isFreezen = false;
            if (!Gift.HOT_GIT_ID.equals(mGift.id)) {
                giftView.mUserInfo.ticketCount += mGift.ticket;
            }
            giftView.mFireBalanceTv.setText(String.valueOf(giftView.mUserInfo.ticketCount));
            giftView.mFireCountTv.setText(String.format("火票余额：%1$s", giftView.mUserInfo.ticketCount));
            UIUtils.INSTANCE.showShortMessage(giftView.mActivity, giftView.mActivity.getString(R.string.gift_donate_fail));
        }

        public void post() {
            // Sends the request as a POST with the parameters from getPostParams.
            start(Request.Method.POST, GiftContent.class);
        }

    }

    /**
     * Fetches the gift list and account info for the panel, driving the status view through
     * loading, hidden and failed states. Like DonateGiftTask, it holds the panel weakly and
     * ignores callbacks once the panel or activity is gone.
     */
    private static class LoadDataTask extends GsonRequestWrapper<GiftContent> {
        public WeakReference<FireGiftPanelView> mWeak;

        private LoadDataTask(FireGiftPanelView giftView) {
            mWeak = new WeakReference<>(giftView);
        }

        @Override
        public String generalUrl() {
            // Builds a GET URL from the default parameter list; no video id is sent, so the gift
            // list does not depend on the video.
            ParamBuilder builder = new ParamBuilder();
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().GET_GIFTS);
        }

        @Override
        public void onPreExecute() {
            FireGiftPanelView giftView = mWeak.get();
            if (null == giftView || giftView.mActivity == null || giftView.mActivity.isFinishing()) {
                return;
            }

            // Hides the panel content while loading, so stale gifts are not shown during a reload.
            giftView.findViewById(R.id.llayout_panel_content).setVisibility(View.GONE);
            // 0: 加载中
            giftView.mStatusView.setStatus(0, giftView.mActivity.getRefer());
        }

        @Override
        public void onSuccess(GiftContent content) {
            FireGiftPanelView giftView = mWeak.get();
            if (null == giftView || giftView.mActivity == null || giftView.mActivity.isFinishing()) {
                return;
            }

            // 3: 隐藏状态视图
            giftView.mStatusView.setStatus(3, giftView.mActivity.getRefer());
            // A failed response, or a successful one with no gifts, is shown as a failed load, so
            // the retry path is offered.
            if (content == null || !content.success || CommonUtil.isEmpty(content.gifts)) {
                // 4: 加载失败
                giftView.mStatusView.setStatus(4, giftView.mActivity.getRefer());
                return;
            }

            giftView.findViewById(R.id.llayout_panel_content).setVisibility(View.VISIBLE);
            giftView.updateGiftPanelInfo(content.accountWrapper);
            // The first gift is selected by default, so the donate button works without a tap.
            giftView.mCurGift = content.gifts.get(0);
            giftView.mCurGift.isSelected = true;
            // Adds the custom amount entry to the end of the server list; onItemClick and
            // DonateGiftTask treat it by its id.
            Gift gift = new Gift();
            gift.id = Gift.OTHER_GIFT_ID;
            content.gifts.add(gift);
            // Replaces the adapter's list with the new one, so a reload does not keep gifts from
            // the last show.
            giftView.mAdapter.setList(content.gifts);
            giftView.mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(int statusCode, VolleyError error) {
            FireGiftPanelView giftView = mWeak.get();
            if (null == giftView || giftView.mActivity == null || giftView.mActivity.isFinishing()) {
                return;
            }

            giftView.mStatusView.setStatus(4, giftView.mActivity.getRefer());
        }

        @Override
        public void onAuthFailure(int errorNo) {
            FireGiftPanelView giftView = mWeak.get();
            if (null == giftView || giftView.mActivity == null || giftView.mActivity.isFinishing()) {
                return;
            }

            giftView.mStatusView.setStatus(4, giftView.mActivity.getRefer());

            // As in DonateGiftTask, a 403 logs the user out after the failed status is shown.
            if (errorNo == 403) {
                BullApplication.getInstance().logout("");
            }
        }
    }

}
