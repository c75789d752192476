package com.sydelix.yilai.view.spinnerwheel;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {
    /**
     * 滚轮滚动开始。
     * @param wheel
     */
    void onScrollingStarted(AbstractWheel wheel);
    
    /**
     * 滚轮滚动已完成。
     * @param wheel
     */
    void onScrollingFinished(AbstractWheel wheel);
}
