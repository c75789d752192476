/*
 * Base for the main-page fragments. It keeps the application object and offers a short toast
 * helper.
 */
package com.sydelix.yilai.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.sydelix.yilai.application.YiLaiApplication;

/**
 * 主页各页面的基类
 */
public class BaseFragment extends Fragment {

    protected YiLaiApplication app;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // app is filled here, so it is null before the fragment is attached.
        app = (YiLaiApplication) context.getApplicationContext();
    }

    /**
     * Uses getActivity(), so call it only while the fragment is attached.
     */
    protected void ShowTost(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }
}
