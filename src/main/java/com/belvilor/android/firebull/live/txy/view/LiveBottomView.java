/*
 * Runs the bottom bar of a live room: it inflates its own layout, binds the buttons to one click
 * handler, and keeps a chat list fed from IM group messages. setAnchorStatus decides which role
 * the shared buttons play. For the streamer they flip the camera, open beauty, start or leave PK,
 * and toggle flash. For a viewer they send a flame, open the gift board and open the more menu.
 * Sending a flame reads a count kept in shared prefs and posts DonateFireTask. The task writes
 * back the server's count and cooldown and then redraws the wave gauge through
 * updateRemainFlameCount. Incoming TIMMessages pass through addChatRoomMsg, which routes
 * enter-room and flame-donation notices to banner rows and appends the rest to the list. The list
 * follows new messages unless the user has scrolled away, and the handler brings it back to the
 * bottom 4000 ms after scrolling stops.
 */
package com.belvilor.android.firebull.live.txy.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.WeakHandler;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.LiveUserInfoContent;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.firebull.dialog.CommonDialog;
import com.belvilor.android.firebull.dialog.ShareDialog;
import com.belvilor.android.firebull.im.adapter.LiveChatMsgAdapter;
import com.belvilor.android.firebull.im.model.ChatMsgInfo;
import com.belvilor.android.firebull.im.model.ImExtUserInfo;
import com.belvilor.android.firebull.live.pk.CreatPKView;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.live.view.LiveFlameView;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.firebull.ui.widget.WaveView;
import com.belvilor.android.firebull.utils.UIUtils;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;

/**
 * 直播底部交互界面View(IM聊天,打赏,聊天信息列表等)
 */
