/*
 * Provides the live-room chat input panel, which sends a text message to the room's group
 * conversation and, in danmaku mode, also posts the text to the danmaku endpoint. A send goes from
 * the send button through sendMsg, which cleans and checks the text, then sendMsgContent, which
 * sends it, shows it locally and hides the panel. SendDanmukuTask then spends one free danmaku or
 * deducts the price from the user's ticket balance. mDanmuCount, mDanmuPrice, isDanmukuOpen and
 * isProactive are shared between the view and that task. setChatRoomId and setLiveInfo must run
 * before sending, or there is no conversation and no lsid.
 */
package com.belvilor.android.firebull.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.SensitiveWordManager;
import com.belvilor.android.firebull.components.SimpleTextWatcher;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;
import com.belvilor.android.firebull.content.ResultInfoContent;
import com.belvilor.android.firebull.im.model.ImExtUserInfo;
import com.belvilor.android.firebull.im.task.VoiceTask;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.firebull.utils.ShortcutsUtil;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.lang.ref.WeakReference;

/**
 * 消息发送View
 */
public class LiveChatInputView extends AbsBaseLiveView implements View.OnClickListener {

    /**
     * Set by casting the constructor's context, so this view can only be created inside an
     * AvLiveActivity; any other context throws ClassCastException.
     */
    public AvLiveActivity mLiveActivity;

    //输入框
    public EditText mMsgContentET;
    //弹幕
    public boolean isDanmukuOpen;
    public ImageView mDanmukuBtn;
    //发送按钮
    public TextView mSendBtn;

    /**
     * Cached group conversation, created on the first send and dropped by setChatRoomId.
     */
    public TIMConversation mConversation;

    public String mChatRoomId;
    //剩余弹幕条数
    public int mDanmuCount;
    //弹幕价格
    public int mDanmuPrice;
    //回复前缀
    public String mReplyPrefix;

    public Live mLive;
    //是否是用户主动发送内容
    public boolean isProactive;

    public LiveChatInputView(Context context) {
        super(context);
        mLiveActivity = (AvLiveActivity) this.getContext();
        inflate(getContext(), R.layout.include_im_input_view, this);
        mMsgContentET = (EditText) findViewById(R.id.et_hall_msg);
        mSendBtn = (TextView) findViewById(R.id.tv_send_msg);
        mDanmukuBtn = (ImageView) findViewById(R.id.img_danmaku);
        setListeners();
    }

