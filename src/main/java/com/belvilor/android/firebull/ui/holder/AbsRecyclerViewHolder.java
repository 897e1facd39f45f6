/*
 * Base holder that makes the whole item view clickable and forwards each tap, with the holder's
 * position, to an optional listener. Subclasses bind their child views in initView, which the
 * constructor calls after the click hook is set.
 */
package com.belvilor.android.firebull.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvilor.android.framework.utils.ScreenUtil;

public abstract class AbsRecyclerViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {
    public Context mContext;
    public OnItemClickListener mListener = null;

    public AbsRecyclerViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        itemView.setOnClickListener(this);
        initView(itemView);
    }

    public int getVideoImgWidth() {
        // A WIDTH of zero is taken as not yet measured, so the shared screen metrics are filled
        // first.
        if (ScreenUtil.WIDTH == 0) {
            ScreenUtil.setDisplay(mContext);
        }
        // Screen width less 30dp of margin, scaled by 375/990. For example, WIDTH 1080 with 30dp
        // equal to 90px gives 990 * 375 / 990 = 375.
        return (ScreenUtil.WIDTH - ScreenUtil.dip2px(mContext, 30.0F)) * 375 / 990;
    }

    @Override
    public void onClick(View view) {
        // With no listener set, the tap does nothing.
        if (mListener != null) {
            mListener.onItemClick(view, getPosition());
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mListener = onItemClickListener;
    }

    public abstract void initView(View view);

    /**
     *
     * 类描述：代理事件接口
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int postion);
    }

}
