/*
 * Shows the user's one-to-one (C2C) IM conversations as a pull-to-refresh list, with a title bar
 * and a header view above the rows. initData reads every C2C conversation from TIMManager and asks
 * each, asynchronously, for its latest messages. From the newest message that is not deleted it
 * builds an ImMessageConversation. When the number of built entries equals the number of
 * conversations still pending, refreshList merges them into mConversationList, drops rows absent
 * from this pass, and sorts. While the view is attached, msgListener either patches the matching
 * row in place and moves it to the top, or reloads everything when a C2C message has no row yet.
 * Row clicks and header clicks are handed to a LiveMsgActionPresenter when set; a long-press
 * deletes a conversation after confirmation.
 */
package com.belvilor.android.firebull.live.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMValueCallBack;
import com.belvilor.android.firebull.BullApplication;
import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.im.ImUserInfoManager;
import com.belvilor.android.firebull.im.adapter.ConversationListAdapter;
import com.belvilor.android.firebull.im.model.ImExtUserInfo;
import com.belvilor.android.firebull.im.model.ImMessageConversation;
import com.belvilor.android.firebull.im.presenter.LiveMsgActionPresenter;
import com.belvilor.android.firebull.im.receiver.FriendChangeReceiver;
import com.belvilor.android.firebull.im.receiver.ReceiverCallBack;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.ui.widget.BaseTitleBar;
import com.belvilor.android.firebull.ui.widget.LoadStatusView;
import com.belvilor.android.firebull.ui.widget.ScrollOverListView;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 会话列表
 */