    public LiveChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLiveActivity = (AvLiveActivity) this.getContext();
        inflate(getContext(), R.layout.include_im_input_view, this);
        mMsgContentET = (EditText) findViewById(R.id.et_hall_msg);
        mSendBtn = (TextView) findViewById(R.id.tv_send_msg);
        mDanmukuBtn = (ImageView) findViewById(R.id.img_danmaku);
        setListeners();
    }

    @TargetApi(11)
    public LiveChatInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLiveActivity = (AvLiveActivity) this.getContext();
        inflate(getContext(), R.layout.include_im_input_view, this);
        mMsgContentET = (EditText) findViewById(R.id.et_hall_msg);
        mSendBtn = (TextView) findViewById(R.id.tv_send_msg);
        mDanmukuBtn = (ImageView) findViewById(R.id.img_danmaku);
        setListeners();
    }

    private void setListeners() {
        //取消按钮
        findViewById(R.id.tv_input_cancel).setOnClickListener(this);
        //发送按钮
        mSendBtn.setOnClickListener(this);
        //弹幕按钮
        mDanmukuBtn.setOnClickListener(this);

        // Emptying the box, whether by the user or by setText(""), clears the reply prefix so the
        // next reply starts a fresh "@name " chain.
        mMsgContentET.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    mReplyPrefix = "";
                }
            }
        });
    }

    /**
     * 切换弹幕状态
     */
    private void updateDanmukuStatus() {
        // In danmaku mode the hint shows the remaining free count while it is above zero,
        // otherwise the per-message price; either way the typed text is cleared.
        if (isDanmukuOpen) {
            //更新弹幕次数
            if (mDanmuCount > 0)
                mMsgContentET.setHint(String.format(mAvLiveActivity.getString(R.string.live_danmuku_count), mDanmuCount));
            else
                mMsgContentET.setHint(String.format(mAvLiveActivity.getString(R.string.live_danmuku_tip), mDanmuPrice));

            mMsgContentET.setText("");
            mDanmukuBtn.setImageResource(R.mipmap.ic_danmaku_on);
        } else {
            mMsgContentET.setHint(mAvLiveActivity.getString(R.string.live_chat_hint));
            mMsgContentET.setText("");
            mDanmukuBtn.setImageResource(R.mipmap.ic_danmaku_off);
        }
    }

    @Override
    public void hideView() {
        // The 100 ms delay lets the keyboard close before the window mode is switched back and the
        // base class hides the panel.
        postDelayed(() -> {
            ShortcutsUtil.hideSoftInput(mAvLiveActivity, mMsgContentET);
            setFitsSystemWindows(false); //更新窗口模式
            LiveChatInputView.super.hideView();
        }, 100);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_input_cancel:
                hideView();
                break;
            default:
                if (v == mSendBtn) {
                    // Sending stops here whenever the activity reports the user as forbidden from
                    // speaking.
                    if (mLiveActivity.isForbidden(false)) {
                        return;
                    }
                    //弹幕不足并且弹幕开启，提示充值
                    if (mDanmuCount <= 0 && isDanmukuOpen && Session.getInstance().getCurUserInfo().ticketCount < mDanmuPrice) {
                        rechargeTicket(3);
                        return;
                    }
                    sendMsg(mMsgContentET.getText().toString().trim(), true);
                } else if (v == mDanmukuBtn) {
                    // setFilters replaces every filter on the box, so each toggle leaves exactly
                    // one length limit; updateDanmukuStatus runs first and empties the text, so
                    // nothing longer than the new limit is kept.
                    isDanmukuOpen = !isDanmukuOpen;
                    updateDanmukuStatus();

                    if (isDanmukuOpen) {
                        mMsgContentET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});//弹幕限制20个字
                    } else {
                        mMsgContentET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});//普通消息限制60个字
                    }
                }
                break;
        }
    }

    /**
     * 回复消息
     */
    public void replyUser(Anchor anchor) {
        // Replies to oneself and to users without a nickname are ignored.
        if (Session.getInstance().isCurrentUser(anchor.uid)) {
            return;
        }
        if (StringUtil.isNull(anchor.nickName)) {
            return;
        }
        String newPrefix = "@" + anchor.nickName + " ";
        if (StringUtil.isNotNull(mReplyPrefix)) {
            // A name already in the prefix is not added twice; otherwise names pile up, e.g. "@Ann
            // " then Bob gives "@Ann @Bob ".
            if (mReplyPrefix.contains(newPrefix)) {
                return;
            }
            mReplyPrefix = (mReplyPrefix + newPrefix);
        } else {
            mReplyPrefix = (newPrefix);
        }

        // setText("") below fires the text watcher, which resets mReplyPrefix to "", so the prefix
        // is held in a local variable and restored after the append.
        String replyPrefix = mReplyPrefix;

        mMsgContentET.setText("");
        mMsgContentET.append(replyPrefix);
        mReplyPrefix = replyPrefix;
        mMsgContentET.requestFocus();
    }

    public void sendMsg(String msgContent) {
        sendMsg(msgContent, false);
    }

    /**
     * Clearing mConversation makes the next send look up the conversation for the new room instead
     * of reusing the old one.
     */
    public void setChatRoomId(String chatRoomId) {
        mChatRoomId = chatRoomId;
        mConversation = null;
    }

    public void setDanmuCount(int count) {
        mDanmuCount = count;
        updateDanmukuStatus();
    }

    public void setLiveInfo(Live live, int danmuPrice, int danmuCount) {
        mLive = live;
        mDanmuCount = danmuCount;
        mDanmuPrice = danmuPrice;
    }

    public void showSoftInput() {
        //延迟100ms弹出软键盘
        postDelayed(() -> ShortcutsUtil.showSoftInput(getContext(), mMsgContentET), 100);
    }

    @Override
    public void showView() {
        super.showView();
        //显示软键盘，获取焦点
        setFitsSystemWindows(true); //输入框模式
        mMsgContentET.requestFocus();
        showInputSoft(mMsgContentET);
    }

    /**
     * 发送文字消息
     */
    public void sendMsg(String msgContent, boolean isProactive) {
        // Null or empty text is dropped silently; the button path has already trimmed it.
        if (StringUtil.isNull(msgContent)) {
            return;
        }

        if (!NetworkUtil.isConnected(mLiveActivity)) {
            CommonUtil.showToast(getContext().getString(R.string.no_net_error));
            return;
        }

        // Stored so that SendDanmukuTask.onSuccess can tell a user's own send from a programmatic
        // one; it is read when the response arrives, not when it is sent.
        this.isProactive = isProactive;

        //构造一条消息
        try {
            if (msgContent.contains("\n")) {
                msgContent = msgContent.replaceAll("\n", "");
            }

            // The limit is on UTF-8 bytes, not characters: a CJK character takes 3 bytes, so about
            // 341 of them fit in 1024.
            int selfLen = msgContent.getBytes("utf8").length;
            if (selfLen > 1024) {
                CommonUtil.showToast("消息太长，最多1024个字符");
                return;
            }

            TIMMessage msg = new TIMMessage();

            //添加文本内容
            TIMTextElem elem = new TIMTextElem();

            // Sensitive words are replaced after the length check, so the text that is sent, shown
            // and posted as danmaku is the filtered version.
            msgContent = SensitiveWordManager.getInstance().replaceSensitiveWord(msgContent);

            elem.setText(msgContent);
            //将elem添加到消息
            msg.addElement(elem);
            //添加自定义消息
            msg.addElement(ImExtUserInfo.getCustomExtElem(null));
            // sendMsgContent resets the hint to the plain chat hint; the updateDanmukuStatus call
            // below puts the danmaku hint back while the mode is still on.
            sendMsgContent(msg, msgContent);

            //使用独立弹幕行为上报
            if (isDanmukuOpen) {
                updateDanmukuStatus();
                new SendDanmukuTask(this).post(msgContent);
            }
            //上报
            Analytics.getInstance().event("btncli", "type:chat_message", "lsid:" + mLive.lsid);
        } catch (Exception e) {
            // Catches the checked exception of getBytes("utf8") as well as any runtime failure in
            // building, sending or reporting, and only logs it.
            LogUtil.e(e);
        }
    }

    private void sendMsgContent(TIMMessage timMsg, final String msgContent) {
        // The conversation is created lazily and only when a room id is known; it is reused until
        // setChatRoomId clears it.
        if (null == mConversation && StringUtil.isNotNull(mChatRoomId)) {
            mConversation = TIMManager.getInstance().getConversation(
                    TIMConversationType.Group,
                    mChatRoomId);
        }

        if (null == mConversation) {
            CommonUtil.showToast("消息无法发送,请重新进入直播间");
            return;
        }

        // sendMessage returns before the result is known, so the steps after it run for every
        // send, including ones that later fail.
        mConversation.sendMessage(timMsg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {//发送消息失败
                //错误码code和错误描述desc，可用于定位请求失败原因
                String errorDesc = desc;
                // Codes 85 and 6011 get fixed local messages; any other code shows the description
                // the SDK returned.
                if (code == 85) {
                    errorDesc = "消息太长";
                } else if (code == 6011) {
                    errorDesc = "对方账号不存在或未登陆！";
                }
                LogUtil.d("---------send message failed. code: " + code + " errmsg: " + errorDesc);
                CommonUtil.showToast(errorDesc);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {//发送消息成功
                // A successful send is reported with the live session id, but only while live info
                // is set.
                if (mLive != null) {
                    new VoiceTask().reportChat(mLive.lsid, msgContent);
                }
                LogUtil.d("---------Send text Msg ok, msg id = " + timMessage.getMsgId());
            }
        });

        //重置输入框
        mReplyPrefix = "";
        mMsgContentET.setText(mReplyPrefix);
        mMsgContentET.setHint("说点什么吧");

        // The message is added to the local chat list at once rather than after the server
        // confirms it.
        mAvLiveActivity.showChatMsg(timMsg);

        hideView();
    }

    //发送弹幕信息
    private static class SendDanmukuTask extends GsonRequestWrapper<ResultInfoContent> {
        /**
         * A weak reference lets the view and its activity be collected while the request is still
         * pending; each callback first checks that the view is still there and the activity is not
         * finishing.
         */
        public WeakReference<LiveChatInputView> mWeak;

        public SendDanmukuTask(LiveChatInputView inputView) {
            mWeak = new WeakReference<>(inputView);
        }

        public String mMsgContent;

        @Override
        public String generalUrl() {
            return WaquAPI.getInstance().SEND_DANMU;
        }

        @Override
        public ArrayMap<String, String> getPostParams() {
            // If the view is gone, the base parameters are sent without lsid and content.
            ArrayMap<String, String> params = PostParams.getPostParams(WaquAPI.getInstance().SEND_DANMU);
            LiveChatInputView inputView = mWeak.get();
            if (inputView == null || inputView.mAvLiveActivity == null || inputView.mAvLiveActivity.isFinishing()) {
                return params;
            }

            if (inputView.mLive != null) {
                params.put("lsid", inputView.mLive.lsid);
            }
            params.put("content", mMsgContent);

            return params;
        }

        @Override
        public void onAuthFailure(int error) {
            LiveChatInputView inputView = mWeak.get();
            if (inputView == null || inputView.mAvLiveActivity == null || inputView.mAvLiveActivity.isFinishing()) {
                return;
            }

            CommonUtil.showToast(inputView.getResources().getString(R.string.live_danmuku_fail));

            // Every auth failure shows the failure toast; a 403 also logs the user out.
            if (error == 403) {
                BullApplication.getInstance().logout("");
            }
        }

        @Override
        public void onError(int status, VolleyError error) {
            LiveChatInputView inputView = mWeak.get();
            if (inputView == null || inputView.mAvLiveActivity == null || inputView.mAvLiveActivity.isFinishing()) {
                return;
            }

            // A status of 600 or above gets the timeout message; anything lower gets the generic
            // failure message.
            if (status >= 600) {
                CommonUtil.showToast(inputView.getResources().getString(R.string.live_danmuku_timeout));
            } else {
                CommonUtil.showToast(inputView.getResources().getString(R.string.live_danmuku_fail));
            }
        }

        public void post(String msgContent) {
            // The content has to be stored before start, because getPostParams reads it when the
            // request is built.
            this.mMsgContent = msgContent;
            start(1, ResultInfoContent.class);
        }

        @Override
        public void onSuccess(ResultInfoContent obj) {
            LiveChatInputView inputView = mWeak.get();
            if (inputView == null || inputView.mAvLiveActivity == null || inputView.mAvLiveActivity.isFinishing()) {
                return;
            }

            // A null result shows the local failure text; a result with success false shows the
            // server's msg.
            if (obj == null || !obj.success) {
                String msg = (obj == null) ? inputView.getResources().getString(R.string.live_danmuku_fail) : obj.msg;
                CommonUtil.showToast(msg);
                return;
            }

            UserInfo userInfo = Session.getInstance().getCurUserInfo();
            // A free danmaku is spent only if the send came from the user, danmaku mode is still
            // on and the count is above zero; e.g. a count of 2 becomes 1 and the hint is
            // refreshed. Otherwise a price of 10 takes a balance of 50 down to 40.
            if (inputView.isProactive && inputView.isDanmukuOpen && inputView.mDanmuCount > 0) {
                inputView.mDanmuCount--;
                inputView.updateDanmukuStatus();
            } else if (userInfo != null) {
                // The price is deducted locally only when no free danmaku was used.
                userInfo.ticketCount -= inputView.mDanmuPrice;
                inputView.mAvLiveActivity.getLiveGiftHelper().updateTicketCount();
            }
        }
    }
}
