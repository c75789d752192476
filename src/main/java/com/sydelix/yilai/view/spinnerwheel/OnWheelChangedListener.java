package com.sydelix.yilai.view.spinnerwheel;

/**
 * Called with both the value before and after the change, so one callback can compare the two.
 */
public interface OnWheelChangedListener {
	/**
	 * 滚轮滚动变化监听。
	 * @param wheel
	 * @param oldValue
	 * @param newValue
	 */
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
