/*
 * Callback reporting a click on a wheel item by its index.
 */
package com.sydelix.yilai.view.spinnerwheel;

/**
 * 控件点击监听。
 */


public interface OnWheelClickedListener {
    void onItemClicked(AbstractWheel wheel, int itemIndex);
}
