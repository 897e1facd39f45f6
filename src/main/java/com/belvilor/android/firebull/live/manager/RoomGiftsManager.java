/*
 * Queues incoming room effects and plays them through a Handler on the main looper, one item at a
 * time for each queue. The effects are SVGA gift animations, global tips, danmaku, red packets,
 * enter effects and donation displays. Producers call add2Queue, addSvgaGift2Queue or
 * addEnterEffect2Queue, and an item that lands in an empty queue posts that queue's message. Each
 * play method then reposts its own message after the shown item's duration, or every 100 or 500 ms
 * while the target is still busy. Targets are held by weak references that the setters set once,
 * and stop() clears the queues, pending messages and references so the setters can bind again.
 * Each queue keeps at most 500 items by dropping the oldest.
 */
package com.belvilor.android.firebull.live.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belvilor.android.firebull.im.model.ImExtUserInfo;
import com.belvilor.android.firebull.live.txy.AvLiveActivity;
import com.belvilor.android.firebull.live.txy.view.AbstractGiftView;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 播放礼物的总控类
 * 用一个主线程handler来分发消息
 * 1. 通过全局ImUserInfo队列管理
 * 2. 其他的活动礼物队列：svga、字幕、弹幕等
 * 3. 其中的队列不能超过最大值
 */

public class RoomGiftsManager {
    /**
     * Created lazily by getInstance; every caller of getInstance gets this same instance.
     */
    public static RoomGiftsManager mInstance;

    /**
     * ConcurrentLinkedQueue lets offer calls from any thread run alongside the polls that the
     * main-thread handler makes.
     */
    public ConcurrentLinkedQueue<ImExtUserInfo> mGlobalTipQueue = new ConcurrentLinkedQueue<>();//全局性的字幕提示队列
    public ConcurrentLinkedQueue<ImExtUserInfo> mSvgaGiftQueue = new ConcurrentLinkedQueue<>();//svga礼物队列
    public ConcurrentLinkedQueue<ImExtUserInfo> mDanmaGiftQueue = new ConcurrentLinkedQueue<>();//弹幕队列
    public ConcurrentLinkedQueue<ImExtUserInfo> mRedPacketQueue = new ConcurrentLinkedQueue<>();//红包队列
    public ConcurrentLinkedQueue<ImExtUserInfo> mEnterEffectQueue = new ConcurrentLinkedQueue<>();//进入动画队列
    public ConcurrentLinkedQueue<ImExtUserInfo> mDonateHuojingQueue = new ConcurrentLinkedQueue<>();//火晶币队列

    /**
     * Set only while null by the setters and nulled by stop(); if a referent has been collected,
     * its play method returns without rescheduling, so that queue stalls.
     */
    public WeakReference<AbstractGiftView> mGlobalTipWeakReference;
    public WeakReference<AbstractGiftView> mRedPacketWeakRef;
    public WeakReference<AvLiveActivity> mAvLiveActivity;

    //handler 消息类型
    public static final int MSG_WHAT_START = 10000;
    /**
     * Each of these values selects exactly one play method in mHandler.
     */
    public static final int MSG_WHAT_GIFT = 10001;
    public static final int MSG_WHAT_GLOBAL = 10002;
    public static final int MSG_WHAT_DANMU = 10003;
    public static final int MSG_WHAT_RED_PACKET = 10004;
    public static final int MSG_WHAT_ENTER_EFFECT = 10005;
    public static final int MSG_WHAT_HUOJING = 10006;

    public static RoomGiftsManager getInstance() {
        if (mInstance == null) {
            mInstance = new RoomGiftsManager();
        }
        return mInstance;
    }

    //队列分发handler
    public final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_START: //启动
                    playSvgaGift();
                    playGlobalTipGift();
                    playDanmaku();
                    playRedPacket();
                    break;

                case MSG_WHAT_GIFT: //播放礼物
                    playSvgaGift();
                    break;

                case MSG_WHAT_GLOBAL://播放字幕
                    playGlobalTipGift();
                    break;

