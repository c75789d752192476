/*
 * Two-page fragment adapter for the coupon screen: the user's own coupons first, then the
 * merchants' coupons. Page titles and page count come from TITLES. instantiateItem keeps the first
 * page's live fragment so that upData refreshes the instance on screen.
 */
package com.sydelix.yilai.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.sydelix.yilai.fragment.BusinessCouponFragment;
import com.sydelix.yilai.fragment.MyCouponFragment;

import java.util.ArrayList;
import java.util.List;

public class CouponPagerAdapter extends FragmentPagerAdapter {
    /**
     * Order must match data: index 0 is MyCouponFragment and index 1 is BusinessCouponFragment.
     */
    private final String[] TITLES = {"已有优惠券", "商家优惠券"};
    private MyCouponFragment myCouponFragment = null;
    private List<Fragment> data = new ArrayList<>();
    public CouponPagerAdapter(FragmentManager fm) {
        super(fm);
        // Keeps a reference so upData can refresh the first page. The fragments are created once,
        // here; a page the fragment manager restores replaces it in instantiateItem.
        myCouponFragment = new MyCouponFragment();
        BusinessCouponFragment businessCouponFragment = new BusinessCouponFragment();
        data.add(myCouponFragment);
        data.add(businessCouponFragment);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Fragment getItem(int position) {
        return data.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class returns the fragment the manager already holds for this position, or
        // calls getItem when it holds none.
        Object page = super.instantiateItem(container, position);
        if (position == 0) {
            myCouponFragment = (MyCouponFragment) page;
        }
        return page;
    }

    /**
     * Forwards to the first page's fragment. It only reaches the fragment on screen after
     * instantiateItem has run for position 0.
     */
    public void upData() {
        myCouponFragment.upData();
    }
}