public class ImConversationListView extends RelativeLayout implements LoadStatusView.OnLoadErrorListener,
        ScrollOverListView.OnPullDownListener, View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ImConverSationHeaderView.OnHeaderClickListener, ReceiverCallBack {

    public Context mContext;

    public BaseTitleBar mTitleBar;

    public LoadStatusView mStatusView;

    public ScrollOverListView mListView;

    public ConversationListAdapter mAdapter;

    /**
     * Rows behind the adapter; item positions minus the header count index into it, and
     * refreshList hands it to the adapter when the adapter's list is empty.
     */
    public List<ImMessageConversation> mConversationList; //新消息加入后重新进行排序

    /**
     * Entries built during the current initData pass; refreshList adds them to the rows, and
     * removeInvalidConversation keeps only rows found here.
     */
    public List<ImMessageConversation> conversationTemp = new ArrayList<>();

    /**
     * C2C conversations whose message fetch is still expected to yield an entry; it shrinks when a
     * fetch fails or finds no live message, so the completion check can still be met.
     */
    public List<TIMConversation> mC2cConversationTempList;

    /**
     * Filled in step with conversationTemp; its size is compared with mC2cConversationTempList to
     * tell when every fetch of the pass has answered.
     */
    public List<ImMessageConversation> mImMessageTempList;

    public FriendChangeReceiver mFriendChangeReceiver;

    public ImConverSationHeaderView mHeaderView;

    public LiveMsgActionPresenter mListener;


    /**
     * Gates the header's friend and apply actions; set through setInLive.
     */
    public boolean mInLive;

    public String mRefer;

    public TIMMessageListener msgListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {
            if (CommonUtil.isEmpty(msgs)) {
                return false;
            }
            // Only a batch of exactly one message tries the in-place patch; for larger batches,
            // only the first message's conversation type decides whether to reload.
            TIMMessage timMessage = msgs.get(0);
            if (msgs.size() == 1) {
                // A true result means an existing row was updated and moved to the top, so the
                // full reload is skipped.
                if (updateUnReadMessage(timMessage)) {
                    return false;
                }
            }
            // A single C2C message from a peer with no row yet, or any batch whose first message
            // is C2C, triggers a full reload.
            if (TIMConversationType.C2C == timMessage.getConversation().getType()) {
                initData();
            }
            return false;
        }
    };


    public ImConversationListView(Context context) {
        super(context);
        init(context);
    }

    public ImConversationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImConversationListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context c) {
        mContext = c;
        LayoutInflater.from(mContext).inflate(R.layout.live_msg_list_view, this);
        mTitleBar = (BaseTitleBar) findViewById(R.id.layer_title_bar);
        mTitleBar.mTitleContent.setText("私信");
        mTitleBar.mImageAction.setVisibility(View.VISIBLE);
        mTitleBar.mImageAction.setImageResource(R.mipmap.ic_ignore_unread);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mListView = (ScrollOverListView) findViewById(R.id.home_list);
        mListView.setFooterDividersEnabled(false);
        mConversationList = new ArrayList<>();
        mAdapter = new ConversationListAdapter(mContext, "conver_lv");
        mImMessageTempList = new ArrayList<>();
        mC2cConversationTempList = new ArrayList<>();
        mHeaderView = new ImConverSationHeaderView(mContext);
        // The header is added before setAdapter, because ListView on older platform versions only
        // accepts header views added before an adapter is set.
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(mAdapter);
        registerListener();
    }

    /**
     * 注册事件
     */
    private void registerListener() {
        mTitleBar.mImageLogo.setOnClickListener(this);
        mTitleBar.mImageAction.setOnClickListener(this);
        mListView.setOnPullDownListener(this);
        mStatusView.setLoadErrorListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mHeaderView.setOnHeaderClickListener(this);
    }

    public void hideTitleBar() {
        mTitleBar.setVisibility(GONE);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is added here and removed in onDetachedFromWindow, so messages only reach
        // this view while it is in a window.
        TIMManager.getInstance().addMessageListener(msgListener);//注册消息监听
        // A new receiver is created on each attach, and the one from the latest attach is
        // unregistered on detach.
        mFriendChangeReceiver = new FriendChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mFriendChangeReceiver, intentFilter);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TIMManager.getInstance().removeMessageListener(msgListener);//取消消息监听
        if (mFriendChangeReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver((mFriendChangeReceiver));
        }

    }

    @Override
    public void onError() {
    }

    @Override
    public void onEmptyError() {
    }


    /**
     * Starts one reload pass. The three working lists are cleared first so the size comparison
     * counts only this pass.
     */
    public void initData() {
        conversationTemp.clear();
        mImMessageTempList.clear();
        mC2cConversationTempList.clear();
        List<TIMConversation> allList = TIMManager.getInstance().getConversionList();
        // Non-C2C conversations are skipped and never counted as pending.
        for (final TIMConversation conversation : allList) {

            if (conversation.getType() != TIMConversationType.C2C) {
                continue;
            }
            mC2cConversationTempList.add(conversation);
            // Asks for up to 5 of the latest messages; results arrive in the callback, so the
            // completion check runs inside both callback branches rather than after the loop.
            conversation.getMessage(5, null, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int code, String desc) {
                    LogUtil.d("get msgs failed");
                    // A failed fetch is removed from the pending list. Example: with 3 pending, 2
                    // built and the third failing, pending drops to 2, matches 2, and the list
                    // refreshes.
                    mC2cConversationTempList.remove(conversation);
                    if (mImMessageTempList.size() == mC2cConversationTempList.size()) {
                        mListView.refreshComplete();
                        refreshList();
                    }
                }

                @Override
                public void onSuccess(List<TIMMessage> msgs) {
                    //获取一个会话中的最新一条有效的消息
                    TIMMessage timMessage = null;
                    // Picks the first message whose status is not HasDeleted, treating list order
                    // as newest first.
                    for (TIMMessage msg : msgs) {
                        if (msg.status() != TIMMessageStatus.HasDeleted) {
                            timMessage = msg;
                            break;
                        }
                    }

                    // With no usable message, the conversation stops counting as pending, and
                    // getC2ConversationMsg returns null so nothing is added.
                    if (timMessage == null) {
                        mC2cConversationTempList.remove(conversation);
                    }
                    switch (conversation.getType()) {
                        case C2C:
                            ImMessageConversation imMessageConversation = getC2ConversationMsg(timMessage);
                            if (imMessageConversation != null) {
                                conversationTemp.add(imMessageConversation);
                                mImMessageTempList.add(imMessageConversation);
                            }
                            break;
                        case Group://暂无群聊
                        case System:
                            break;
                    }

                    // Runs after every successful callback; only the callback that makes the two
                    // counts equal triggers the refresh.
                    if (mImMessageTempList.size() == mC2cConversationTempList.size()) {
                        mListView.refreshComplete();
                        refreshList();
                    }

                }
            });

        }
        // With no C2C conversations, no callback will ever fire, so the pull is finished and the
        // adapter emptied here.
        if (CommonUtil.isEmpty(mC2cConversationTempList)) {
            mListView.refreshComplete();
            mAdapter.clean();
            mAdapter.notifyDataSetChanged();
        }
    }


    public void updateApplyCount() {

    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onMore() {

    }


    /**
     * Builds a row from one message, using the conversation peer as uid. Custom elements fill nick
     * and avatar through setCustomElem; each other element overwrites the stored element, so the
     * last one wins. Returns null for a null message.
     */
    private ImMessageConversation getC2ConversationMsg(TIMMessage message) {
        if (message == null) {
            return null;
        }
        TIMConversation timConversation = message.getConversation();
        String userId = timConversation.getPeer();
        ImMessageConversation imMessageConversation = new ImMessageConversation();
        imMessageConversation.setMessage(message);
        imMessageConversation.setUid(userId);
        imMessageConversation.setType("c_c2c");
        for (int i = 0; i < message.getElementCount(); i++) {
            TIMElem elem = message.getElement(i);
            if (TIMElemType.Custom == elem.getType()) {
                TIMCustomElem customElem = (TIMCustomElem) elem;
                setCustomElem(message, customElem, imMessageConversation);

            } else {
                imMessageConversation.setTimElem(elem);
            }
        }
        // The unread count comes from the SDK conversation, not from the fetched messages.
        imMessageConversation.setUnRead(timConversation.getUnreadMessageNum());
        // Removes at most one existing row with the same uid and an older message. Example: a row
        // for peer "a" at timestamp 100 and a new message at 120 removes it; a row at 120 or later
        // stays.
        for (int i = 0; i < mConversationList.size(); i++) {
            ImMessageConversation conversation = mConversationList.get(i);
            if (mConversationList.get(i).getUid().equals(userId) && conversation.getMessage().timestamp() < message.timestamp()) {
                mConversationList.remove(i);
                break;
            }
        }
        return imMessageConversation;
    }

    /**
     * Chooses the other party's name and avatar. For a self-sent message that is the recipient,
     * for a received one the sender; when that user is missing, the app name plus "好友" and an
     * empty avatar are used.
     */
    private void setCustomElem(TIMMessage message, TIMCustomElem customElem, ImMessageConversation imMessageConversation) {
        ImExtUserInfo imExtUserInfo = ImUserInfoManager.getInstance().getImExtUserInfo(customElem);
        if (message.isSelf()) { //自己发送的
            // When the message went to several users, the recipient whose uid equals the
            // conversation peer is written back into toUser. onItemClick later reads it from
            // there.
            if (imExtUserInfo.toUser == null && !CommonUtil.isEmpty(imExtUserInfo.toUsers)) {
                for (UserInfo toUser : imExtUserInfo.toUsers) { //多人发送时取与会话对象匹配的User
                    if (toUser.uid.equals(message.getConversation().getPeer())) {
                        imExtUserInfo.toUser = toUser;
                        break;
                    }
                }
            }
            UserInfo userInfo = imExtUserInfo.toUser;
            if (userInfo != null) {
                imMessageConversation.setNick(imExtUserInfo.toUser.nickName);
                imMessageConversation.setAvatar(imExtUserInfo.toUser.picAddress);
            } else {
                imMessageConversation.setNick(mContext.getString(R.string.app_name) + "好友");
                imMessageConversation.setAvatar("");
            }

        } else {
            UserInfo userInfo = imExtUserInfo.fromUser;
            if (userInfo != null) {
                imMessageConversation.setNick(imExtUserInfo.fromUser.nickName);
                imMessageConversation.setAvatar(imExtUserInfo.fromUser.picAddress);
            } else {
                imMessageConversation.setNick(mContext.getString(R.string.app_name) + "好友");
                imMessageConversation.setAvatar("");
            }

        }
        // Stored so onItemClick can pick toUser or fromUser by isSelf.
        imMessageConversation.setImExtUserInfo(imExtUserInfo);
    }

    /**
     * 更新未读消息
     */
    private boolean updateUnReadMessage(TIMMessage timMessage) {
        // Returns true only when a row for the message's peer exists; an empty list, a null
        // message or an unknown peer return false and let the listener decide on a reload.
        if (CommonUtil.isEmpty(mConversationList) || timMessage == null) {
            return false;
        }
        for (ImMessageConversation conversation : mConversationList) {

            // Rows without a stored message are skipped.
            if (conversation.getMessage() == null) {
                continue;
            }
            //C2c
            if (timMessage.getConversation().getPeer().equals(conversation.getUid())) {
                conversation.setMessage(timMessage);
                for (int i = 0; i < timMessage.getElementCount(); i++) {
                    TIMElem elem = timMessage.getElement(i);
                    if (TIMElemType.Custom == elem.getType()) {
                        TIMCustomElem customElem = (TIMCustomElem) elem;
                        setCustomElem(timMessage, customElem, conversation);
                    } else {
                        conversation.setTimElem(elem);
                    }
                }
                conversation.setUnRead(timMessage.getConversation().getUnreadMessageNum());
                // Removing and re-adding inside the for-each loop is safe only because the method
                // returns right after, before the iterator advances again.
                mConversationList.remove(conversation);
                mConversationList.add(0, conversation);
                mAdapter.notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }


    /**
     * An empty pass only notifies the adapter and leaves mConversationList untouched. Otherwise
     * each new entry replaces an equal row and is appended. Rows missing from the pass are
     * dropped, and the list is sorted by the entries' natural ordering.
     */
    private void refreshList() {
        if (CommonUtil.isEmpty(conversationTemp)) {
            mAdapter.notifyDataSetChanged();
            return;
        }
        for (ImMessageConversation imMessageConversation : conversationTemp) {
            if (mConversationList.contains(imMessageConversation)) {
                mConversationList.remove(imMessageConversation);
            }
            mConversationList.add(imMessageConversation);
        }
        removeInvalidConversation();
        Collections.sort(mConversationList);
        // The adapter receives the list only when its own list is empty; later passes change
        // mConversationList and only notify.
        if (CommonUtil.isEmpty(mAdapter.getList())) {
            mAdapter.setList(mConversationList);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 移除无效会话
     */
    private void removeInvalidConversation() {
        // Iterator.remove is used because removing through the list during iteration would throw
        // ConcurrentModificationException.
        Iterator<ImMessageConversation> iterator = mConversationList.iterator();
        while (iterator.hasNext()) {
            ImMessageConversation imMessageConversation = iterator.next();
            if (!conversationTemp.contains(imMessageConversation)) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onClick(View v) {

        // The action icon marks everything read. The logo closes the view: through the presenter
        // inside AvLiveActivity, otherwise by finishing the host, which must then be an Activity
        // or the cast throws.
        if (v == mTitleBar.mImageAction) {
            setReadMessage();
        } else if (mTitleBar.mImageLogo == v) {
            if (mContext instanceof AvLiveActivity) {
                if (this.mListener != null) {
                    mListener.hideConversationView();
                }
            }else {
                ((Activity)mContext).finish();
            }
        }
    }

    /**
     * 设置为已读
     */
    private void setReadMessage() {
        // Marks each SDK conversation read and zeroes the local count. Rows without a message are
        // skipped because their conversation cannot be reached.
        for (ImMessageConversation conversation : mConversationList) {
            if (conversation.getMessage() == null) {
                continue;
            }
            TIMConversation timConversation = conversation.getMessage().getConversation();
            timConversation.setReadMessage();
            conversation.setUnRead(0L);
        }
        mAdapter.notifyDataSetChanged();
        // Sent through the application-level LocalBroadcastManager so other screens listening for
        // this action can update their counts.
        LocalBroadcastManager.getInstance(BullApplication.getInstance()).sendBroadcast(new Intent("action_im_message_change"));
    }


    @Override
    public void onReceiverCallBack(Intent intent) {
        intent.getAction();
    }

    /**
     * 删除会话
     */
    private void deleteConversition(final ImMessageConversation conversation) {
        // Deletion runs only from the button labelled 确定; the button labelled 取消 just closes the
        // dialog.
        new AlertDialog.Builder(mContext)
                .setTitle("确定删除？")
                .setMessage("确定删除该会话吗？")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The row is removed and the change broadcast only when the SDK reports
                        // the deletion succeeded; on failure the list stays as it is.
                        if (TIMManager.getInstance().deleteConversationAndLocalMsgs(conversation.getMessage().getConversation().getType(), conversation.getUid())) {
                            mConversationList.remove(conversation);
                            mAdapter.notifyDataSetChanged();
                            LocalBroadcastManager.getInstance(BullApplication.getInstance()).sendBroadcast(new Intent("action_im_message_change"));
                        }

                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create().show();
    }

    @Override
    public void openFriendView() {
        // Header clicks do nothing unless the view is in live mode and a presenter is set.
        if (this.mInLive && this.mListener != null) {
            mListener.openFriendListView();
        }
    }

    @Override
    public void openApplyView() {
        if (this.mInLive && this.mListener != null) {
            mListener.openApplyListView();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Positions include header rows. With one header, position 3 maps to pos 2, the third
            // row. Tapping the header gives pos -1, which passes the size check; get then throws,
            // and the catch logs it.
            int pos = position - mListView.getHeaderViewsCount();
            if (pos < mConversationList.size()) {
                ImMessageConversation imMessageConversation = mConversationList.get(pos);
                // The other party is toUser for self-sent messages and fromUser otherwise; it can
                // be null when the extra user info lacked it.
                UserInfo userInfo = imMessageConversation.getMessage().isSelf() ? imMessageConversation.getImExtUserInfo().toUser : imMessageConversation.getImExtUserInfo().fromUser;
                // Chat detail opens only inside AvLiveActivity with a presenter set; elsewhere a
                // tap has no effect.
                if (mContext instanceof AvLiveActivity) {
                    if (this.mListener != null) {
                        mListener.openChatDetail(userInfo);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        try {
            // Same header offset as onItemClick; the catch logs any lookup failure instead of
            // crashing.
            int pos = position - mListView.getHeaderViewsCount();
            if (pos < mConversationList.size()) {
                final ImMessageConversation imMessageConversation = mConversationList.get(pos);
                deleteConversition(imMessageConversation);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        // Returning true consumes the long-press, so no item click follows it.
        return true;
    }

    public void setInLive(boolean inLive) {
        this.mInLive = inLive;
		// Leaving live mode also calls setShowHeader on the list.
		if(!inLive){
            mListView.setShowHeader();
        }
    }

    public void setLiveMsgActionListener(LiveMsgActionPresenter listener) {
        this.mListener = listener;
    }

    public void setRefer(String refer) {
        this.mRefer = refer;
    }
}
