/*
 * Generic base holder that keeps the context, a refer string and the owning card adapter for
 * subclasses. Each subclass must bind one item of type T at a given position in setViewInfo.
 */
package com.belvilor.android.firebull.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvilor.android.firebull.ui.adapter.AbsRecCardAdapter;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public Context mContext;
    public String mRefer;
    public int mPosition;
    public AbsRecCardAdapter mAdapter;

    /**
     * Leaves the context, refer and adapter null, and mPosition stays 0 until setViewInfo sets it.
     */
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public BaseViewHolder(View itemView, Context context, String refer, AbsRecCardAdapter adapter) {
        super(itemView);
        mContext = context;
        mRefer = refer;
        mAdapter = adapter;
    }

    public abstract void setViewInfo(T t, int position);
}
