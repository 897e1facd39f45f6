/*
 * Holds the items of a ListView adapter in mList and answers BaseAdapter's count, item and id
 * queries from it, leaving row views to subclasses. The add, set and clean methods only change the
 * list; none calls notifyDataSetChanged, so the caller must do that afterward for the view to
 * refresh.
 */
package com.belvilor.android.firebull.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.belvilor.android.framework.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 列表ListView适配器
 *
 */
public abstract class AbsListAdapter<T> extends BaseAdapter{

    public Context mContext;
    public LayoutInflater mInflater;
    public List<T> mList;
    public AbsListView mView;

    public AbsListAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        mList = new ArrayList<T>();
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? 0 : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    public void add(T t) {
        // Null items are dropped without error.
        if(t == null)
            return;
        mList.add(t);
    }

    public void add(int position, T t) {
        if(t == null)
            return;
        mList.add(position, t);
    }

    public void addAll(int position, List<T> list) {
        if(CommonUtil.isEmpty(list)) {
            return;
        }
        mList.addAll(position, list);
    }

    public void addAll(List<? extends T> data) {
        if(CommonUtil.isEmpty(data)) {
            return;
        }
        mList.addAll(data);
    }

    public List<T> getList() {
        return mList;
    }

    /**
     * Empties the current list first; an empty new list then leaves the adapter with that cleared
     * list, otherwise the adapter keeps the caller's list object itself, so later adds write into
     * it.
     */
    public void setList(List<T> list) {
        if(mList != null) {
            mList.clear();
        }
        if(CommonUtil.isEmpty(list)) {
            return;
        }
        mList = list;
    }

    public void setList(T[] ts) {
        // Copies the array into a fresh list; a null array throws at ts.length.
        List<T> list = new ArrayList<T>(ts.length);
        Collections.addAll(list, ts);
        setList(list);
    }

    public void setAbsView(AbsListView view) {
        this.mView = view;
    }

    public void clean() {
        if(getCount() == 0) {
            return;
        }
        mList.clear();
    }
}
