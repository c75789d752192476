/*
 * Subclasses supply getItemText for an index. getItem and getEmptyItem reuse the cached view when
 * one is passed; otherwise they create a bare TextView or inflate itemResourceId. They then write
 * the item text, or an empty string, into the TextView chosen by itemTextResourceId. Registered
 * DataSetObservers are kept in a list, and each one's onChanged runs when a subclass calls
 * notifyDataChangedEvent.
 */
package com.sydelix.yilai.view.spinnerwheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * 文字滚轮适配器基类：按 itemResource 生成每一项，把 getItemText 的文字放进
 * itemTextResource 指定的 TextView（为 NO_RESOURCE 时，项本身就是 TextView）。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    /** 不使用资源 */
    public static final int NO_RESOURCE = 0;

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;

    /**
     * Duplicates are allowed: an observer registered twice hears each change twice, and unregister
     * removes only one of its entries.
     */
    private List<DataSetObserver> datasetObservers = new LinkedList<DataSetObserver>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Read again on every getItem call, so cached views are searched with the new id too.
     */
    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = getView(cachedView, parent);
        getTextView(view).setText(getItemText(index));
        return view;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        View view = getView(cachedView, parent);
        getTextView(view).setText("");
        return view;
    }

    private View getView(View cachedView, ViewGroup parent) {
        if (cachedView != null) {
            return cachedView;
        }
        // Inflating with attachToRoot false returns the item's own root view and leaves adding it
        // to the parent to the caller.
        return itemResourceId == NO_RESOURCE ? new TextView(context) : inflater.inflate(itemResourceId, parent, false);
    }

    private TextView getTextView(View view) {
        // With NO_RESOURCE the item view must itself be a TextView; otherwise it must contain a
        // TextView with that id.
        return (TextView) (itemTextResourceId == NO_RESOURCE ? view : view.findViewById(itemTextResourceId));
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        datasetObservers.remove(observer);
    }

    /** 数据变化时通知观察者 */
    protected void notifyDataChangedEvent() {
        for (DataSetObserver observer : datasetObservers) {
            observer.onChanged();
        }
    }
}
