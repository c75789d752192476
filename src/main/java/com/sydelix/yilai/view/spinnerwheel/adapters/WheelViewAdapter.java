package com.sydelix.yilai.view.spinnerwheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies wheel rows by index. getItem and getEmptyItem receive a cachedView that may be reused
 * instead of inflating a new view. Observers registered here are told when the data changes.
 */
public interface WheelViewAdapter {
    /**
     * 获取数据总数。
     * @return
     */
    int getItemsCount();

    /**
     * 根据索引获取视图。
     * @param index
     * @param cachedView
     * @param parent
     * @return
     */
    View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * 获取空白视图。
     * @param cachedView
     * @param parent
     * @return
     */
    View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * 注册数据集观察者。
     * @param observer
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 取消数据集观察者。
     * @param observer
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
