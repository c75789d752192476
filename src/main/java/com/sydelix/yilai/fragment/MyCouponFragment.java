/*
 * Coupon list with pull-to-refresh. onCreateView builds the views in initView and then loads data
 * in initData. initData first calls YiLaiService.HttpUseCoupon; only if that succeeds does it
 * clear the "couponisy" preference and post the stored account id to the coupon endpoint, parsing
 * the reply into the adapter. A swipe, or a call to upData, repeats the same load, and each
 * response path stops the spinner one second later through dismissRefrsh. The scroll listener
 * allows swiping only while the first row is visible.
 */
package com.sydelix.yilai.fragment;

import com.sydelix.yilai.Constant;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sydelix.yilai.R;
import com.sydelix.yilai.adapter.CouponAdapter;
import com.sydelix.yilai.entity.Coupon;
import com.sydelix.yilai.service.YiLaiService;
import com.sydelix.yilai.utils.PaserJson;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券
 */

public class MyCouponFragment extends BaseFragment {

    private ListView mList;
    private LinearLayout empty;

    /**
     * Replaced with a new list on every load rather than appended to.
     */
    private List<Coupon> coupons;

    private View rootView;
    private SwipeRefreshLayout rl_listview_refresh;//下拉刷新
    private SharedPreferences sp;

    private CouponAdapter couponAdapter;

    //下拉刷新的监听
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            initData();
        }
    };

    //判断listView是否滑到顶部
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // firstVisibleItem is 0 even when the first row is only partly shown, so a list
            // scrolled half a row down still allows the pull gesture.
            if (firstVisibleItem == 0) {
                rl_listview_refresh.setEnabled(true);
            } else {
                rl_listview_refresh.setEnabled(false);
            }
        }
    };
    //定时器
    private Handler handler = new Handler();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_coupon, container, false);
        // initView must run first: initData reads sp, and its callbacks use couponAdapter, mList
        // and the refresh layout, all of which are assigned there.
        initView();
        initData();

        return rootView;
    }


    /**
     * 初始化界面
     */
    private void initView() {
        coupons = new ArrayList<Coupon>();

        mList = (ListView) rootView.findViewById(R.id.list);

        empty = (LinearLayout) rootView.findViewById(R.id.empty);

        couponAdapter = new CouponAdapter(getActivity());
        mList.setAdapter(couponAdapter);


        rl_listview_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.rl_listview_refresh);

        rl_listview_refresh.setOnRefreshListener(onRefreshListener);
        //下拉样式
        rl_listview_refresh.setColorSchemeResources(android.R.color.holo_blue_dark,android.R.color.holo_blue_light,
                android.R.color.holo_green_light,android.R.color.holo_green_light);
        mList.setOnScrollListener(onScrollListener);

        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    public void upData() {
        // setRefreshing(true) only draws the spinner and does not fire the refresh listener, so
        // the load is started explicitly.
        rl_listview_refresh.setRefreshing(true);
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // The coupon list is fetched only after this first request succeeds; if it fails, the
        // adapter keeps whatever coupons it showed before.
        YiLaiService.HttpUseCoupon(sp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("couponisy", "");
                editor.apply();

                RequestParams params = new RequestParams();
                // A missing account id is sent as "".
                params.put("accountid", sp.getString("accountId", ""));
                AsyncHttpClient httpClient = new AsyncHttpClient();
                httpClient.post(Constant.API_URL + "/api/coupon/getCouponByAccountId",
                        params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onFailure(Throwable error) {
                                super.onFailure(error);
                                dismissRefrsh();
                                // A failed fetch empties the adapter instead of leaving stale
                                // coupons.
                                coupons = new ArrayList<Coupon>();
                                couponAdapter.setCoupons(coupons);
                                mList.setEmptyView(empty);
                            }

                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                dismissRefrsh();
                                // ParseCoupon must return a non-null list, since size() is called
                                // on it next.
                                coupons = PaserJson.ParseCoupon(content);
                                if (coupons.size() == 0) {
                                    mList.setEmptyView(empty);
                                }

                                couponAdapter.setCoupons(coupons);
                            }
                        });
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                dismissRefrsh();
                mList.setEmptyView(empty);
            }
        });


    }

    /**
     * 关闭刷新
     */

    private void dismissRefrsh() {
        // The spinner is hidden after a fixed 1000 ms delay, so it stays up for at least one
        // second after each response.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rl_listview_refresh.setRefreshing(false);
            }
        }, 1000);

    }
}
