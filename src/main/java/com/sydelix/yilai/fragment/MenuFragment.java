/*
 * Side menu that shows the avatar, nickname, level and score, and leads to the main pages.
 * Nickname, avatar and starting level come from default SharedPreferences. The host activity can
 * update these views through the setters. Tapping the header opens PersonInfoActivity for a result
 * and re-reads the cached profile on RESULT_OK. Tapping an item forwards its index and label to
 * the host activity.
 */
package com.sydelix.yilai.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sydelix.yilai.R;
import com.sydelix.yilai.activity.PersonInfoActivity;

/**
 * 侧滑菜单：头像、昵称、星级和积分，以及主页各页面的入口
 */
public class MenuFragment extends Fragment implements View.OnClickListener {

    /**
     * 菜单项点击，由宿主Activity实现
     */
    public interface SLMenuListOnItemClickListener {
        /**
         * position is the item's index in ITEM_IDS; title is the clicked view's text.
         */
        void selectItem(int position, String title);
    }

    private static final int REQUEST_PERSON_INFO = 1;

    // 顺序即主页的页码：首页、我的订单、我的优惠券、关于我们、个人信息
    private static final int[] ITEM_IDS = {R.id.menu_home, R.id.menu_order, R.id.menu_coupon,
            R.id.menu_about, R.id.menu_person_info};

    private SharedPreferences sp;
    private SimpleDraweeView mAvatar;
    private TextView tv_name;
    private TextView tv_level;
    private TextView tv_score;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mAvatar = (SimpleDraweeView) view.findViewById(R.id.menu_avatar);
        tv_name = (TextView) view.findViewById(R.id.menu_name);
        tv_level = (TextView) view.findViewById(R.id.menu_level);
        tv_score = (TextView) view.findViewById(R.id.menu_score);
        view.findViewById(R.id.menu_header).setOnClickListener(this);
        for (int id : ITEM_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        // Reads the "levedl" preference and defaults to "1" when it is absent.
        tv_level.setText("★ " + sp.getString("levedl", "1"));
        showUser();
        return view;
    }

    // 从缓存读取昵称和头像
    private void showUser() {
        String name = sp.getString("nickName", "");
        // An empty nickname shows 暂无, and an empty photo shows the bundled default avatar.
        tv_name.setText(TextUtils.isEmpty(name) ? "暂无" : name);
        String photo = sp.getString("photo", "");
        if (TextUtils.isEmpty(photo)) {
            mAvatar.setImageResource(R.drawable.default_avatar_b);
        } else {
            mAvatar.setImageURI(Uri.parse(photo));
        }
    }

    /**
     * These setters touch views created in onCreateView, so call them only after the view exists.
     */
    public void setLevel(int level, int score) {
        tv_level.setText("★ " + level);
        tv_score.setText("积分 " + score);
    }

    public void setImageAvatar(Uri uri) {
        mAvatar.setImageURI(uri);
    }

    public void setName(String name) {
        tv_name.setText(name);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_header) {
            startActivityForResult(new Intent(getActivity(), PersonInfoActivity.class), REQUEST_PERSON_INFO);
            return;
        }
        for (int i = 0; i < ITEM_IDS.length; i++) {
            // The host activity must implement SLMenuListOnItemClickListener, or this cast throws
            // ClassCastException. Each item view must be a TextView for its label to be read.
            if (v.getId() == ITEM_IDS[i]) {
                ((SLMenuListOnItemClickListener) getActivity()).selectItem(i,
                        ((TextView) v).getText().toString());
            }
        }
    }

    // 个人资料改了昵称或头像后刷新
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match before the profile is re-read from
        // preferences.
        if (requestCode == REQUEST_PERSON_INFO && resultCode == Activity.RESULT_OK) {
            showUser();
        }
    }
}
