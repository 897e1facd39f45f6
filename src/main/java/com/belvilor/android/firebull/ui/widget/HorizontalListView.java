/*
 * Horizontally scrolling RecyclerView that asks a listener to load more items when scrolling
 * settles at either end. onScrolled records the latest horizontal delta. When the scroll state
 * turns idle, that delta picks which end to test: the first visible child against adapter position
 * 0, or the last visible child against the end of the HFRecAdapter's list. The isLoading flag lets
 * only one load callback fire until loadComplete is called.
 */
package com.belvilor.android.firebull.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.belvilor.android.firebull.ui.adapter.HFRecAdapter;
import com.belvilor.android.framework.utils.LogUtil;

/**
 * 横向滑动控件
 */
public class HorizontalListView extends RecyclerView {

    /**
     * Guards against repeated callbacks. It is set when a callback fires and cleared only by
     * loadComplete.
     */
    public boolean isLoading;
    public OnLoadMoreListener mOnLoadMoreListener;
    public HFRecAdapter mAdapter;
    /**
     * Horizontal delta from the most recent onScrolled call. A negative value means the last move
     * went toward the start, a positive one toward the end, and zero means both ends are checked.
     */
    public int mDx;

    public HorizontalListView(Context context) {
        super(context);
        init();
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    /**
     * 控件初始化，添加滑动监听器
     */
    public void init() {
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // Ends are tested only once scrolling stops, not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        //取第一个Item和最后一个显示的Item判断加载更多
                        if (mDx < 0) {
                            View firstView = recyclerView.getChildAt(0);
                            int firstPos = recyclerView.getChildViewHolder(firstView).getAdapterPosition();
                            if (firstPos == 0 && mOnLoadMoreListener != null) {
                                loadCallBack(false);
                            }
                        } else if (mDx > 0) {
                            View lastView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                            int lastPos = recyclerView.getChildViewHolder(lastView).getAdapterPosition();
                            if (mAdapter != null && lastPos == mAdapter.getList().size() - 1 && mOnLoadMoreListener != null) {
                                loadCallBack(true);
                            }
                        } else {
                            View firstView = recyclerView.getChildAt(0);
                            View lastView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                            int firstPos = recyclerView.getChildViewHolder(firstView).getAdapterPosition();
                            int lastPos = recyclerView.getChildViewHolder(lastView).getAdapterPosition();
                            if (mOnLoadMoreListener != null) {
                                if (firstPos == 0) { //滑动到首部回调
                                    loadCallBack(false);
                                } else if (mAdapter != null && lastPos == mAdapter.getList().size() - 1) { //滑动到尾部回调
                                    loadCallBack(true);
                                }
                            }
                        }


                    } catch (Exception e) {
                        // Any failure in the child or position lookups is logged, and that idle
                        // check is skipped.
                        LogUtil.e(e);
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                mDx = dx;
            }
        });
    }

    /**
     * Fires at most one callback per loading cycle. Callers make sure the listener is non-null
     * before calling.
     */
    private void loadCallBack(boolean isRight) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (isRight) {
            mOnLoadMoreListener.onLoadRight();
        } else {
            mOnLoadMoreListener.onLoadLeft();
        }
    }

    /**
     * The owner must call this after each load finishes, or no further load callbacks will fire.
     */
    public void loadComplete() {
        isLoading = false;
    }


    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // The adapter must be an HFRecAdapter, because the end check reads its list size. Any
        // other type throws ClassCastException after the superclass has already taken the adapter.
        mAdapter = (HFRecAdapter) adapter;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    /**
     * 加载更多的回调接口
     */
    public interface OnLoadMoreListener {
        /**
         * Called when the list settles at its first item.
         */
        void onLoadLeft();

        /**
         * Called when the list settles at its last item.
         */
        void onLoadRight();
    }
}
