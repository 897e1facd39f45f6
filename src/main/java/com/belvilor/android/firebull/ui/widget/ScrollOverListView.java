/*
 * A ListView with a pull-down refresh header above the list and a load-more footer below it.
 * onTouchEvent compares finger travel, divided by RATIO, against the header's measured height and
 * moves between states through changeHeaderViewByState. That method swaps the header visuals and
 * slides the header's top padding with UpdateSuccessAnimationRunnable, which reposts itself on
 * this view. Releasing past the threshold runs AUTO_FLING, then REFRESHING, whose finish action
 * calls onRefresh; refreshComplete later returns the header to DONE. Stopping at the bottom, or
 * tapping the footer, calls onMore once until loadMoreComplete or loadCompleteMsg clears
 * mIsFetchMoreing. An optional fading header reports a 0 to 255 value and turns pulling on or off.
 */
package com.belvilor.android.firebull.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.ui.animation.AnimationUtils;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 有上下拉刷新的ListView
 */
public class ScrollOverListView extends ListView implements OnScrollListener{

	/**
	 * Raw pixels the finger must travel between two ACTION_MOVE events before onMoveDown or
	 * onMoveUp fires, because mStartDownY is reset on every move.
	 */
	public static final int MOVE_DISTANCE = 30;

	/**
	 * Finger travel is divided by this before it is applied to the header padding, so a 200 px
	 * drag moves the header 100 px.
	 */
	public static final int RATIO = 2;
	/**
	 * State codes kept in mCurrentState, together with PULL_TO_REFRESH (1) and RELEASE_TO_REFRESH
	 * (0) declared further down; this class only compares against LOADING and never assigns it.
	 */
	public static final int REFRESHING = 2;
	public static final int DONE = 3;
	public static final int LOADING = 4;
	public static final int ERROR = 5;
	public static final int AUTO_FLING = 6;
	/**
	 * Time for a slide across one full header height; setAnimationPosition scales shorter slides
	 * down from this and caps longer ones at it.
	 */
	public static final int UPDATE_SUCCESS_ANIMATION_DURATION = 350;//头部动画最长时长（毫秒）

	/**
	 * 当前的状态KEY
	 */
	public volatile int mCurrentState;

	public OnTranslateListener mOnTranslateListener;
	public View mSuperHeader;
	public RelativeLayout mFooterView;
	public TextView mFooterTextView;
	public ProgressBar mFooterLoadingView;
	public OnPullDownListener mOnPullDownListener;
	/**
	 * True from an onMore dispatch until loadMoreComplete or loadCompleteMsg, which blocks
	 * repeated load-more requests.
	 */
	public boolean mIsFetchMoreing;
	public OnScrollTopListener mOnScrollTopListener;
	public OnMoveTouchListener mMoveTouchListener;
	/**
	 * Stays -1 when the attribute is absent; the layout is inflated only when mHasFading is also
	 * true.
	 */
	public int mHeaderLayoutResId;
	/**
	 * Set in onScroll when the last adapter row, the footer included, is visible; read when
	 * scrolling goes idle.
	 */
	public boolean isScrollEnd;
	public boolean isScrollTop;
	/**
	 * Holds the last listener passed to setOnScrollListener; init registers this object, so a
	 * later external call replaces it.
	 */
	public OnScrollListener onScrollListener;
	public float mStartDownY;

	// 是否启用头部渐变效果
	public boolean mHasFading = false;
	/**
	 * Set once a drag has moved the header, so the remaining moves that arrive in DONE are
	 * consumed until the finger lifts.
	 */
	public boolean mIsOnInterceptTouchEvent;
	
	/**
	 * Gates all pull handling in ACTION_MOVE; false until setShowHeader is called, or until
	 * onNewScroll sees a fully transparent fading header.
	 */
	public boolean mIsRefreshable = false;
	/**
	 * One-shot flag that the REFRESHING finish action reads and clears before calling onRefresh.
	 */
	public boolean mCanRefleashAtTime = false;

