/*
 * Abstract base View for the wheel widgets; it only passes the context and XML attributes on to
 * View.
 */
package com.sydelix.yilai.view.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滚轮控件基类（OnWheelChangedListener、OnWheelClickedListener、OnWheelScrollListener 回调的滚轮）。
 */
public abstract class AbstractWheel extends View {

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
