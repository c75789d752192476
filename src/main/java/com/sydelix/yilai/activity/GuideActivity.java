/*
 * Shows the first-run guide. Its start button stores "isFirstIn" as false, opens the login screen
 * and closes the guide, so back does not return to it.
 */
package com.sydelix.yilai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.sydelix.yilai.R;

/**
 * 首次进入的引导页面：记下已看过引导（SplashActivity 读取的 "isFirstIn"），然后进入登录页面
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() updates the in-memory preferences at once and writes to disk later, so
                // reads in this process already see false.
                PreferenceManager.getDefaultSharedPreferences(GuideActivity.this).edit()
                        .putBoolean("isFirstIn", false).apply();
                startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                finish();
            }
        });
    }
}
