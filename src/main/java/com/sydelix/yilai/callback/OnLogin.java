/*
 * Callback with a single success notification that passes no arguments.
 */
package com.sydelix.yilai.callback;

public interface OnLogin {
    void success();
}
