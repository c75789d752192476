/*
 * Shows the user's coupon lists as tabbed pages in a ViewPager, with a tab strip bound to the
 * pager. It adds or removes the pager from the app's sliding-menu ignore list as the page changes,
 * so horizontal swipes either page the tabs or open the menu.
 */
package com.sydelix.yilai.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelix.yilai.R;
import com.sydelix.yilai.adapter.CouponPagerAdapter;
import com.sydelix.yilai.view.PagerSlidingTabStrip;

/**
 * 我的邀请券
 */
public class ShareFragment extends BaseFragment implements View.OnClickListener,  ViewPager.OnPageChangeListener {
    private TextView action_bar_title;
    private ImageView action_bar_menu;
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private CouponPagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_share, container, false);

        Log.d("aaa", "ShareFragment onCreateView ............... ");

        action_bar_title = (TextView) rootView.findViewById(R.id.action_bar_title);
        action_bar_title.setText(getText(R.string.my_coupons));
        // The field is named for the menu but holds the back icon. Tapping it toggles the sliding
        // menu.
        action_bar_menu = (ImageView) rootView.findViewById(R.id.action_bar_back);
        action_bar_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app.getSlidingMenu().toggle();
            }
        });

        tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);

        tabs.setTextSize(14);

        pager = (ViewPager) rootView.findViewById(R.id.pager);
        // The child fragment manager ties the coupon page fragments to this fragment's lifecycle.
        adapter = new CouponPagerAdapter(getChildFragmentManager());

        pager.setAdapter(adapter);

        tabs.setViewPager(pager);

        pager.addOnPageChangeListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Forwards a refresh to the adapter. The adapter is created in onCreateView, so this is only
     * valid once the view exists.
     */
    public void upData(){
        adapter.upData();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // On the first page the sliding menu handles swipes, so swiping right opens it. On any
        // later page the pager is ignored by the menu, so swipes move between tabs.
        if (position == 0) {
            app.getSlidingMenu().removeIgnoredView(pager);
        } else {
            app.getSlidingMenu().addIgnoredView(pager);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
