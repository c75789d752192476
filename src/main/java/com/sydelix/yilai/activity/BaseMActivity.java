/*
 * Base for screens with a sliding menu. Like BaseActivity, it is registered with ActivityManager
 * for its lifetime, and it also acts as the CropHandler for image cropping. Every activity result
 * goes to CropHelper, which decides from the request code whether it belongs to a crop. Cancel and
 * failure are shown as toasts.
 */
package com.sydelix.yilai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.sydelix.yilai.utils.ActivityManager;

import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;

/**
 * 带侧滑菜单的页面基类，拍照(128)和相册(127)的结果交给CropHelper
 */
public abstract class BaseMActivity extends SlidingFragmentActivity implements CropHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    public void onCropCancel() {
        Toast.makeText(this, "已取消", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCropFailed(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Subclasses that override onActivityResult must call super, or crop results never reach
        // CropHelper.
        CropHelper.handleResult(this, requestCode, resultCode, data);
    }
}
