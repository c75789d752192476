/*
 * Single-method callback invoked when sharing succeeds, carrying no data.
 */
package com.sydelix.yilai.callback;

/**
 * 分享
 */

public interface OnShareSuccess {
    void success();
}
