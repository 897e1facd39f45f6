/*
 * Scroll listener that calls onLoadMore once when a linear list is scrolled until its last item is
 * fully visible, then arms again only after the item count changes.
 */
package com.belvilor.android.firebull.components;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * @desc 加载更多回调
 */
public abstract class OnLoadMoreListener extends RecyclerView.OnScrollListener {

    public LinearLayoutManager layoutManager;
    public int lastItemCount;
    public int lastPosition;
    public int itemCount;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Other layout managers are ignored; GridLayoutManager passes because it extends
        // LinearLayoutManager.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            itemCount = layoutManager.getItemCount();
            lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
            // Example: with 20 items and index 19 fully visible, lastItemCount becomes 20 and
            // onLoadMore fires. Further scrolls stay silent until the adapter reports a new count
            // such as 30. An empty list never fires, because a count of 0 equals the initial
            // lastItemCount.
            if (lastItemCount != itemCount) {
                //已经加载完成也就不存在 最后加载更多 假设每次能滑动到最后  都至少会刷新一次
                if (lastPosition == itemCount - 1) {
                    lastItemCount = itemCount;
                    onLoadMore();
                }
            }
        }
    }

    public abstract void onLoadMore();
}
