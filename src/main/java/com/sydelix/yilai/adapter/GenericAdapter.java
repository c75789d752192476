/*
 * Base list adapter that holds the caller's list by reference rather than a copy. Subclasses
 * supply getView.
 */
package com.sydelix.yilai.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类，直接使用传入的 list（不复制）。
 */
public abstract class GenericAdapter<T> extends BaseAdapter {
    protected Context mContext;
    /**
     * Starts as an empty list, so getCount is 0 before setItems is called.
     */
    private List<T> mItems = new ArrayList<T>();

    public GenericAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Stores the given list itself, so later changes to it show up after the next
     * notifyDataSetChanged. A null list would make getCount throw.
     */
    public void setItems(List<T> items) {
        this.mItems = items;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return mItems;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
