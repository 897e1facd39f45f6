/*
 * RecyclerView that adds a load-more footer, a swipe-to-refresh hookup and scroll-direction
 * callbacks. setMode must run before setAdapter, which requires an HFRecAdapter and appends a
 * footer TextView to it. A scroll listener calls onMore once when a downward scroll reaches the
 * end. isLoading blocks further calls until loadComplete clears it. Refreshes from an attached
 * SwipeRefreshLayout go to the same listener's onRefresh. Scrolls larger than the touch slop
 * report their direction to an optional slide listener.
 */
package com.belvilor.android.firebull.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.firebull.R;
import com.belvilor.android.firebull.ui.adapter.HFRecAdapter;

public class BullRecyclerView extends RecyclerView implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Mode values for setMode. Any value other than MODE_GRID gives a linear list.
     */
    public static int MODE_LINEAR = 2;
    public static  int MODE_GRID = 1;

    /**
     * Created in the field initializer, which runs after the super constructor, so getContext is
     * already available. Each constructor then styles the footer white and centered, with 20px
     * vertical padding.
     */
    public TextView mFooterView = new TextView(getContext());
    public HFRecAdapter mAdapter;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public OnPullDownListener mMoreListener;
    public OnSlideListener mSlideListener;
    public int mTouchSlop;
    /**
     * Set when the end is reached and cleared only by loadComplete, so onMore fires once per load.
     */
    public boolean isLoading;

    /**
     * All three constructors apply the same footer styling, attach the scroll listener and read
     * the platform touch slop in pixels.
     */
    public BullRecyclerView(Context context) {
        super(context);
        mFooterView.setTextColor(getContext().getResources().getColor(R.color.white));
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setPadding(0, 20, 0, 20);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mFooterView.setLayoutParams(params);
        setListener();
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public BullRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mFooterView.setTextColor(getContext().getResources().getColor(R.color.white));
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setPadding(0, 20, 0, 20);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mFooterView.setLayoutParams(params);
        setListener();
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public BullRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFooterView.setTextColor(getContext().getResources().getColor(R.color.white));
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setPadding(0, 20, 0, 20);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mFooterView.setLayoutParams(params);
        setListener();
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private void setListener() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means the content moves toward the end, and canScrollVertically(1)
                // being false means the end is reached. For example, a scroll with dy 12 at the
                // last row sets isLoading and calls onMore, and later scrolls skip this block
                // until loadComplete.
                if (dy > 0 && !recyclerView.canScrollVertically(1) && !isLoading) {
                    isLoading = true;
                    if (mMoreListener != null) {
                        // Stops any ongoing scroll before more items are requested.
                        stopScroll();
                        mMoreListener.onMore();
                    }
                }

                // Only moves beyond the touch slop count. With a slop of 24, dy 30 calls
                // onSlide2Up, dy -30 calls onSlide2Down, and dy -10 calls neither.
                if (dy > mTouchSlop) {     //scroll up
                    if (mSlideListener != null) {
                        mSlideListener.onSlide2Up();
                    }
                } else if (dy < -mTouchSlop) {    //scroll down
                    if (mSlideListener != null) {
                        mSlideListener.onSlide2Down();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
           }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Throws unless a layout manager already exists. The cast then fails for any adapter that
        // is not an HFRecAdapter, and the footer is added before RecyclerView receives the
        // adapter.
        if(getLayoutManager() == null) {
            throw new RuntimeException("You should call the setMode() first!");
        }
        mAdapter = (HFRecAdapter) adapter;
        mAdapter.addFooterView(mFooterView);
        super.setAdapter(adapter);
    }

    public void setMode(int mode, int verticalDividerRes, int horizontalDividerRes, int size) {
        // The vertical divider is added in both modes when its id is nonzero, and the horizontal
        // one only in grid mode. size is the span count for grids and is ignored for lists. Each
        // call adds new decorations without removing earlier ones.
        showVerticalDivider(verticalDividerRes);
        if(mode == MODE_GRID) {
            showHorizontalDivider(horizontalDividerRes);
            setLayoutManager(true, size);
        } else {
            setLayoutManager(false, size);
        }
    }

    public interface OnPullDownListener {
        void onRefresh();
        void onMore();
    }

    public interface OnSlideListener {
        void onSlide2Up();                //向上滑动;
        void onSlide2Down();            //向下滑动;
    }

    /**
     * Needs setAdapter to have run first, since mAdapter is null until then.
     */
    public void setHideFooter() {
        mAdapter.removeFooterView(mFooterView);
    }

    public void setShowFooter() {
        // Resets the footer label to its load-more text before the footer is added back.
        mFooterView.setText("加载更多");
        mAdapter.addFooterView(mFooterView);
    }

    public void updateLoadMoreStatus(boolean isHideFooter) {
        if (isHideFooter) {
            setHideFooter();
        } else {
            setShowFooter();
        }
    }

    /**
     * Call this after each load or refresh finishes. It re-arms the end-of-list trigger and stops
     * the refresh spinner.
     */
    public void loadComplete() {
        isLoading = false;
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Overload taking a flag. Grid uses size as its span count, while the linear manager uses its
     * default vertical orientation.
     */
    public void setLayoutManager(boolean isGrid, int size) {
        LayoutManager layoutManager;
        if (isGrid) {
            layoutManager = new GridLayoutManager(getContext(), size);
        } else {
            layoutManager = new LinearLayoutManager(getContext());
        }

        this.setLayoutManager(layoutManager);
    }

    private void showVerticalDivider(int resId) {
        // A resource id of 0 means no divider is drawn.
        if (resId == 0) {
            return;
        }
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getContext().getResources().getDrawable(resId));
        addItemDecoration(decoration);
    }

    private void showHorizontalDivider(int resId) {
        if (resId == 0) {
            return;
        }
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
        decoration.setDrawable(getContext().getResources().getDrawable(resId));
        addItemDecoration(decoration);
    }

    /**
     * Registers this view as the refresh listener, so a pull-to-refresh arrives in onRefresh
     * below. The argument must not be null.
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.mSwipeRefreshLayout = swipeRefreshLayout;
        this.mSwipeRefreshLayout.setOnRefreshListener(this);
        this.mSwipeRefreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.red_normal),
                getContext().getResources().getColor(R.color.blue_normal));
    }

    @Override
    public void onRefresh() {
        // Forwards to the same OnPullDownListener that receives onMore.
        if (mMoreListener != null) {
            mMoreListener.onRefresh();
        }
    }

    public void setOnLoadMoreListener(OnPullDownListener onPullDownListener){
        this.mMoreListener = onPullDownListener;
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.mSlideListener = onSlideListener;
    }

}
