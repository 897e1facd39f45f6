/*
 * Backs a RecyclerView with the list mList and splits holder creation into two steps:
 * onCreateViewHolder inflates through inflateView and wraps the result through getViewHolder, and
 * onBindViewHolder hands each holder to bindHolder. The list methods mirror the ListView base
 * adapter and likewise send no change notifications, so callers must notify after editing.
 */
package com.belvilor.android.firebull.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.firebull.ui.holder.BaseViewHolder;
import com.belvilor.android.firebull.ui.holder.CardViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView基础adapter
 *
 */
public abstract class BaseRecAdapter<T> extends RecyclerView.Adapter{

    public Context mContext;
    public List<T> mList;

    public BaseRecAdapter(Context context) {
        this.mContext = context;
        mList = new ArrayList<T>();
    }

    public abstract BaseViewHolder getViewHolder(View view, int viewType);
    public abstract View inflateView(ViewGroup parent, int viewType);
    public abstract void bindHolder(CardViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getViewHolder(inflateView(parent, viewType), viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder from getViewHolder must be a CardViewHolder, or this cast throws
        // ClassCastException at bind time.
        bindHolder((CardViewHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public T getItem(int position) {
        // Returns null for any position outside the list instead of throwing, e.g. -1 or the list
        // size.
        if(position < 0 || mList == null || mList.isEmpty() || position >= mList.size())
            return null;
        return mList.get(position);
    }

    public void add(T t) {
        if(t == null)
            return;
        mList.add(t);
    }

    public void add(int position, T t) {
        if(t == null)
            return;
        mList.add(position, t);
    }

    public void addAll(int position, List<? extends T> list) {
        // A negative position is ignored, but one past the list size still makes List.addAll throw
        // IndexOutOfBoundsException.
        if(list == null || list.isEmpty() || position < 0) {
            return;
        }
        mList.addAll(position, list);
    }

    public void addAll(List<? extends T> data) {
        if(data == null || data.isEmpty()) {
            return;
        }
        mList.addAll(data);
    }

    public List<T> getList() {
        return mList;
    }

    /**
     * The old list is cleared first, and a non-empty new list is adopted as the same object rather
     * than copied.
     */
    public void setList(List<T> list) {
        if(mList != null) {
            mList.clear();
        }
        if(list == null || list.isEmpty()) {
            return;
        }
        mList = list;
    }

    public void clean() {
        if(getItemCount() == 0) {
            return;
        }
        mList.clear();
    }
}
