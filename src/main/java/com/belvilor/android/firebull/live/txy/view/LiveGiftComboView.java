/*
 * Shows incoming gift combo entries in two stacked slots, a top and a bottom single view, and
 * queues the entries that cannot be shown yet. showComboView either hands an entry to the display
 * cache of a slot already showing the same user's same combo sequence, or adds it to
 * mWaCoinAnimateCache and posts SHOW_GIFT_VIEW. When both slots are busy, the entry is only queued
 * and the queue is sorted by descending priority. The handler fills the bottom slot first, then
 * the top, taking the head of the queue along with any queued entries of the same sequence. When a
 * slot reports that its combo ended, a delayed hide message frees that slot and posts
 * SHOW_GIFT_VIEW again, so the queue keeps draining.
 */
package com.belvilor.android.firebull.live.txy.view;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.components.WeakHandler;
import com.belvilor.android.firebull.im.model.ImExtUserInfo;
import com.belvilor.android.firebull.ui.abs.BaseActivity;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class LiveGiftComboView extends LinearLayout implements LiveGiftComboSingleView.OnComboEndListener {
	public LiveGiftComboSingleView mTopComboView;
	public LiveGiftComboSingleView mBottomComboView;

	/**
	 * Pending entries waiting for a free slot, wrapped as a synchronized list in init; index 0 is
	 * always the next one shown.
	 */
	public List<ImExtUserInfo> mWaCoinAnimateCache;

	public Animation mSlideOutTopAnimate;

	public GiftShowHandler mHandler;

	@Override
	public void onComboEnd(LiveGiftComboSingleView comboListView, long delay) {
		if(comboListView.isTopComboSingleView()) {
			mHandler.removeMessages(HIDE_TOP_COMBO_VIEW);
			mHandler.sendEmptyMessageDelayed(HIDE_TOP_COMBO_VIEW, delay);
		} else {
			mHandler.removeMessages(HIDE_BOTTOM_COMBO_VIEW);
			mHandler.sendEmptyMessageDelayed(HIDE_BOTTOM_COMBO_VIEW, delay);
		}
	}

	/**
	 * Message codes handled by GiftShowHandler; SHOW takes one queued entry per message.
	 */
	public static final int SHOW_GIFT_VIEW = 1;
	public static final int HIDE_TOP_COMBO_VIEW = 2;
	public static final int HIDE_BOTTOM_COMBO_VIEW = 3;


	private static class GiftShowHandler extends WeakHandler<LiveGiftComboView> {
		private GiftShowHandler(LiveGiftComboView owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			final LiveGiftComboView giftComboView = getOwner();

			// Drops every message once the view has been collected or its activity is finishing;
			// the cast requires the view's context to be a BaseActivity.
			if(giftComboView == null || ((BaseActivity) giftComboView.getContext()).isFinishing()) {
				return ;
			}
			switch (msg.what) {
				case SHOW_GIFT_VIEW:

					if (giftComboView.mWaCoinAnimateCache.size() > 0) {
						final LiveGiftComboSingleView comboView ;
						// An invisible bottom slot is always filled first; otherwise the top slot
						// is used whatever its state, and the chosen slot's pending hide is
						// cancelled so it is not hidden right after receiving new data.
						if(giftComboView.mBottomComboView.getVisibility() == View.INVISIBLE) {
							comboView = giftComboView.mBottomComboView;
							removeMessages(HIDE_BOTTOM_COMBO_VIEW);
						} else {
							comboView = giftComboView.mTopComboView;
							removeMessages(HIDE_TOP_COMBO_VIEW);
						}

						ImExtUserInfo info = giftComboView.mWaCoinAnimateCache.get(0);
						giftComboView.mWaCoinAnimateCache.remove(info);
						
						// For a combo entry, later queued entries of the same user and sequence
						// are pulled out of the queue into this slot's display list.
						if(info.isCombo() && !CommonUtil.isEmpty(giftComboView.mWaCoinAnimateCache)) {
							giftComboView.checkAllSameDiamond(info, comboView);
						}
						
						giftComboView.doGiftAnimate(comboView, info);
					}

					break;
				case HIDE_TOP_COMBO_VIEW:
					giftComboView.hideComboSingleView(giftComboView.mTopComboView);

					break;
				case HIDE_BOTTOM_COMBO_VIEW:
					giftComboView.hideComboSingleView(giftComboView.mBottomComboView);

					break;
			}
		}
	}

	private void doGiftAnimate(final LiveGiftComboSingleView comboView, ImExtUserInfo info) {
		//显示礼物动画
		final ObjectAnimator animator = ObjectAnimator.ofFloat(comboView, "translationX", -comboView.getRight(), 0);
		animator.setDuration(300);
		animator.start();
		comboView.setVisibility(View.VISIBLE);
		comboView.setData(info);
	}

	private void hideComboSingleView(LiveGiftComboSingleView comboView) {
		//如果列表中还有数据要展示，保持原样
		if(comboView.hasWaitDisplayDiamond()) {
			return;
		}
		// Hides the slot, plays the slide-out, clears its cache, then posts SHOW_GIFT_VIEW so the
		// freed slot takes the next queued entry.
		comboView.clearAnimation();
		comboView.setVisibility(View.INVISIBLE);
		comboView.startAnimation(mSlideOutTopAnimate);
		comboView.clearCache();
		mHandler.sendEmptyMessage(SHOW_GIFT_VIEW);
	}

	public LiveGiftComboView(Context context) {
		super(context);
		init();
	}

	public LiveGiftComboView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LiveGiftComboView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		LinearLayout.inflate(getContext(), R.layout.include_live_gift_combo_view, this);
		
		mTopComboView = (LiveGiftComboSingleView) findViewById(R.id.lwv_first_combo_single_view);
		mBottomComboView = (LiveGiftComboSingleView) findViewById(R.id.lwv_second_combo_single_view);

		mSlideOutTopAnimate = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
		mSlideOutTopAnimate.setDuration(200);
		
		mTopComboView.setTopComboSingleView(true);
		mBottomComboView.setTopComboSingleView(false);

		mWaCoinAnimateCache = Collections.synchronizedList(new ArrayList<ImExtUserInfo>());

		mHandler = new GiftShowHandler(this);
		mTopComboView.setOnComboEndListener(this);
		mBottomComboView.setOnComboEndListener(this);
	}

	public void showComboView(ImExtUserInfo info) {
		if(info == null) {
			return;
		}
		//如果没有传入特殊时间，使用默认值
		if(info.lastDuration <= 0) {
			info.lastDuration = 1500;
		}

		//两个控件都未展示, 显示礼物控件
		if(mTopComboView.getVisibility() == View.INVISIBLE
				&& mBottomComboView.getVisibility() == View.INVISIBLE) {
			mWaCoinAnimateCache.add(info);
			mHandler.removeMessages(SHOW_GIFT_VIEW);
			mHandler.sendEmptyMessage(SHOW_GIFT_VIEW);
			LogUtil.d("222222222222222, 没有卡片，直接展示, comboTimes = " + info.comboTime + ",seq = " + info.seq);
			return;
		}
		LogUtil.d("222222222222222, 有卡片展示， comboTimes = " + info.comboTime + ",seq = " + info.seq);
		// The bottom slot is checked before the top; a same-sequence entry is kept only if its
		// comboTime is greater than the displayed one, e.g. 5 over 3, while 3 over 3 is dropped.
		ImExtUserInfo curDiamondInfo = isSameComboDiamond(info, mBottomComboView);

		//如果和现在显示的是同一个user,直接更新为最新的数据
		if(curDiamondInfo != null) {
			//连击时间戳比较大时，更换内容
			if(info.comboTime > curDiamondInfo.comboTime) {
				mBottomComboView.add2DisplayCache(info);
				LogUtil.d("222222222222222, 和 bottom view 一个序列，添加其队列中");
			}else {
				LogUtil.d("222222222222222, 和 bottom view 一个序列，但是连击次数小，忽略");
			}
			return;
		}

		curDiamondInfo = isSameComboDiamond(info, mTopComboView);

		//如果和现在显示的是同一个user,直接更新为最新的数据
		if(curDiamondInfo != null) {
			//连击时间戳比较大时，更换内容
			if(info.comboTime > curDiamondInfo.comboTime) {
				mTopComboView.add2DisplayCache(info);
				LogUtil.d("222222222222222, 和 top view 一个序列，添加其队列中");
			}else {
				LogUtil.d("222222222222222, 和 top view 一个序列，但是连击次数小，忽略");
			}
			return;
		}

		LogUtil.d("222222222222222, 和两个view不是一个序列， " + mWaCoinAnimateCache.size());

		//如果和上次显示的不是同一个user,直接放入顶行或底行，有空位
		if((mBottomComboView.getVisibility() == View.VISIBLE && mTopComboView.getVisibility() == View.INVISIBLE)
				|| (mBottomComboView.getVisibility() == View.INVISIBLE && mTopComboView.getVisibility() == View.VISIBLE)) {
			mWaCoinAnimateCache.add(info);
			mHandler.removeMessages(SHOW_GIFT_VIEW);
			mHandler.sendEmptyMessage(SHOW_GIFT_VIEW);
			LogUtil.d("222222222222222, 用新的卡片展示");
		} else {
			// Both slots are busy: no SHOW is posted, so the entry waits, in priority order, for a
			// hide.
			mWaCoinAnimateCache.add(info);
			Collections.sort(mWaCoinAnimateCache, comparator);
		}
	}

	/**
	 * Orders by descending priority, e.g. priorities 3 and 7 compare to 7 - 3 = 4, so 7 comes
	 * first; Collections.sort is stable, so equal priorities keep arrival order.
	 */
	public Comparator<ImExtUserInfo> comparator = (lhs, rhs) -> rhs.priority - lhs.priority;


	/**
	 * 判断 新来的连击和正在展示的是否都是连击同一个人的相同序列
	 * @param info 新来的数据
	 * @param comboSingleView 两个view的其中一个控件
	 * @return 如果正在展示的是连击同一个人的相同序列，返回正在展示的信息，否者返回null
	 */
	private ImExtUserInfo isSameComboDiamond(ImExtUserInfo info, LiveGiftComboSingleView comboSingleView) {
		//如果当前控件不在展示，直接返回null
		if(comboSingleView.getVisibility() == View.INVISIBLE) {
			return null;
		}

		ImExtUserInfo diamondInfo = comboSingleView.getDisplayUserInfo();
		//如果展示的控件没有显示内容
		if(diamondInfo == null) {
			return null;
		}
		boolean isSameCombo = info.isCombo() && diamondInfo.isCombo() 
				&& info.isSameUser(diamondInfo.fromUser) && info.seq == diamondInfo.seq;
		LogUtil.d("222222222222222, 同一个序列， flag = " + isSameCombo
				+ ", 正在展示的 seq = " + diamondInfo.seq + ", 新的seq = " + info.seq
				+ "\n\r, 正在展示的 comboTimes = " + diamondInfo.comboTime
				+ ", 新的连击 comboTimes = " + info.comboTime);
		if(isSameCombo) {
			return diamondInfo;
		}
		return null;
	}

	/**
	 * 检查队列中是否还有同一个人的相同序列
	 * @param info 正在展示的控件的数据
	 * @param comboSingleView 两个view的其中一个控件
	 */
	private void checkAllSameDiamond(ImExtUserInfo info, LiveGiftComboSingleView comboSingleView) {
		// Removes every queued entry of the same user and sequence, keeping one only when its
		// comboTime exceeds the last kept one; queue comboTimes 2, 5, 4, 7 give the list 2, 5, 7,
		// and 4 is discarded.
		Iterator<ImExtUserInfo> iterator = mWaCoinAnimateCache.iterator();

		List<ImExtUserInfo> list = new ArrayList<>();
		ImExtUserInfo diamondInfo = null;
		while (iterator.hasNext()) {
			ImExtUserInfo next = iterator.next();

			//在队列中找到相同的一个人相同序列的
			if (next.isCombo() && next.isSameUser(info.fromUser)
					&& next.seq == info.seq) {
				LogUtil.d("222222222222222, 遍历队列 comboTimes = " + next.comboTime +  ", seq = " + next.seq);

				//如果之前已经找到这一个人的相同序列
				if(diamondInfo != null) {
					//小于当前时间或相等时，删除处理
					if(next.comboTime <= diamondInfo.comboTime) {
						iterator.remove();
						continue;
					}
				}
				iterator.remove();
				diamondInfo = next;
				list.add(diamondInfo);
			}
		}

		//将同一个人的相同序列，插入到队列中
		comboSingleView.setDisplayList(list);
	}
}