	// 标记是否记录滑动y的值
	public boolean isRecored;
	// 标记下拉到部分下一刷新状态
	public boolean isBack;
	// 手指划动时y的值
	public int startY;
	// 第一个item的下标
	public int firstItemIndex;
	/**
	 * Natural height of the pull header; a top padding of minus this value hides it, and pull
	 * thresholds are measured against it.
	 */
	public int headContentHeight;
	public ViewGroup headView;
	// 向上箭头
	public ImageView arrowImageView;
	// 刷新加载图标
	public ProgressBar progressBar;
	// 显示提示信息，松开或者下拉提示信息
	public TextView tipsTextview;
	public RotateAnimation popAnimation;
	public RotateAnimation reverseAnimation;
	public Context mContext;
	public int mLastY;
	/**
	 * Every view added through addHeaderView, including the pull header and the fading header; its
	 * size offsets positions in the returnTop methods.
	 */
	public List<View> mHeaderViewList = new ArrayList<View>();
	/**
	 * Listeners that receive touch events both from dispatchTouchEvent (ACTION_DOWN only) and from
	 * ListViewTouchListener, so an ACTION_DOWN can reach each listener twice.
	 */
	public List<OnTouchListener> mTouchListenerList = new ArrayList<OnTouchListener>();

	public View mHeadErrorLayout;
	public View mHeadNormalLayout;

	public TextView mHeadErrorContentTxtView;

	/**
	 * list滚动到顶部的监听器
	 */
	public interface OnScrollTopListener {
		void listScrollTop();
	}

	/** 点击更多与下拉刷新的监听器 */
	public interface OnPullDownListener {
		/** 下拉刷新 */
		public void onRefresh();

		/** 加载更多 */
		public void onMore();
	}

	/**
	 * 背景颜色渐变监听器
	 */
	public interface OnTranslateListener {
		void onTranslate(int translate);
	}

	/**
	 * 手指移动到上下方向的监听器
	 */
	public interface OnMoveTouchListener {
		void onMoveUp();
		void onMoveDown();
	}

	/**
	 * The one- and three-argument constructors do not read styled attributes, so no fading header
	 * is inflated.
	 */
	public ScrollOverListView(Context context) {
		super(context);
		this.mContext = context;

		init(context);
	}

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;

