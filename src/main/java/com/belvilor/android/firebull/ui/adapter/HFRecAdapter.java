/*
 * Wraps a list-backed RecyclerView adapter with header views before the data and footer views
 * after it, in one position space: headers, then data items, then footers. Headers and footers get
 * view types of 0 or below, encoded from their position, which inflateView and getViewHolder
 * decode to hand back the stored view. Data items use the positive types from getItemType.
 * getRealPosition turns adapter positions into list indexes for binding, and the notify helpers
 * shift list indexes back into adapter positions. Grid and staggered layouts are told to let
 * headers and footers span a whole row.
 */
package com.belvilor.android.firebull.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.firebull.ui.holder.CardViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * HeaderView and FooterView adapter基类
 * viewType 讲解： headerView返回值viewType等于（-1 * position）的商
 *                            footerView返回值viewType等于（FOOTER_TYPE_BASE - 2 * position）
 *                      正常view布局的viewType从1开始递增
 * 使用时，不能保证负数viewType的唯一性，所以不能同时有多个headerView或footerView
 */
public abstract class HFRecAdapter<T> extends AbsRecCardAdapter<T>{

    public final String TAG = "HFRecyclerAdapter";
    /**
     * A header's type is this times its position, so the first header gets 0 and the third gets
     * -2; data types must stay above 0 to keep clear of them.
     */
    public static final int HEADER_TYPE = -1;
    /**
     * A footer's view type is FOOTER_TYPE times its adapter position, counted down from
     * FOOTER_TYPE_BASE. In the 2+3+1 example, the footer at position 5 gets type FOOTER_TYPE_BASE - 10.
     */
    public static final int FOOTER_TYPE = -2;
    /** Lies below every header's type, so a header and a footer never share a view type (and a view). */
    private static final int FOOTER_TYPE_BASE = Integer.MIN_VALUE / 2;
    /**
     * Both lists are in display order: header i sits at adapter position i, and footer i at
     * getFooterViewStartIndex() + i.
     */
    public List<View> mHeaderViews = new ArrayList<View>();
    public List<View> mFooterViews = new ArrayList<View>();

    public HFRecAdapter(Context context){
        super(context);
    }

    public HFRecAdapter(Context context, String refer){
        super(context, refer);
    }

    /**
     * 当InflateView的时候的时候viewType>=0 则调用此方法
     * 当InflateView的时候的时候viewType<0 会自动返回HeaderView或FooterView
     */
    public abstract View createView(ViewGroup parent, int viewType);

    /**
     * 当getItemViewType的时候会调用此获取viewType的方法， 返回值需大于0
     * @param position 真实的postion，已经剔除header的部分
     */
    public abstract int getItemType(int position);

    @Override
    public View inflateView(ViewGroup parent, int viewType) {
        // Header types are 0 or negative, so dividing by -1 gives back the header's position; data
        // types give a negative index and fall through.
        int index = viewType / HEADER_TYPE;
        if(index >= 0 && isHeader(index)) {//headerView
            // For header and footer types the returned view is not used; getViewHolder builds the
            // holder from the stored view instead.
            return parent;
        }
        // A type of FOOTER_TYPE_BASE - 10 gives index 5. That index is tested as a position against
        // the footer start index.
        index = (viewType - FOOTER_TYPE_BASE) / FOOTER_TYPE;
        if(index >= 0 && isFooter(index)) {//footerView
            return parent;
        }
        return createView(parent, viewType);
    }

    private boolean isHeader(int position) {
        return getHeaderViewNum() > 0 && position < getHeaderViewNum();
    }

    private boolean isFooter(int position) {
        // Any position from the end of the data onward counts as a footer, e.g. positions 5 and up
        // with 2 headers and 3 items.
        return getFooterViewNum() > 0 && position >= getFooterViewStartIndex();
    }

    public void addHeaderView(View header) {
        if(header == null || mHeaderViews.contains(header)) {
            return;
        }
        mHeaderViews.add(header);
        // The new header is last in the list, so it is inserted at position header count - 1, just
        // before the data.
        notifyItemInserted(mHeaderViews.indexOf(header));
    }

    public void removeHeaderView(View header) {
        if(getHeaderViewNum() == 0) {
            return;
        }
        if (!mHeaderViews.contains(header)) {
            return;
        }
        // The index is read before removal because the notification needs the position the header
        // had.
        int index = mHeaderViews.indexOf(header);
        if(index == -1) {
            return;
        }
        mHeaderViews.remove(header);
        notifyItemRemoved(index);

    }

    public void removeAllHeaderView() {
        if(getHeaderViewNum() == 0) {
            return;
        }
        int size = getHeaderViewNum();
        mHeaderViews.clear();
        // The headers occupied positions 0 to size - 1, so that whole range is reported removed.
        notifyItemRangeRemoved(0, size);
    }

    public void addFooterView(View footer) {
        if(footer == null || mFooterViews.contains(footer)) {
            return;
        }
        mFooterViews.add(footer);
        // With 2 headers and 3 items, the first footer is inserted at position 5.
        notifyItemInserted(getFooterViewStartIndex() + mFooterViews.indexOf(footer));
    }