                case MSG_WHAT_DANMU://播放弹幕
                    playDanmaku();
                    break;

                case MSG_WHAT_RED_PACKET://播放红包
                    playRedPacket();
                    break;

                case MSG_WHAT_ENTER_EFFECT://播放进入动画效果
                    playEnterAnim();
                    break;

                case MSG_WHAT_HUOJING:
                    playDonateHuojing();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Shows the head danmaku and schedules the next one after a quarter of its duration, so
     * several danmaku overlap on screen.
     */
    private void playDanmaku() {
        if (mAvLiveActivity != null) {
            AvLiveActivity avLiveActivity = mAvLiveActivity.get();
            if (avLiveActivity == null || avLiveActivity.isFinishing()) {
                return;
            }
            if (!avLiveActivity.canShowDanmaKu()) {
                // While the activity refuses danmaku, poll again every 500 ms without consuming
                // the queue.
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_DANMU, 500);
                return;
            }
            // On an empty queue no message is posted, and the chain resumes only when add2Queue
            // finds the queue size back at 1.
            if (mDanmaGiftQueue.size() > 0) {
                ImExtUserInfo imUserInfo = mDanmaGiftQueue.poll();
                // Short durations are raised, and the raised value is written back onto the item,
                // e.g. 2000 becomes 7000 and the next danmaku comes 1750 ms later, while 8000
                // stays and gives 2000 ms.
                if (imUserInfo.lastDuration <= 3000) {
                    imUserInfo.lastDuration = 7000;
                }
                avLiveActivity.showDanmaku(imUserInfo);
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_DANMU, imUserInfo.lastDuration / 4);
            }
        }
    }

    /**
     * Shows one donation display at a time for items of type fcRedPack, then waits its duration
     * plus 500 ms before trying the next.
     */
    private void playDonateHuojing() {
        if (mAvLiveActivity != null) {
            AvLiveActivity avLiveActivity = mAvLiveActivity.get();
            if (avLiveActivity == null || avLiveActivity.isFinishing()) {
                return;
            }
            if (avLiveActivity.isHuojingHbShow()) {
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_HUOJING, 500);
                return;
            }
            if (mDonateHuojingQueue.size() > 0) {
                ImExtUserInfo imUserInfo = mDonateHuojingQueue.poll();
                avLiveActivity.showHuojingHb(imUserInfo);
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_HUOJING, 500 + imUserInfo.lastDuration);
            }
        }
    }

    /**
     * Plays enter effects one at a time, waiting 500 ms between checks while an animation is still
     * showing.
     */
    private void playEnterAnim() {
        if (mAvLiveActivity != null) {
            AvLiveActivity avLiveActivity = mAvLiveActivity.get();
            if (avLiveActivity == null || avLiveActivity.isFinishing()) {
                return;
            }
            if (avLiveActivity.isEnterAnimShowing()) {
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_ENTER_EFFECT, 500);
                return;
            }
            if (mEnterEffectQueue.size() > 0) {
                ImExtUserInfo imUserInfo = mEnterEffectQueue.poll();
                // lastDuration is in milliseconds, as the handler delays show, so dividing by 1000
                // hands the activity seconds.
                avLiveActivity.showEnterAnim(imUserInfo.resourceUrl, imUserInfo.specialPic, imUserInfo.fromUser, imUserInfo.lastDuration / 1000);
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_ENTER_EFFECT, 500 + imUserInfo.lastDuration);
            }
        }
    }


    /**
     * Unlike the activity-based queues, global tips re-check a busy view every 100 ms and wait
     * only lastDuration after showing, with no 500 ms padding.
     */
    private void playGlobalTipGift() {
        if (mGlobalTipWeakReference != null) {
            AbstractGiftView giftView = mGlobalTipWeakReference.get();
            // The view has been collected, so the chain ends and queued tips stay until stop() or
            // a new add.
            if (giftView == null) {
                return;
            } else if (giftView.isShowing()) {
                //正在播放
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_GLOBAL, 100);
            } else {
                if (mGlobalTipQueue.size() > 0) {
                    ImExtUserInfo userInfo = mGlobalTipQueue.poll();
                    giftView.showGift(userInfo);
                    mHandler.sendEmptyMessageDelayed(MSG_WHAT_GLOBAL, userInfo.lastDuration);
                }
            }
        }
    }


    /**
     * Same scheduling as playGlobalTipGift, but against the red packet view and its queue.
     */
    private void playRedPacket() {
        if (mRedPacketWeakRef != null) {
            AbstractGiftView redpacketView = mRedPacketWeakRef.get();
            if (redpacketView == null) {
                return;
            } else if (redpacketView.isShowing()) {
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_RED_PACKET, 100);
            } else {
                if (mRedPacketQueue.size() > 0) {
                    ImExtUserInfo userInfo = mRedPacketQueue.poll();
                    redpacketView.showGift(userInfo);
                    mHandler.sendEmptyMessageDelayed(MSG_WHAT_RED_PACKET, userInfo.lastDuration);
                }
            }
        }
    }


    /**
     * Plays SVGA gift animations in order, passing the duration in seconds, and waits that
     * duration plus 500 ms before trying the next.
     */
    private void playSvgaGift() {
        if (mAvLiveActivity != null) {
            AvLiveActivity avLiveActivity = mAvLiveActivity.get();
            if (avLiveActivity == null || avLiveActivity.isFinishing()) {
                return;
            }
            if (avLiveActivity.isGiftShowing()) { //有动画
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_GIFT, 500);
                return;
            }
            if (mSvgaGiftQueue.size() > 0) {
                ImExtUserInfo imUserInfo = mSvgaGiftQueue.poll();
                avLiveActivity.showGiftAnim(imUserInfo.resourceUrl, imUserInfo.fromUser, imUserInfo.lastDuration / 1000);
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_GIFT, 500 + imUserInfo.lastDuration);
            }

        }
    }

    /**
     * Routes an item to a queue by its type string, and drops items of any other type because
     * typeInt stays -1; type must be non-null, since a switch on a null String throws
     * NullPointerException.
     */
    public void add2Queue(ImExtUserInfo imInfo) {
        if (imInfo == null) {
            return;
        }
        int typeInt = -1;
        String iminfoTypeString = imInfo.type;
        switch (iminfoTypeString) {
            case "danmaku":
                typeInt = 0;
                break;
            case "redpack":
                typeInt = 1;
                break;
            case "other_room_gift":
                typeInt = 2;
                break;
            case "float_notice":
                typeInt = 3;
                break;
            // fcRedPack items go to the donation queue, not to the red packet queue.
            case "fcRedPack":
                typeInt = 4;
        }
        switch (typeInt) {
            case 0://弹幕
                mDanmaGiftQueue.offer(imInfo);
                // A size of 1 means the queue was empty before this offer, so no chain is running
                // and one must be kicked off; otherwise the running chain reaches this item.
                if (mDanmaGiftQueue.size() == 1) {
                    mHandler.sendEmptyMessage(MSG_WHAT_DANMU);
                } else {
                    // Keeps the queue bounded by dropping the oldest item, e.g. the 501st offer
                    // raises the size to 501 and one poll brings it back to 500.
                    if (mDanmaGiftQueue.size() > 500) {
                        mDanmaGiftQueue.poll();
                    }
                }
                break;
            case 1: //红包
                // Red packet items with a null redpack field are ignored entirely.
                if (imInfo.redpack != null) {
                    mRedPacketQueue.offer(imInfo);
                    if (mRedPacketQueue.size() == 1) {//当前[长度==1],已经入队1个元素
                        mHandler.sendEmptyMessage(MSG_WHAT_RED_PACKET);
                    } else {
                        if (mRedPacketQueue.size() > 500) {
                            mRedPacketQueue.poll();
                        }
                    }
                }
                break;
            // Other-room gifts and float notices share the global tip queue and play in arrival
            // order.
            case 2: //其他房间礼物
            case 3: //floatnotice
                mGlobalTipQueue.offer(imInfo);
                if (mGlobalTipQueue.size() == 1) {
                    mHandler.sendEmptyMessage(MSG_WHAT_GLOBAL);
                } else {
                    if (mGlobalTipQueue.size() > 500) {
                        mGlobalTipQueue.poll();
                    }
                }
                break;
            case 4:
                mDonateHuojingQueue.offer(imInfo);
                if (mDonateHuojingQueue.size() == 1) {
                    mHandler.sendEmptyMessage(MSG_WHAT_HUOJING);
                } else {
                    if (mDonateHuojingQueue.size() > 500) {
                        mDonateHuojingQueue.poll();
                    }
                }
                break;

        }

    }


    /**
     * Uses the same kick-off on size 1 and the same 500-item cap as add2Queue, for SVGA gifts.
     */
    public void addSvgaGift2Queue(ImExtUserInfo imMessage) {
        if (imMessage == null) {
            return;
        }
        mSvgaGiftQueue.offer(imMessage);
        if (mSvgaGiftQueue.size() == 1) {
            mHandler.sendEmptyMessage(MSG_WHAT_GIFT);
        } else {
            if (mSvgaGiftQueue.size() > 500) {
                mSvgaGiftQueue.poll();
            }
        }
    }

    /**
     * Uses the same kick-off and cap pattern for enter effects.
     */
    public void addEnterEffect2Queue(ImExtUserInfo imUserInfo) {
        if (imUserInfo == null) {
            return;
        }
        mEnterEffectQueue.offer(imUserInfo);
        if (mEnterEffectQueue.size() == 1) {
            mHandler.sendEmptyMessage(MSG_WHAT_ENTER_EFFECT);
        } else {
            if (mEnterEffectQueue.size() > 500) {
                mEnterEffectQueue.poll();
            }
        }
    }

    /**
     * Ignored if a reference is already held, so a new view is bound only after stop() has nulled
     * the old one; the same rule holds for the other two setters.
     */
    public void setGlobalGift(AbstractGiftView globalTip) {
        if (mGlobalTipWeakReference == null) {
            mGlobalTipWeakReference = new WeakReference<AbstractGiftView>(globalTip);
        }
    }

    public void setLiveActivityRef(AvLiveActivity avLiveActivity) {
        if (mAvLiveActivity == null) {
            mAvLiveActivity = new WeakReference<AvLiveActivity>(avLiveActivity);
        }
    }

    public void setRedPacket(AbstractGiftView redpacket) {
        if (mRedPacketWeakRef == null) {
            mRedPacketWeakRef = new WeakReference<AbstractGiftView>(redpacket);
        }
    }

    /**
     * Play methods return at once while their target reference is unset, so the setters should be
     * called before this.
     */
    public void start() {
        mHandler.sendEmptyMessage(MSG_WHAT_START);
    }

    /**
     * Empties the queues first and then removes every pending message (a null token matches all),
     * so no scheduled play runs against a stale target after this.
     */
    public void stop() {
        mGlobalTipQueue.clear();
        mSvgaGiftQueue.clear();
        mDanmaGiftQueue.clear();
        mRedPacketQueue.clear();
        mEnterEffectQueue.clear();
        mDonateHuojingQueue.clear();

        // Without this, delayed messages from before stop() could fire after a later start() and
        // double-drive a queue.
        mHandler.removeCallbacksAndMessages(null);

        // Nulling each reference, not just clearing it, lets the one-shot setters bind the next
        // room's views and activity.
        if (mGlobalTipWeakReference != null) {
            mGlobalTipWeakReference.clear();
            mGlobalTipWeakReference = null;
        }
        if (mRedPacketWeakRef != null) {
            mRedPacketWeakRef.clear();
            mRedPacketWeakRef = null;
        }
        if (mAvLiveActivity != null) {
            mAvLiveActivity.clear();
            mAvLiveActivity = null;
        }
    }
}