		// Read before init because init decides from these two values whether to inflate the
		// fading header.
		TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.ScrollOverListView);
		mHasFading = a.getBoolean(0, false);
		mHeaderLayoutResId = a.getResourceId(1, -1);
		a.recycle();

		init(context);
	}

	public ScrollOverListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;

		init(context);
	}

	/**
	 * 添加view做为listview的头部view，默认可选中
	 */
	@Override
	public void addHeaderView(View v) {
		addHeaderView(v, null, true);
	}

	/**
	 * 添加view做为listview的头部view
	 * 
	 * @param isSelectable 头部view是否可选中
	 */
	@Override
	public void addHeaderView(View v, Object data, boolean isSelectable) {
		// Recorded before the super call so that mHeaderViewList.size() matches the headers the
		// list holds.
		mHeaderViewList.add(v);
		super.addHeaderView(v, data, isSelectable);
	}

	public void addTouchListener(OnTouchListener listener) {
		mTouchListenerList.add(listener);
	}

	/**
	 * Applies a header state: pull and release states swap the arrow and text at once, while
	 * REFRESHING, DONE and AUTO_FLING animate the top padding and set mCurrentState immediately or
	 * after the slide.
	 */
	public void changeHeaderViewByState(final int	 state) {
		switch (state) {
		// Shown when the pull passes the threshold; popAnimation flips the arrow and fillAfter
		// keeps it flipped.
		case RELEASE_TO_REFRESH:
			mHeadErrorLayout.setVisibility(View.INVISIBLE);
			mHeadNormalLayout.setVisibility(View.VISIBLE);

			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			tipsTextview.setVisibility(View.GONE);

			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(popAnimation);

			tipsTextview.setText(mContext.getResources().getString(R.string.pull_to_refresh_release_label));
			mCurrentState = state;
			break;
		// isBack is set when the drag went from pull to release, so the arrow turns back only on
		// that return path.
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.INVISIBLE);
			tipsTextview.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// 是由RELEASE_To_REFRESH状态转变来的
			if (isBack) {
				isBack = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextview.setText(mContext.getResources().getString(R.string.pull_to_refresh_pull_label));
			mCurrentState = state;
			break;

		case REFRESHING:
			mHeadErrorLayout.setVisibility(View.INVISIBLE);
			mHeadNormalLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.INVISIBLE);

			tipsTextview.setText(mContext.getResources().getString(R.string.pull_to_refresh_refreshing_label));
			// Slides the padding from its current value to 0 so the header is fully shown; the
			// state is stored only when the slide ends.
			UpdateSuccessAnimationRunnable animationRunner = new UpdateSuccessAnimationRunnable();
			animationRunner.setAnimationPosition(headView.getPaddingTop(), 0);
			animationRunner.setFinishAction(new Runnable() {
				@Override
				public void run() {
					headView.setPadding(0, 0 , 0, 0);
					mCurrentState = state;

					// onRefresh runs only when a release or update2RefreshStatus set the flag, so
					// calling REFRESHING directly changes only the visuals.
					if(mCanRefleashAtTime) {
						mCanRefleashAtTime = false;
						if(mOnPullDownListener != null) {
							mOnPullDownListener.onRefresh();
						}
					}
				}
			});
			post(animationRunner);

			break;
		case DONE:
			// Slides the header up to minus headContentHeight to hide it, then restores the normal
			// layout; mCurrentState becomes DONE only at the end of the slide.
			UpdateSuccessAnimationRunnable updateRunner = new UpdateSuccessAnimationRunnable();
			updateRunner.setAnimationPosition(headView.getPaddingTop(), - headContentHeight);
			updateRunner.setFinishAction(new Runnable() {
				@Override
				public void run() {
					mHeadErrorLayout.setVisibility(View.INVISIBLE);
					mHeadNormalLayout.setVisibility(View.VISIBLE);
					mCurrentState = state;
				}
			});
			post(updateRunner);
			break;
		case ERROR:
			// The error layout is shown at full height at once, with no animation.
			headView.setPadding(0, 0 , 0, 0);
			mHeadErrorLayout.setVisibility(View.VISIBLE);
			mHeadNormalLayout.setVisibility(View.INVISIBLE);
			mCurrentState = state;
			break;
		// The state is set before the slide starts, so ACTION_MOVE ignores the finger; the finish
		// action then chains into REFRESHING.
		case AUTO_FLING:
			mHeadErrorLayout.setVisibility(View.INVISIBLE);
			mHeadNormalLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.INVISIBLE);
			tipsTextview.setText(mContext.getResources().getString(R.string.pull_to_refresh_refreshing_label));
			mCurrentState = state;

			UpdateSuccessAnimationRunnable autoFlingRunner = new UpdateSuccessAnimationRunnable();
			autoFlingRunner.setAnimationPosition(headView.getPaddingTop(), 0);
			autoFlingRunner.setFinishAction(new Runnable() {
				@Override
				public void run() {
					changeHeaderViewByState(REFRESHING);
				};
			});
			post(autoFlingRunner);
			break;
		}
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		try {
			// Exceptions thrown while drawing children are swallowed, so that frame may draw
			// incompletely.
			super.dispatchDraw(canvas);
		} catch (IndexOutOfBoundsException e) {
			// 忽略绘制时的异常
		} catch (StackOverflowError stackOverflowError) {
			// 忽略绘制时的异常
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		try {
			// The synthetic cancels sent by the returnTop methods carry coordinates 0,0, so only a
			// real cancel with a position reports idle to the scroll listener.
			if ((event.getAction() == MotionEvent.ACTION_CANCEL) && (event.getX() != 0 || event.getY() != 0)) {
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(ScrollOverListView.this,
							OnScrollListener.SCROLL_STATE_IDLE);
				}
			}
			if ((event.getAction() == MotionEvent.ACTION_DOWN) && !CommonUtil.isEmpty(mTouchListenerList)) {
				for (OnTouchListener listener : mTouchListenerList) {
					listener.onTouch(ScrollOverListView.this, event);
				}
			}
			return super.dispatchTouchEvent(event);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return false;
	}

	public int getCurrentState() {
		return mCurrentState;
	}

	public View getPullHeaderView() {
		return headView;
	}

	public View getSuperHeader() {
		return mSuperHeader;
	}

	public boolean isFetchMoreing() {
		return mIsFetchMoreing;
	}

	public boolean isFooterShown() {
		// isShown is true only when the footer and all its ancestors are visible.
		return mFooterView.isShown();
	}

	public boolean isScrollEnd() {
		return isScrollEnd;
	}

	/**
	 * Shows a final footer message, for example that there is no more data, and stops the spinner
	 * without resetting its visibility to GONE.
	 */
	public void loadCompleteMsg(String msg) {
		mIsFetchMoreing = false;
		mFooterView.setVisibility(View.VISIBLE);
		// 完成
		mFooterTextView.setVisibility(View.VISIBLE);
		// 滚动条隐藏
		mFooterLoadingView.setVisibility(View.INVISIBLE);
		// 字色修改
		mFooterTextView.setTextColor(mContext.getResources().getColor(R.color.gray));
		mFooterTextView.setText(msg);
	}

	/**
	 * Leaves the footer view's own visibility unchanged and only resets its text and spinner.
	 */
	public void loadMoreComplete() {
		mIsFetchMoreing = false;
		mFooterTextView.setVisibility(View.VISIBLE);
		mFooterTextView.setTextColor(mContext.getResources().getColor(R.color.gray));
		mFooterTextView.setText(mContext.getResources().getString(R.string.pull_or_click_load_more));
		mFooterLoadingView.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen Y baseline for the direction checks in ACTION_MOVE.
			mStartDownY = ev.getRawY();
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 触发更多滚动
	 */
	public boolean onListViewBottomMore() {
		// Returns true only when a request was actually sent to the listener.
		if (mIsFetchMoreing) {
			return false;
		}
		if (mOnPullDownListener != null) {
			mIsFetchMoreing = true;
			mOnPullDownListener.onMore();
			return true;
		}
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mListViewScrollListener != null) {
			mListViewScrollListener.onListViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		firstItemIndex = firstVisibleItem;
		// firstVisibleItem: 第一个可见的item在整个列表中的下标，从0开始
		// visibleItemCount: 可见的item的数量
		// totalItemCount: 该列表item总数目
		isScrollEnd = (firstVisibleItem + visibleItemCount) == totalItemCount;
		isScrollTop = false;
		if (mHasFading && mSuperHeader != null) {
			calculateTranslate();
		}
		// The top counts as reached only when the first child sits flush at 0, not merely when row
		// 0 is partly visible.
		if (firstVisibleItem == 0) {
			final View firstChildView = getChildAt(firstVisibleItem);
			if(firstChildView != null && firstChildView.getTop() == 0) {
				isScrollTop = true;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling has stopped with the last row visible;
		// onListViewBottomMore drops the call while a fetch is running.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isScrollEnd) {
			onListViewBottomMore();
		}
		if((scrollState == OnScrollListener.SCROLL_STATE_IDLE ||
				scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
				&& isScrollTop) {
			//滚动到顶部
			if(mOnScrollTopListener != null) {
				mOnScrollTopListener.listScrollTop();
			}
		}
		
		try {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if(mContext != null) {
					LogUtil.d("---------开始加载图片--------");
				}
			} else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
				if(mContext != null) {
					LogUtil.d("---------停止加载图片--------");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// y is a raw screen coordinate, while startY and tempY come from getY, which is relative
		// to this view.
		int y = (int) event.getRawY();
		int action = event.getAction();
		cancelLongPress();

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			// A pull can start only when the list is at its first row; otherwise recording begins
			// in ACTION_MOVE once the top is reached.
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			mIsOnInterceptTouchEvent = false;
			mLastY = y;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			// On release, a short pull slides back to DONE, and a pull past the threshold starts
			// AUTO_FLING; the flag is set after that call because the finish action that reads it
			// runs later through post.
			if (!(mCurrentState == REFRESHING || mCurrentState == LOADING)) {
				if (mCurrentState == PULL_TO_REFRESH) {
					changeHeaderViewByState(DONE);
				}
				if (mCurrentState == RELEASE_TO_REFRESH) {
					changeHeaderViewByState(AUTO_FLING);
					mCanRefleashAtTime = true;
				}
			}
			mIsOnInterceptTouchEvent = false;
			isRecored = false;
			isBack = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();

			// Fires the move callback every MOVE_DISTANCE raw pixels, then moves the baseline so
			// that each step is measured fresh.
			if (mMoveTouchListener != null) {
				float mCurMoveDownY = event.getRawY();
				float deltaRaw = mCurMoveDownY - mStartDownY;
				if (deltaRaw >= MOVE_DISTANCE) {
					//下移
					mMoveTouchListener.onMoveDown();
				} else if (deltaRaw <= -MOVE_DISTANCE) {
					//上移
					mMoveTouchListener.onMoveUp();
				}
				mStartDownY = mCurMoveDownY;
			}

			
			if (mIsRefreshable) {
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = tempY;
				}

				// Dragging is ignored while the header is refreshing, showing an error or sliding
				// by itself.
				if (!(mCurrentState == REFRESHING || mCurrentState == ERROR || mCurrentState == AUTO_FLING) && isRecored
						&& mCurrentState != LOADING) {
					//下拉到松开
					if (mCurrentState == RELEASE_TO_REFRESH) {

						setSelection(0);
						// With headContentHeight 120, a 200 px drag gives 100, below 120, so the
						// state drops back to pull; a drag at or above the start point hides the
						// header.
						if (((tempY - startY) / RATIO < headContentHeight)
								&& (tempY - startY) > 0) {
							changeHeaderViewByState(PULL_TO_REFRESH);
						} else if (tempY - startY <= 0) {
							// Assigned before the call because the DONE slide stores the state
							// only when it ends, and the branches below must see DONE within this
							// same event.
							mCurrentState = DONE;
							changeHeaderViewByState(DONE);
						} 

					}
					// 松开到下拉
					if (mCurrentState == PULL_TO_REFRESH) {

						setSelection(0);
						// 下拉到可以进入RELEASE_TO_REFRESH的状态
						if ((tempY - startY) / RATIO >= headContentHeight) {
							isBack = true;
							changeHeaderViewByState(RELEASE_TO_REFRESH);
						} else if (tempY - startY <= 0) {
							// 上推到顶了
							mCurrentState = DONE;
							changeHeaderViewByState(DONE);
						}

					}

					// done状态下
					if (mCurrentState == DONE) {
						// From DONE, any downward drag past the start point begins a new pull.
						if (tempY - startY > 0) {
							changeHeaderViewByState(PULL_TO_REFRESH);
						}
					}

					// 更新headView的size
					if (mCurrentState == PULL_TO_REFRESH) {
						mIsOnInterceptTouchEvent = true;
						// The header grows with half the drag; with a 120 px header and a 100 px
						// drag the padding is -120 + 50 = -70.
						headView.setPadding(0, -1 * headContentHeight + (tempY - startY) / RATIO, 0, 0);
						// The event is turned into a cancel before it is passed on, so the list
						// stops its own scroll while the header stretches.
						event.setAction(MotionEvent.ACTION_CANCEL);
						return super.onTouchEvent(event);
					}

					//更新headView的paddingTop
					if (mCurrentState == RELEASE_TO_REFRESH) {
						mIsOnInterceptTouchEvent = true;	
						// Same formula as the pull case, but the event is consumed entirely while
						// past the threshold.
						headView.setPadding(0, (tempY - startY) / RATIO - headContentHeight, 0, 0);
						return true;
					}

					//下拉到ACTION_UP屏蔽ListView的Touch事件
					if(mIsOnInterceptTouchEvent && mCurrentState == DONE) {
						// Swallows moves after the header went back to DONE within this gesture,
						// so the list does not jump until the finger lifts.
						return true;
					}
				}
			}

			if (getChildCount() == 0) {
				return super.onTouchEvent(event);
			}

			mLastY = y;

			return super.onTouchEvent(event);
		}
		mLastY = y;

		return super.onTouchEvent(event);
	}

	public void refreshComplete() {
		// The 500 ms delay keeps the refreshing state visible briefly; if the header shows an
		// error when the delay ends, it is left as is.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mCurrentState == ERROR) {
					return;
				}
				onRefreshComplete();
			}
		}, 500);
	}

	/**
	 * 按照滚动的距离返回顶部
	 * 
	 * @param distance 滚动距离
	 * @param duration 滚动时长
	 */
	public void returnTopByDistance(final int distance, final int duration) {
		// Uses a 100 ms gap before the second jump to the top.
		returnTopByDistance(distance, duration, 100);
	}

	/**
	 * 按照滚动的距离返回顶部
	 * 
	 * @param distance 滚动距离
	 * @param duration 滚动时长
	 */
	public void returnTopByDistance(final int distance, final int duration,final int delay) {

		// A zero distance posts nothing at all.
		if(distance == 0) {
			return ;
		}

		final int headerSize = mHeaderViewList.size();
		// A positive distance scrolls the content back toward the top.
		smoothScrollBy(-distance, duration);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Halfway through the scroll, a synthetic cancel and up at 0,0 end any touch in
				// progress, then the list jumps to position 0; the UP also runs the release branch
				// of onTouchEvent.
				ScrollOverListView.this.dispatchTouchEvent(MotionEvent
						.obtain(SystemClock.uptimeMillis(), SystemClock
								.uptimeMillis(), MotionEvent.ACTION_CANCEL,
								0, 0, 0));
				ScrollOverListView.this.dispatchTouchEvent(MotionEvent
						.obtain(SystemClock.uptimeMillis(), SystemClock
								.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0,
								0));
				ScrollOverListView.this.setSelection(0);
			}
		};

		postDelayed(runnable, duration / 2);

		Runnable runnable1 = new Runnable() {
			@Override
			public void run() {
				// A second check after the delay; for example, with 2 headers and first visible 5,
				// 5 - 2 = 3 > 0, so the list jumps to the top again.
				if (getFirstVisiblePosition() - headerSize > 0) {
					ScrollOverListView.this.setSelection(0);
				}
			}
		};
		postDelayed(runnable1, duration / 2 + delay);

	}

	/**
	 * 按照滚动位置返回顶部
	 * 
	 * @param position 显示的位置
	 * @param duration 滚动时长
	 */
	public void returnTopByPosition(final int position, final int duration) {
		returnTopByPosition(position, duration, 100);
	}

	/**
	 * 按照滚动位置返回顶部
	 * 
	 * @param position 显示的位置
	 * @param duration 滚动时长
	 */
	public void returnTopByPosition(final int position, final int duration,final int delay) {
		final int headerSize = mHeaderViewList.size();
		// first counts rows below the headers; with 2 headers and first visible 0, first is -2, so
		// the method returns without scrolling.
		int first = getFirstVisiblePosition() - headerSize;
		if (first + 1 < 0) {
			return;
		} else {
			// When more than position rows lie above, the scroll targets first minus position; for
			// example, first 10 and position 3 smooth-scroll to 7, otherwise to 0.
			if(first > position) {
				int startPos = first - position;
				smoothScrollToPosition(startPos);
			}else {
				smoothScrollToPosition(0);
			}
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					ScrollOverListView.this.dispatchTouchEvent(MotionEvent
							.obtain(SystemClock.uptimeMillis(), SystemClock
									.uptimeMillis(), MotionEvent.ACTION_CANCEL,
									0, 0, 0));
					ScrollOverListView.this.dispatchTouchEvent(MotionEvent
							.obtain(SystemClock.uptimeMillis(), SystemClock
									.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0,
									0));
					ScrollOverListView.this.setSelection(0);
				}
			};
			// Unlike returnTopByDistance, the cancel, up and jump wait for the full duration.
			postDelayed(runnable, duration);

			Runnable runnable1 = new Runnable() {
				@Override
				public void run() {
					if (getFirstVisiblePosition() - headerSize > 0) {
						ScrollOverListView.this.setSelection(0);
					}
				}
			};
			postDelayed(runnable1, duration + delay);
		}
	}

	/** 隐藏上下拉样式 */
	public void setHideFooter() {
		mFooterView.setVisibility(View.GONE);
		mFooterTextView.setVisibility(View.INVISIBLE);
		mFooterLoadingView.setVisibility(View.GONE);
		// The large negative padding collapses the footer's space even while it stays attached to
		// the list.
		mFooterView.setPadding(0, -10000, 0, 0);
	}

	public void setHideHeader() {
		// Only disables pull handling; the header's current padding is left as is.
		mIsRefreshable = false;
	}

	public void setOnListViewScrollListener(OnListViewScrollListener listViewScrollListener) {
		mListViewScrollListener = listViewScrollListener;
	}

	public void setOnMoveTouchListener(OnMoveTouchListener moveTouchListener) {
		mMoveTouchListener = moveTouchListener;
	}

	public void setOnPullDownListener(OnPullDownListener onPullDownListener) {
		mOnPullDownListener = onPullDownListener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		super.setOnScrollListener(l);
		onScrollListener = l;
	}

	/**
	 * 设置list滚动到顶部的监听器
	 */
	public void setOnScrollTopListener(OnScrollTopListener onScrollTopListener) {
		mOnScrollTopListener = onScrollTopListener;
	}

	/**
	 * 设置渐变监听器
	 */
	public void setOnTranslateListener(OnTranslateListener onTranslateListener) {
		mOnTranslateListener = onTranslateListener;
	}

	/** 显示上下拉样式 */
	public void setShowFooter() {
		// Shows the footer with the spinner running and the text hidden.
		mFooterView.setVisibility(View.VISIBLE);
		mFooterView.setPadding(0, 0, 0, 0);
		mFooterTextView.setVisibility(View.INVISIBLE);
		mFooterLoadingView.setVisibility(View.VISIBLE);
	}

	public void setShowHeader() {
		mIsRefreshable = true;
	}

	public void update2RefreshStatus() {
		// Starts a refresh from code with the same slide as a release; it is skipped while
		// refreshing or showing an error.
		if(mCurrentState != REFRESHING && mCurrentState != ERROR) {
			setSelection(0);
			mCanRefleashAtTime = true;
			changeHeaderViewByState(AUTO_FLING);
		}
	}

	/**
	 * Without children the value is 0 and pulling is enabled; while the fading header is the first
	 * child, its offset above the top is used; otherwise its full height, which onNewScroll clamps
	 * to the maximum.
	 */
	private void calculateTranslate() {
		View firstView = getChildAt(0);
		if (firstView == null) {
			onNewScroll(0);
			setShowHeader();
		} else if(firstView == mSuperHeader) {
			int nScroll = - firstView.getTop();
			onNewScroll(nScroll);
		} else {
			onNewScroll(mSuperHeader.getHeight());
		}
	}

	public static final int PULL_TO_REFRESH = 1;
	public static final int RELEASE_TO_REFRESH = 0;

	/**
	 * The fading header is added before the pull header, so it sits above it in the list.
	 */
	private void init(Context context) {
		// Turns off the cache color hint, fading edges and the scrolling cache.
		setCacheColorHint(0);
		setFadingEdgeLength(0);
		setVerticalFadingEdgeEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		setScrollingCacheEnabled(false);

		if(mHasFading && (mHeaderLayoutResId != -1)) {
			mSuperHeader = LayoutInflater.from(context).inflate(mHeaderLayoutResId, null);
			addHeaderView(mSuperHeader, null, false);
		}
		
		headView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_down_header, null);

		mHeadNormalLayout = headView.findViewById(R.id.head_contentLayout);

		// 箭头
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		arrowImageView.setMinimumWidth(70);
		arrowImageView.setMinimumHeight(50);

		mHeadErrorLayout = headView.findViewById(R.id.head_error_layout);
		mHeadErrorContentTxtView = (TextView)headView.findViewById(R.id.head_errorTipsTextView);

		// 进度条
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		// 提示
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);

		// The header is measured before layout so its natural height is known; a padding of minus
		// that height hides it at start.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();

		addHeaderView(headView, null, false);
		// Registers this object for its own scroll callbacks, which feed isScrollEnd, isScrollTop
		// and the fading calculation.
		setOnScrollListener(this);
		this.setOnTouchListener(new ListViewTouchListener());

		// 箭头向上转旋转动画
		popAnimation = AnimationUtils.createPopAnimation();
		popAnimation.setInterpolator(new LinearInterpolator());
		popAnimation.setDuration(250);
		popAnimation.setFillAfter(true);

		// 箭头向下转旋转动画
		reverseAnimation = AnimationUtils.createReverseAnimation();
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		initFooterViewAndListView(context);
		// Starts in DONE so the first downward drag begins a pull.
		mCurrentState = DONE;
	}


	private void initFooterViewAndListView(Context context) {
		mFooterView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.pull_down_footer, null);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
		mFooterLoadingView = (ProgressBar) mFooterView.findViewById(R.id.pulldown_footer_loading);
		mFooterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap asks for more data only when no fetch is running and a listener is set.
				if (!mIsFetchMoreing && mOnPullDownListener != null) {
					mIsFetchMoreing = true;
					mFooterTextView.setVisibility(View.INVISIBLE);
					mFooterLoadingView.setVisibility(View.VISIBLE);
					mOnPullDownListener.onMore();
				}
			}
		});
		addFooterView(mFooterView);
		// The footer starts hidden until setShowFooter is called.
		setHideFooter();
	}

	private boolean isFillScreenItem() {
		int first = getFirstVisiblePosition();
		int last = getLastVisiblePosition() - getFooterViewsCount();
		// True when the list is longer than the screen; for example, first 0, last 9 and 1 footer
		// give 9 visible rows against 20 - 1 = 19, so the result is true.
		return (last - first + 1) < (getCount() - getFooterViewsCount());
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			// Missing params default to MATCH_PARENT width (-1) and WRAP_CONTENT height (-2).
			p = new ViewGroup.LayoutParams(-1, -2);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive fixed height is measured exactly; otherwise the height is unconstrained, so
		// getMeasuredHeight returns the content's natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	private void onNewScroll(int nNewScroll) {
		// The fade range is the fading header's height minus the title bar height, so the fade
		// finishes when the header tucks under the bar.
		int fadingHeaderHeight = mSuperHeader.getHeight() - getResources().getDimensionPixelSize(R.dimen.title_bar_height);
		//如果滚到距离大于fadingHeaderHeight，则高度定位在fadingHeaderHeight不变，保持头部View到顶部
		int nYScroll = Math.min(Math.max(nNewScroll, 0), fadingHeaderHeight);
		// Maps the clamped scroll linearly to 0 to 255; for example, a 50 px scroll over a 200 px
		// range gives 63, and pulling is allowed only at 0.
		int nTran = (int) ((float) nYScroll / fadingHeaderHeight * 255);
		if(nTran == 0) {
			setShowHeader();
		} else {
			setHideHeader();
		}
		if (mOnTranslateListener != null) {
			mOnTranslateListener.onTranslate(nTran);
		}
	}

	private void onRefreshComplete() {
		changeHeaderViewByState(DONE);
	}

	/**
	 * Shows the message in the error layout for 2 seconds, then slides the header away through
	 * DONE.
	 */
	private void onRefreshMsg(String msg) {
		changeHeaderViewByState(ERROR);
		mHeadErrorContentTxtView.setText(msg);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				changeHeaderViewByState(DONE);
			}
		},  2000);
	}
	public interface OnListViewScrollListener {
		void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	public OnListViewScrollListener mListViewScrollListener;

	/**
	 * Forwards every event to the registered listeners and returns false, so the ListView still
	 * handles the touch.
	 */
	private class ListViewTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!CommonUtil.isEmpty(mTouchListenerList)) {
				for (OnTouchListener listener : mTouchListenerList) {
					listener.onTouch(v, event);
				}
			}
			return false;
		}
	}

	/**
	 * 将头部view的paddingTop从起始高度渐变到结束高度的动画
	 */
	private class UpdateSuccessAnimationRunnable implements Runnable {

		public int mStartHeight;
		public int mEndHeight;
		public DecelerateInterpolator mInterpolator = new DecelerateInterpolator(1);
		public int mDuration;
		public boolean mIsStart;
		public long mStartTime;
		public Runnable mFinishAction;

		@Override
		public void run() {
			// The clock starts on the first run, not when the runnable is created.
			if (!mIsStart) {
				mStartTime = System.currentTimeMillis();
				mIsStart = true;
			}

			long passTime = System.currentTimeMillis() - mStartTime;

			if (passTime < mDuration) {
				// DecelerateInterpolator(1) gives 1 - (1 - t)². Sliding from -120 to 0 over 350
				// ms, at 175 ms t = 0.5 gives 0.75, so the padding is -120 + 90 = -30.
				float percent = mInterpolator.getInterpolation(passTime
						/ (float) mDuration);
				if (percent != 0) {//临界状态下，消除1像素的跳动
					int dif = mStartHeight
							- (int) ((mStartHeight - mEndHeight) * percent);
					headView.setPadding(0, dif , 0, 0);
				}
				// Runs again on the next pass of the view's message queue until the duration has
				// elapsed.
				ScrollOverListView.this.post(this);
			} else {
				// Snaps to the exact end value, then queues the finish action instead of running
				// it inline.
				headView.setPadding(0, mEndHeight , 0, 0);
				if (mFinishAction != null) {
					ScrollOverListView.this.post(mFinishAction);
				}
			}
		}

		/**
		 * 设置动画高度
		 * @param startHeight 起始高度
		 * @param endHeight 结束高度
		 */
		public void setAnimationPosition(int startHeight,int endHeight) {
			mStartHeight = startHeight;
			mEndHeight = endHeight;
			// Scales with the distance: with a 120 px header, a slide from -60 to 0 takes 350 × 60
			// / 120 = 175 ms, and a zero distance gives 0 ms, so the first run snaps at once.
			mDuration = UPDATE_SUCCESS_ANIMATION_DURATION * Math.abs(mStartHeight - mEndHeight) / headContentHeight;
			mDuration = (mDuration > UPDATE_SUCCESS_ANIMATION_DURATION) ? UPDATE_SUCCESS_ANIMATION_DURATION : mDuration;
		}

		/**
		 * 设置动画结束后的执行方法
		 * @param runner 动画结束后执行的任务
		 */
		public void setFinishAction(Runnable runner) {
			mFinishAction = runner;
		}

	}
}