    public void removeFooterView(View footer) {
        if(getFooterViewNum() == 0) {
            return;
        }
        if (!mFooterViews.contains(footer)) {
            return;
        }
        int index = mFooterViews.indexOf(footer);
        if(index == -1) {
            return;
        }
        mFooterViews.remove(footer);
        notifyItemRemoved(getFooterViewStartIndex() + index);
    }

    public void removeAllFooterView() {
        if(getFooterViewNum() == 0) {
            return;
        }
        int size = getFooterViewNum();
        mFooterViews.clear();
        // Clearing footers does not move the start index, which depends only on headers and data,
        // so it still names the removed range.
        notifyItemRangeRemoved(getFooterViewStartIndex(), size);
    }

    public int getHeaderViewNum() {
        return mHeaderViews == null ? 0 : mHeaderViews.size();
    }

    public int getFooterViewNum() {
        return mFooterViews == null ? 0 : mFooterViews.size();
    }

    @Override
    public CardViewHolder getViewHolder(View view, int viewType) {
        int index = viewType / HEADER_TYPE;
        if(index >= 0 && isHeader(index)) {//headerView
            View headerView = mHeaderViews.get(index);
            // A View can have only one parent, so the stored view is detached from any earlier
            // parent before being wrapped again.
            checkParentIsNotNull(headerView);
            return new CardViewHolder(headerView);
        }
        index = (viewType - FOOTER_TYPE_BASE) / FOOTER_TYPE;
        if(index >= 0 && isFooter(index)) {//footerView
            // The decoded footer index is an adapter position, so the start index is subtracted to
            // get the index into mFooterViews.
            View footerView = mFooterViews.get(index - getFooterViewStartIndex());
            checkParentIsNotNull(footerView);
            return new CardViewHolder(footerView);
        }
        checkParentIsNotNull(view);
        return new CardViewHolder(mContext, mRefer, view, this);
    }

    /**
     * holder中设置view的数据，重写时讲position值-getHeaderViewNum()
     *
     * @param holder Holder数据实体
     * @param position position
     */
    @Override
    public void bindHolder(CardViewHolder holder, int position) {
        // Headers give -1 and footers -2, so neither is bound; their holders show the stored views
        // as they are.
        int realPosition = getRealPosition(position);
        if(realPosition < 0) {
            return;
        }
        if(holder != null)
            holder.setViewInfo(getItem(realPosition), realPosition);
    }

    public void notifyInserted(int positionStart) {
        notifyRangeInserted(positionStart, 1);
    }

    public void notifyRangeInserted(int positionStart, int size) {
        // Data positions are shifted by the header count, e.g. with 2 headers, notifyInserted(0)
        // reports position 2 to the RecyclerView.
        super.notifyItemRangeInserted(positionStart + getHeaderViewNum(), size);
    }

    public void notifyRemoved(int positionStart) {
        notifyRangeRemoved(positionStart, 1);
    }

    public void notifyRangeRemoved(int positionStart, int size) {
        super.notifyItemRangeRemoved(positionStart + getHeaderViewNum(), size);
    }

    public void notifyChanged(int positionStart) {
        notifyRangeChanged(positionStart, 1);
    }

    public void notifyRangeChanged(int positionStart, int size) {
        super.notifyItemRangeChanged(positionStart + getHeaderViewNum(), size);
    }

    public void notifyAllChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + getHeaderViewNum() + getFooterViewNum();
    }

    /**
     * 获取真实的数据总个数
     * @return 数据总数
     */
    public int getCount() {
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if(isHeader(position)) {
            return HEADER_TYPE * position;
        }
        if(isFooter(position)) {
            // Recomputed on every call, so a footer's type changes when the data count moves its
            // position.
            return FOOTER_TYPE_BASE + FOOTER_TYPE * position;
        }
        int type = getItemType(getRealPosition(position));
        if(type <= 0) {
            // Types of 0 or below are taken by headers and footers, so a data item using one would
            // be decoded as a header or footer.
            throw new RuntimeException(TAG + " ItemViewType must > 0");
        }
        return type;
    }

    public int getRealPosition(int position) {
        if(isHeader(position)) {
            return -1;
        } else if(isFooter(position)) {
            return -2;
        } else {
            // E.g. with 2 headers, adapter position 3 maps to list index 1.
            return position - getHeaderViewNum();
        }
    }

    public int getFooterViewStartIndex() {
        return super.getItemCount() + getHeaderViewNum();
    }

    /**
     * 检查View的parent是否存在，如果存在则移除
     * @param v 检查的View
     */
    private void checkParentIsNotNull(View v) {
        if (v != null && v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        //设置Header与Footer的带满一行时的支持
        if(manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager)manager;
            // This runs only if a GridLayoutManager is already set when the adapter is attached,
            // and it replaces any span lookup set before.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Headers and footers take the full span count so each fills a row; data items
                    // take one cell.
                    return (isFooter(position) || isHeader(position)) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Staggered grids have no span lookup, so each holder is marked as it attaches: full span
        // for headers and footers, single span for data items.
        if(params != null && params instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams)params;
            p.setFullSpan(isHeader(holder.getLayoutPosition()) || isFooter(holder.getLayoutPosition()));
        }
    }
}
