/*
 * Base for ordinary screens: each instance registers with ActivityManager on create and removes
 * itself on destroy. It also offers a short toast, one reusable progress dialog and a back handler
 * for the title bar.
 */
package com.sydelix.yilai.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.sydelix.yilai.utils.ActivityManager;

/**
 * 普通页面的基类
 */
public class BaseActivity extends FragmentActivity {

    private ProgressDialog progressDialog;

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

    protected void ShowTost(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示进度框，message为null时关闭
     */
    protected void ShowProgressDialog(String message) {
        if (message == null) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            return;
        }
        // The dialog is created once and reused, so later calls only change its message. Touching
        // outside does not close it; it stays up until a null message is passed.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    // 标题栏返回按钮 android:onClick="back"
    public void back(View view) {
        finish();
    }
}