public class LiveBottomView extends RelativeLayout implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * The what code for the one message LiveBottomHandler acts on. onScrollStateChanged queues it
     * with a delay and cancels it while the user drags or flings.
     */
    public static final int MSG_WHAT_SCROLL_TO_BOTTOM = 2;//滚动页面

    /**
     * Every constructor casts the view's context to this type, so the view must be built inside an
     * AvLiveActivity or construction throws ClassCastException.
     */
    public AvLiveActivity mLiveActivity;

    public ImageView ivBottomShare;
    public ImageView ivBottomBtn1;
    public ImageView ivBottomBtn2;
    public ImageView ivBottomBtn4;
    public WaveView mWaveView;
    public ImageView mFlashIv;
    public LinearLayout llLiveChat;
    public LiveFlameView mLiveFlameView;
    public ImageView mBottomTaskTiptv;

    public LinearLayout mFireGroupll;
    public TextView mFlameMsgTv;
    public ImageView mFireLevelIv;

    public TextView mEnterMsgTv;
    public LinearLayout mEnterGroupll;
    public ImageView mEnterLevelIv;

    public ListView mListView;

    public LiveChatMsgAdapter mAdapter;
    /**
     * Drives the delayed scroll back to the bottom. It holds the view through WeakHandler so that
     * queued messages do not keep the view in memory.
     */
    public LiveBottomHandler mHandler;

    public ShareDialog mShareDialog;
    public Live mLive;
    public LiveUserInfoContent mNormalContent;

    /**
     * Recomputed on every onScroll call. It is true when the last row is the last visible row.
     */
    public boolean isScrollEnd;
    public boolean isLiveCreate;
    /**
     * Set to true while the user drags or flings the list, and cleared by the handler after the
     * delayed scroll. While it is true, addImChatMsg only auto-scrolls if isScrollEnd is also
     * true.
     */
    public boolean isScroll;
    /**
     * Remembered from setFlashAble so that setAnchorStatus can restore the flash button's
     * visibility for the streamer.
     */
    public boolean ableFlash;
    /**
     * Only setPKStatus writes this field, and only for a session user who is a live creator.
     * onClick reads it to choose between opening PK and asking to leave it.
     */
    public boolean isPKing;

    /**
     * All three constructors run the same steps in the same order, so any change must be copied to
     * each. updateRemainFlameCount runs last because it needs mWaveView to be bound already.
     */
    public LiveBottomView(Context context) {
        super(context);
        mLiveActivity = (AvLiveActivity) getContext();
        inflate(mLiveActivity, R.layout.include_live_bottom_view, this);
        llLiveChat = (LinearLayout) findViewById(R.id.ll_live_chat);
        ivBottomShare = (ImageView) findViewById(R.id.iv_live_share);
        ivBottomBtn1 = (ImageView) findViewById(R.id.iv_bottom_btn1);
        ivBottomBtn2 = (ImageView) findViewById(R.id.iv_bottom_btn2);
        ivBottomBtn4 = (ImageView) findViewById(R.id.iv_bottom_btn4);
        mBottomTaskTiptv = (ImageView) findViewById(R.id.tv_bottom_task_tip);
        mWaveView = (WaveView) findViewById(R.id.v_live_flame_count);
        mFlashIv = (ImageView) findViewById(R.id.img_live_flash);

        mFireGroupll = (LinearLayout) findViewById(R.id.ll_fire_group);
        mFlameMsgTv = (TextView) findViewById(R.id.tv_fire_flame_msg);
        mFireLevelIv = (ImageView) findViewById(R.id.iv_fire_level);

        mEnterMsgTv = (TextView) findViewById(R.id.tv_enter_room_msg);
        mEnterGroupll = (LinearLayout) findViewById(R.id.ll_enter_group);
        mEnterLevelIv = (ImageView) findViewById(R.id.iv_enter_level);

        mListView = (ListView) findViewById(R.id.lv_chat_list);

        mAdapter = new LiveChatMsgAdapter(mLiveActivity, mLiveActivity.getRefer());
        mListView.setAdapter(mAdapter);
        // In normal transcript mode the list jumps to new rows only when its last row is already
        // on screen. Otherwise the explicit setSelection calls do the scrolling.
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        // The vertical fading edge is turned on for every device model except the single model
        // string tested here.
        if (!Build.MODEL.equals("Meitu M4s")) {
            mListView.setVerticalFadingEdgeEnabled(true);
        }
        mHandler = new LiveBottomHandler(this);

        setListener();
        updateRemainFlameCount();
    }

    /**
     * Same steps as the one-argument constructor, used when the view is inflated from XML.
     */
    public LiveBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLiveActivity = (AvLiveActivity) getContext();
        inflate(mLiveActivity, R.layout.include_live_bottom_view, this);
        llLiveChat = (LinearLayout) findViewById(R.id.ll_live_chat);
        ivBottomShare = (ImageView) findViewById(R.id.iv_live_share);
        ivBottomBtn1 = (ImageView) findViewById(R.id.iv_bottom_btn1);
        ivBottomBtn2 = (ImageView) findViewById(R.id.iv_bottom_btn2);
        ivBottomBtn4 = (ImageView) findViewById(R.id.iv_bottom_btn4);
        mBottomTaskTiptv = (ImageView) findViewById(R.id.tv_bottom_task_tip);
        mWaveView = (WaveView) findViewById(R.id.v_live_flame_count);
        mFlashIv = (ImageView) findViewById(R.id.img_live_flash);

        mFireGroupll = (LinearLayout) findViewById(R.id.ll_fire_group);
        mFlameMsgTv = (TextView) findViewById(R.id.tv_fire_flame_msg);
        mFireLevelIv = (ImageView) findViewById(R.id.iv_fire_level);

        mEnterMsgTv = (TextView) findViewById(R.id.tv_enter_room_msg);
        mEnterGroupll = (LinearLayout) findViewById(R.id.ll_enter_group);
        mEnterLevelIv = (ImageView) findViewById(R.id.iv_enter_level);

        mListView = (ListView) findViewById(R.id.lv_chat_list);

        mAdapter = new LiveChatMsgAdapter(mLiveActivity, mLiveActivity.getRefer());
        mListView.setAdapter(mAdapter);
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        if (!Build.MODEL.equals("Meitu M4s")) {
            mListView.setVerticalFadingEdgeEnabled(true);
        }
        mHandler = new LiveBottomHandler(this);

        setListener();
        updateRemainFlameCount();
    }

    /**
     * Same steps as the one-argument constructor, with a default style added.
     */
    public LiveBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLiveActivity = (AvLiveActivity) getContext();
        inflate(mLiveActivity, R.layout.include_live_bottom_view, this);
        llLiveChat = (LinearLayout) findViewById(R.id.ll_live_chat);
        ivBottomShare = (ImageView) findViewById(R.id.iv_live_share);
        ivBottomBtn1 = (ImageView) findViewById(R.id.iv_bottom_btn1);
        ivBottomBtn2 = (ImageView) findViewById(R.id.iv_bottom_btn2);
        ivBottomBtn4 = (ImageView) findViewById(R.id.iv_bottom_btn4);
        mBottomTaskTiptv = (ImageView) findViewById(R.id.tv_bottom_task_tip);
        mWaveView = (WaveView) findViewById(R.id.v_live_flame_count);
        mFlashIv = (ImageView) findViewById(R.id.img_live_flash);

        mFireGroupll = (LinearLayout) findViewById(R.id.ll_fire_group);
        mFlameMsgTv = (TextView) findViewById(R.id.tv_fire_flame_msg);
        mFireLevelIv = (ImageView) findViewById(R.id.iv_fire_level);

        mEnterMsgTv = (TextView) findViewById(R.id.tv_enter_room_msg);
        mEnterGroupll = (LinearLayout) findViewById(R.id.ll_enter_group);
        mEnterLevelIv = (ImageView) findViewById(R.id.iv_enter_level);

        mListView = (ListView) findViewById(R.id.lv_chat_list);

        mAdapter = new LiveChatMsgAdapter(mLiveActivity, mLiveActivity.getRefer());
        mListView.setAdapter(mAdapter);
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        if (!Build.MODEL.equals("Meitu M4s")) {
            mListView.setVerticalFadingEdgeEnabled(true);
        }
        mHandler = new LiveBottomHandler(this);

        setListener();
        updateRemainFlameCount();
    }

    /**
     * Static, so it holds no strong reference to the view. It reaches the view only through
     * getOwner.
     */
    private static class LiveBottomHandler extends WeakHandler<LiveBottomView> {

        private LiveBottomHandler(LiveBottomView view) {
            super(view);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveBottomView bottomView = getOwner();
            // If the view has been collected or the activity is finishing, the handler drops every
            // queued message and skips the scroll, so nothing touches a dead screen.
            if (bottomView == null || bottomView.getContext() == null || ((Activity) bottomView
                    .getContext()).isFinishing()) {
                removeCallbacksAndMessages(null);
                return;
            }
            if (msg.what == MSG_WHAT_SCROLL_TO_BOTTOM) {
                // Scrolls only when the list holds at least two rows. setSelection targets the
                // index count minus one.
                if (bottomView.mAdapter.getCount() > 1) {
                    bottomView.setSelection();
                }
                // Clearing isScroll lets addImChatMsg auto-scroll again for later messages.
                bottomView.isScroll = false;
            }
        }
    }

    /**
     * Donates one fire flame if any remain.
     */
    private void donateFireFlame() {
        // When the key has never been saved, the count defaults to 10, so a first-time viewer
        // starts with ten flames.
        int remainFlameCount = PrefsUtil.getCommonIntPrefs("flag_remain_flame_count", 10);
        if (remainFlameCount <= 0) {
            UIUtils.INSTANCE.showShortMessage(this, R.string.praise_out);
            return;
        }

        // re-enabled when the donate request finishes
        ivBottomBtn1.setEnabled(false);

        // The flame view is created lazily and reused for every later donation.
        if (mLiveFlameView == null) {
            mLiveFlameView = new LiveFlameView(mLiveActivity);
        }
        // The flame animation plays before the request is sent, so it shows even when the server
        // later rejects the donation.
        mLiveFlameView.showGift(null);

        new DonateFireTask(this).post();
    }

    /**
     * A static request class that holds the view only weakly, so a pending network call does not
     * keep the live screen alive. Each callback checks that the view and activity still exist
     * before touching the UI.
     */
    public static class DonateFireTask extends GsonRequestWrapper<ResultInfoContent> {

        public WeakReference<LiveBottomView> mWeak;

        private DonateFireTask(LiveBottomView view) {
            mWeak = new WeakReference<>(view);
        }

        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().DONATE_FIRE;
        }

        @Override
        public ArrayMap<String, String> getPostParams() {
            // If the view is gone or the activity is finishing, only the base params from
            // PostParams are sent, without num or lsid.
            ArrayMap<String, String> params = PostParams.getPostParams(WaquAPI.getInstance().DONATE_FIRE);
            LiveBottomView view = mWeak.get();
            if (view == null || view.mLiveActivity == null || view.mLiveActivity.isFinishing()) {
                return params;
            }

            // Each request donates exactly one flame. lsid is added only after setLive has stored
            // a Live.
            params.put("num", "1");
            if (view.mLive != null) {
                params.put("lsid", view.mLive.lsid);
            }
            return params;
        }

        private void post() {
            // Starts the request, with the response parsed into ResultInfoContent.
            start(1, ResultInfoContent.class);
        }

        @Override
        public void onAuthFailure(int authCode) {
            sendFireFlameFail();

            // Every auth failure first re-enables the button and shows the failure toast. A 403
            // code then also logs the user out.
            if (authCode == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        @Override
        public void onError(int errCode, VolleyError error) {
            sendFireFlameFail();
        }

        @Override
        public void onSuccess(ResultInfoContent resultInfoContent) {
            LiveBottomView view = mWeak.get();
            if (view == null || view.mLiveActivity == null || view.mLiveActivity.isFinishing()) {
                return;
            }

            // The button is re-enabled before the result is inspected, so it comes back on both
            // the success and the refusal paths.
            view.ivBottomBtn1.setEnabled(true);
            if (resultInfoContent != null) {
                // The server's remaining count overwrites the local one even when success is
                // false, so the gauge follows the server.
                PrefsUtil.saveCommonIntPrefs("flag_remain_flame_count", resultInfoContent.remainFire);
                // A refusal shows the server's msg. If that text is null, a stock failure string
                // is shown instead.
                if (!resultInfoContent.success) {
                    String message = resultInfoContent.msg;
                    if (StringUtil.isNull(message)) {
                        message = view.getResources().getString(R.string.praise_fail);
                    }
                    UIUtils.INSTANCE.showShortMessage(view, message);
                }
                // When the server reports none left, the restore time is set to 0 and the cooldown
                // to 300. With those values, updateRemainFlameCount computes progress 0 and draws
                // the gauge at 10.
                if (resultInfoContent.remainFire <= 0) {
                    //存储当前火苗的剩余恢复数
                    PrefsUtil.saveCommonIntPrefs("flag_flame_restore_seconds", 0);
                    PrefsUtil.saveCommonIntPrefs("flag_flame_colddown_seconds", 300);
                }
                view.updateRemainFlameCount();
            } else {
                UIUtils.INSTANCE.showShortMessage(view, R.string.praise_fail);
            }
        }

        private void sendFireFlameFail() {
            LiveBottomView view = mWeak.get();
            if (view == null || view.mLiveActivity == null || view.mLiveActivity.isFinishing()) {
                return;
            }
            view.ivBottomBtn1.setEnabled(true);
            UIUtils.INSTANCE.showShortMessage(view, R.string.live_donate_flame_fail);
        }
    }

    /**
     * Shows the remaining flame count and the restore progress.
     */
    public void updateRemainFlameCount() {
        // Live creators never see the gauge, because setAnchorStatus hides it for them, so the
        // method does nothing for them.
        if (Session.getInstance().getCurUserInfo().isLiveCreater) {
            return;
        }

        int remainFlameCount = PrefsUtil.getCommonIntPrefs("flag_remain_flame_count", 10);
        int restoreSeconds = PrefsUtil.getCommonIntPrefs("flag_flame_restore_seconds", 0);
        int globalSeconds = PrefsUtil.getCommonIntPrefs("flag_flame_colddown_seconds", 300);
        // Integer percent of the cooldown that has passed. For example, a restore of 150 over a
        // cooldown of 300 gives 150*100/300 = 50.
        int progress = restoreSeconds * 100 / globalSeconds;

        // Any flames left fill the gauge to 100. Otherwise progress is clamped: below 10 shows 10,
        // 10 to 94 shows as is, 95 to 99 shows 95, and 100 or more shows 100. For example, 290
        // over 300 gives 96, which shows 95.
        if (remainFlameCount > 0) {
            mWaveView.setProgressValue(100);
        } else if (progress < 10) {
            mWaveView.setProgressValue(10);
        } else if (progress < 95) {
            mWaveView.setProgressValue(progress);
        } else if (progress < 100) {
            mWaveView.setProgressValue(95);
        } else {
            mWaveView.setProgressValue(100);
        }
        // The gauge's center text shows the remaining count, even when the fill level comes from
        // restore progress.
        mWaveView.setCenterTitle(String.valueOf(remainFlameCount));
    }

    private void setListener() {
        llLiveChat.setOnClickListener(this);
        ivBottomShare.setOnClickListener(this);
        ivBottomBtn1.setOnClickListener(this);
        ivBottomBtn2.setOnClickListener(this);
        ivBottomBtn4.setOnClickListener(this);
        mFlashIv.setOnClickListener(this);
        mListView.setOnScrollListener(this);
    }

    /**
     * Set list selection.
     */
    private void setSelection() {
        // Smoothly scrolls to the last index. Both callers first check that there are at least two
        // rows, so the index is never negative.
        mListView.smoothScrollToPosition(mAdapter.getCount() - 1);
    }

    @Override
    public void onClick(View view) {
        // One handler for all six buttons, matched by identity against the bound fields. The
        // role-based buttons read isLiveCreate at click time.
        if (view == llLiveChat) {
            // A forbidden user cannot open chat input. Gift and flame clicks make the same check,
            // passing true instead.
            if (mLiveActivity.isForbidden(false)) {
                return;
            }
            // The soft keyboard is requested first, and then the activity's chat input view is
            // shown.
            updateChatMsgLayout(true);
            mLiveActivity.getLiveInputHelper().showLiveChatInputView();
        } else if (view == ivBottomShare) {
            // Sharing needs a Live from setLive, so taps before then are ignored.
            if (mLive == null) return;
            showShareDialog();
        } else if (view == ivBottomBtn2) {
            // The streamer opens the beauty panel. A viewer opens the gift board, and an analytics
            // event is logged.
            if (isLiveCreate) {
                mLiveActivity.getLiveBeautyHelper().showBeautyView();
            } else {
                if (mLiveActivity.isForbidden(true)) {
                    return;
                }
                mLiveActivity.getLiveGiftHelper().showGiftBoardView("default");
                Analytics.getInstance().event("btncli", "type:gift",
                        "refer:" + mLiveActivity.getRefer(),
                        "source:" + mLiveActivity.getSourceRefer());
            }
        } else if (view == ivBottomBtn1) {
            // The same button flips the camera for the streamer and donates a flame for a viewer.
            if (isLiveCreate) {
                mLiveActivity.onSwitchCamera();
            } else {
                if (mLiveActivity.isForbidden(true)) {
                    return;
                }
                donateFireFlame();
            }
        } else if (view == mFlashIv) {
            mLiveActivity.enableFlashMode();
        } else if (view == ivBottomBtn4) {
            if (!isLiveCreate) {
                mLiveActivity.getLiveGiftHelper().showBottomTabView(mNormalContent);
                Analytics.getInstance().event("btncli", "type:more_func");
            } else {
                // When not in PK, the PK creation view opens. During PK, a confirmation dialog is
                // shown, and only its positive button calls giveUpPk.
                if (!isPKing) {//点击了PK按钮
                    new CreatPKView(mLiveActivity).showView(mLive);
                    Analytics.getInstance().event("btncli", "type:pk_entrance");
                } else {
                    CommonDialog exitDialog = new CommonDialog(mLiveActivity);
                    exitDialog.setMessage("是否退出PK?");
                    // Both listeners hide the dialog they close over before acting, so the dialog
                    // is dismissed whichever button is pressed.
                    exitDialog.setPositiveListener(R.string.app_sure, v -> {
                        exitDialog.hideDialog();
                        mLiveActivity.giveUpPk();
                    });

                    exitDialog.setCancelListener(R.string.app_cancel, v -> {
                        exitDialog.hideDialog();
                    });
                    exitDialog.showDialog();
                    Analytics.getInstance().event("btncli", "type:end_pk");
                }
            }
        }
    }

    /**
     * Stores the room and user data that sharing, donation and the more menu read later. Only
     * viewers have the task tip updated here, and it shows only when both task prefs are true.
     */
    public void setLive(Live live, LiveUserInfoContent infoContent) {
        mLive = live;
        mNormalContent = infoContent;

        if (!isLiveCreate) {
            if (PrefsUtil.getCommonBooleanPrefs("flag_task_open", false)
                    && PrefsUtil.getCommonBooleanPrefs("flag_task_mark", false)) {
                mBottomTaskTiptv.setVisibility(View.VISIBLE);
            } else {
                mBottomTaskTiptv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The share dialog is built once and reused. Each tap shares the current mLive.
     */
    private void showShareDialog() {
        if (mShareDialog == null) {
            mShareDialog = new ShareDialog((BaseActivity) getContext(), mLiveActivity.getRefer());
        }
        mShareDialog.shareLive(mLive);
        Analytics.getInstance().event("btncli", "type:share_room");
    }

    /**
     * Switches the role-based buttons. The flash button takes its visibility from ableFlash, so
     * setFlashAble should run first. Viewers always have flash hidden, the gauge shown, and the
     * task tip rechecked from prefs.
     */
    public void setAnchorStatus(boolean creater) {
        isLiveCreate = creater;

        if (isLiveCreate) {
            mFlashIv.setVisibility(ableFlash ? View.VISIBLE : View.GONE);
            ivBottomBtn1.setImageResource(R.mipmap.ic_live_overturn);
            ivBottomBtn2.setImageResource(R.mipmap.ic_live_beauty);
            ivBottomBtn4.setImageResource(R.mipmap.ic_live_pk);

            mWaveView.setVisibility(View.GONE);
        } else {
            mFlashIv.setVisibility(View.GONE);
            ivBottomBtn1.setImageResource(R.mipmap.ic_live_huoyan);
            ivBottomBtn2.setImageResource(R.mipmap.ic_live_gift);
            ivBottomBtn4.setImageResource(R.mipmap.ic_live_menu);

            mWaveView.setVisibility(View.VISIBLE);

            if (PrefsUtil.getCommonBooleanPrefs("flag_task_open", false)
                    && PrefsUtil.getCommonBooleanPrefs("flag_task_mark", false)) {
                mBottomTaskTiptv.setVisibility(View.VISIBLE);
            } else {
                mBottomTaskTiptv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clearing the mark pref keeps the tip hidden in later setLive and setAnchorStatus calls, not
     * just on this screen.
     */
    public void setTaskTipGone() {
        PrefsUtil.saveCommonBooleanPrefs("flag_task_mark", false);

        if (mBottomTaskTiptv != null) {
            mBottomTaskTiptv.setVisibility(View.GONE);
        }
    }

    /**
     * Only a session user who is a live creator changes isPKing or the PK icon. Calls from a
     * viewer's session are ignored.
     */
    public void setPKStatus(boolean isPk) {
        if (Session.getInstance().getCurUserInfo().isLiveCreater) {
            isPKing = isPk;
            if (!isPKing) {
                ivBottomBtn4.setImageResource(R.mipmap.ic_live_pk);
            } else {
                ivBottomBtn4.setImageResource(R.mipmap.ic_pk_renounce);
            }
        }
    }

    /**
     * Only the streamer's PK button is shown or hidden. A viewer's menu button is left as it is.
     */
    public void setPkOpen(boolean isPkOpen) {
        if (isLiveCreate) {
            ivBottomBtn4.setVisibility(isPkOpen ? VISIBLE : GONE);
        }
    }

    /**
     * setting flash key
     *
     * @param flag is support
     */
    public void setFlashAble(boolean flag) {
        ableFlash = flag;

        // Each support change resets the icon to the closed state. switchFlashMode then reflects
        // the real flash status.
        mFlashIv.setImageResource(R.mipmap.live_ic_flash_closed);
        mFlashIv.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public void switchFlashMode(boolean status) {
        if (status) {
            mFlashIv.setImageResource(R.mipmap.live_ic_flash);
        } else {
            mFlashIv.setImageResource(R.mipmap.live_ic_flash_closed);
        }
    }

    /**
     * Only enter equal to true does anything, by showing the soft keyboard. False is a no-op.
     */
    public void updateChatMsgLayout(boolean enter) {
        if (enter) {
            mLiveActivity.getLiveInputHelper().showSoftInput();
        }
    }

    /**
     * Forwards the host's lifecycle to the wave animation, so it stops while paused and restarts
     * on resume.
     */
    public void onPause() {
        if (mWaveView != null) {
            mWaveView.pauseAnimation();
        }
    }

    public void onResume() {
        if (mWaveView != null) {
            mWaveView.resumeAnimation();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Dragging or flinging cancels any queued return to the bottom, so the list does not jump
        // while the user is reading.
        if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState || AbsListView
                .OnScrollListener.SCROLL_STATE_FLING == scrollState) {
            mHandler.removeMessages(MSG_WHAT_SCROLL_TO_BOTTOM);
            isScroll = true;
        } else if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
            // When scrolling stops away from the end, a return to the bottom is queued for 4000 ms
            // later. Stopping at the end queues nothing.
            if (!isScrollEnd) {
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_SCROLL_TO_BOTTOM, 4000);
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstItem, int visibleCount, int totalCount) {
        // For example, rows 95 to 99 visible out of 100 gives 95 + 5 = 100, so it is true. An
        // empty list also gives 0 + 0 = 0, which is true.
        isScrollEnd = firstItem + visibleCount == totalCount;
    }


    /**
     * add message to chat list.
     */
    private void addImChatMsg(ChatMsgInfo msg) {
        try {
            // Once the list holds 300 rows, the oldest rows are removed until fewer than 100
            // remain. That leaves 99 rows, and adding the new message makes 100.
            if (mAdapter.getList().size() >= 300) {//最多保存300个聊天对象
                while (mAdapter.getCount() >= 100) {
                    mAdapter.getList().remove(0);
                }
                mAdapter.notifyDataSetChanged();
            }
            mAdapter.add(msg);
            mAdapter.notifyDataSetChanged();
            // Follows the new row unless the user is scrolling and not at the end. A single-row
            // list is never scrolled.
            if (mAdapter.getCount() > 1 && (!isScroll || isScrollEnd)) {
                setSelection();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Custom and group-system elements both go to the ext slot, and text goes to the main slot. A
     * later element of the same kind overwrites an earlier one. Any other element type drops the
     * whole message.
     */
    public void addChatRoomMsg(TIMMessage message) {
        ChatMsgInfo msg = new ChatMsgInfo();
        msg.setMessage(message);
        boolean supported = true;
        for (int i = 0; i < message.getElementCount(); i++) {
            TIMElem imElem = message.getElement(i);
            if (TIMElemType.Custom == imElem.getType()) {//自定义消息
                msg.setExtElem(imElem);
            } else if (TIMElemType.Text == imElem.getType()) {
                msg.setElem(imElem);
            } else if (TIMElemType.GroupSystem == imElem.getType()) {
                msg.setExtElem(imElem);
            } else {
                supported = false;
            }
        }

        if (!supported) {
            return;
        }

        // Enter-room and flame-donation notices go to their banner rows and are not added to the
        // chat list.
        if (isEnterRoomMsg(msg.getIMUserInfo()) || isDonateFlameMsg(msg.getIMUserInfo()))
            return;

        addImChatMsg(msg);
    }

    /**
     * 处理用户进入房间的用户文案
     */
    private boolean isEnterRoomMsg(ImExtUserInfo userInfo) {
        // Only messages of type enter are handled here. For those, the text and level icon replace
        // whatever the banner showed before.
        if (!"enter".equals(userInfo.type)) {
            return false;
        }

        mEnterMsgTv.setText(userInfo.data);
        ImageLoaderUtil.loadImage(userInfo.fromUser.userLevelPic, mEnterLevelIv);
        // The banner is only ever made visible here. It is not hidden again.
        if (mEnterGroupll.getVisibility() == View.GONE) {
            mEnterGroupll.setVisibility(View.VISIBLE);
        }

        return true;
    }

    /**
     * 处理送出点赞火苗的用户文案
     */
    private boolean isDonateFlameMsg(ImExtUserInfo userInfo) {
        // Only a donate message whose donate_type is flame counts. Other donations fall through to
        // the chat list.
        if (!"donate".equals(userInfo.type) || !"flame".equals(userInfo.donate_type)) {
            return false;
        }

        // Null data is treated as an empty string, so the banner is cleared rather than throwing.
        String data = userInfo.data == null ? "" : userInfo.data;
        SpannableString content = new SpannableString(data);

        // Text of six or more characters is split, with the first span on all but the last six
        // characters and the second span on those six. For example, 8 characters are split as 0 to
        // 2 and 2 to 8. Shorter text gets no spans.
        if (data.length() >= 6) {
            ForegroundColorSpan cyanSpan = new ForegroundColorSpan(Color.parseColor("#44DFFF"));
            ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.parseColor("#FFFFFF"));
            content.setSpan(cyanSpan, 0, data.length() - 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            content.setSpan(whiteSpan, data.length() - 6, data.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        mFlameMsgTv.setText(content);
        ImageLoaderUtil.loadImage(userInfo.fromUser.userLevelPic, mFireLevelIv);
        if (mFireGroupll.getVisibility() == View.GONE) {
            mFireGroupll.setVisibility(View.VISIBLE);
        }

        return true;
    }
}
