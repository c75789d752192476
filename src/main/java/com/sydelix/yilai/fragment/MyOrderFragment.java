/*
 * Shows the signed-in account's orders in a paged list that reloads on a pull-to-refresh and
 * fetches the next page when scrolling stops at the last row. Each request sends the accountId
 * from default shared preferences together with the current page index and size. Orders whose
 * orderPayStatus is 1 are dropped before they are appended to data, and that list is then handed
 * to the adapter. mNewPageNumber and isLoading are shared by the refresh listener, updata and the
 * scroll listener. Only one request runs at a time, and a reset always returns to page 0 with a
 * new list. The adapter gets whatever handler setMainHandle stored before onCreateView runs.
 */
package com.sydelix.yilai.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydelix.yilai.R;
import com.sydelix.yilai.YilaiClient;
import com.sydelix.yilai.activity.OrderDetailActivity;
import com.sydelix.yilai.adapter.MyOrderAdapter;
import com.sydelix.yilai.entity.MyOrderResp;
import com.sydelix.yilai.entity.Order;
import com.sydelix.yilai.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyOrderFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = MyOrderFragment.class.getSimpleName();
    private View rootView;
    private ImageView action_bar_menu;
    private TextView action_bar_title;
    private ListView mListView;
    private MyOrderAdapter mAdapter;
    private List<Order> data;
    private LinearLayout order_empty;
    private SharedPreferences sp;
    //下拉刷新控件
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * Zero-based page index sent with each request; it is advanced only in success, so after pages
     * 0 and 1 arrive it holds 2.
     */
    private int mNewPageNumber = 0;

    /**
     * Page size requested from the server; because pay-status-1 orders are filtered out here, one
     * page can add fewer than 10 rows.
     */
    private int pageSize = 10;

    /**
     * Used only to delay hiding the refresh spinner.
     */
    private Handler handler = new Handler();

    /**
     * True from the start of a request until its callback, or the no-network branch, finishes.
     */
    private boolean isLoading;
    /**
     * Updated by onScroll and compared with the adapter's last index when scrolling stops.
     */
    private int lastItemIndex;// 当前ListView中最后一个Item的索引
    private Handler mainHandle;//主线程handle  响应订单操作

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the accountId sent with each request and the couponisy key that every load
        // overwrites.
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order, container, false);
        // initView must run first, because initRefreshLayout starts a load at once and that load
        // uses mAdapter, mListView and order_empty.
        initView();
        initRefreshLayout();
        return rootView;
    }

    private void initView() {
        data = new ArrayList<>();
        action_bar_title = (TextView) rootView.findViewById(R.id.action_bar_title);
        action_bar_title.setText(getString(R.string.my_order));
        action_bar_menu = (ImageView) rootView.findViewById(R.id.action_bar_back);
        action_bar_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.getSlidingMenu().toggle();
            }
        });
        mListView = (ListView) rootView.findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        // The adapter receives the handler as it is at this moment; a later setMainHandle call
        // does not reach it.
        mAdapter = new MyOrderAdapter(getActivity(), mainHandle);
        mListView.setAdapter(mAdapter);
        order_empty = (LinearLayout) rootView.findViewById(R.id.order_empty);
        mNewPageNumber = 0;
        mListView.setOnScrollListener(onScrollListener);
    }

    public void setMainHandle(Handler mainHandle) {
        this.mainHandle = mainHandle;
    }

    /**
     * 实例化下拉刷新控件
     */
    private void initRefreshLayout() {
        mRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.rl_listview_refresh);
        mRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isLoading) {
                    mNewPageNumber = 0;
                    // A fresh list, so the next successful page starts from empty; the adapter is
                    // only handed it in success.
                    data = new ArrayList<>();
                    LoadOrderData();
                }

            }
        });
        mNewPageNumber = 0;
        // First load, page 0, when the view is created.
        LoadOrderData();
    }

    /**
     * 刷新订单
     */
    public void updata(int position) {
        // Ignored while a refresh is already showing or a page is loading, so a second call cannot
        // start an overlapping reload nor empty the list that a running load fills.
        if (!mRefreshLayout.isRefreshing() && !isLoading) {
            mNewPageNumber = 0;
            // A position of -1 means there is no row to mark. Any other value must be a valid
            // index into the current data.
            if (position != -1) {
                data.get(position).mark = 1;
                mAdapter.notifyDataSetChanged();
            }
            data = new ArrayList<>();
            // There is no pull gesture here, so the spinner is switched on by hand; dismissRefrsh
            // turns it off when the load ends.
            mRefreshLayout.setRefreshing(true);
            LoadOrderData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
        // parent.getItemAtPosition returns the adapter's Order for the tapped row.
        Order order = (Order) parent.getItemAtPosition(position);
        intent.putExtra("data", order);
        // The request is started through the host activity, so the result for code 1000 goes to
        // the activity's onActivityResult and not to this fragment's.
        getActivity().startActivityForResult(intent, 1000);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Builds a new list that keeps the order of the input and skips orders with orderPayStatus 1;
     * statuses [1,2,1,3] give [2,3]. The input list is left unchanged.
     */
    private List<Order> RemoveWaitPayOrder(List<Order> data) {
        List<Order> mdata = new ArrayList<>();
        for (Order order : data) {
            if (order.orderPayStatus != 1) {
                mdata.add(order);
            }
        }
        return mdata;
    }

    private void LoadOrderData() {
        SharedPreferences.Editor editor = sp.edit();
        // This runs on every call, including calls that the isLoading check then ignores.
        editor.putString("couponisy", "");
        editor.apply();
        // isLoading guards one request at a time; every exit path below must reset it or
        // paging stops for good.
        if (!isLoading) {
            isLoading = true;
            if (HttpUtils.isNetworkAvaliable(getActivity())) {
                // The accountId defaults to an empty string when none is stored.
                YilaiClient.getApi().getMyOrders(sp.getString("accountId", ""), mNewPageNumber, pageSize, new retrofit.Callback<MyOrderResp>() {
                    @Override
                    public void success(MyOrderResp myOrderResp, Response response) {
                        // The code is compared as the string "200". On any other code only the
                        // message is shown and nothing is appended, but the page index still
                        // advances below.
                        if (TextUtils.equals("200", myOrderResp.code)) {
                            List<Order> mdata = RemoveWaitPayOrder(myOrderResp.data);
                            for (int i = 0; i < mdata.size(); i++) {
                                data.add(mdata.get(i));
                            }
                            mAdapter.setItems(data);
                        } else {
                            Toast.makeText(getActivity(), myOrderResp.message, Toast.LENGTH_SHORT).show();
                        }
                        // With no rows, the empty view and the list are both made visible, while
                        // the failure and offline branches hide the list.
                        if (mAdapter.getItems().size() == 0) {
                            order_empty.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.VISIBLE);
                        } else {
                            order_empty.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                        dismissRefrsh();
                        // Advances after both a "200" and a non-"200" reply.
                        mNewPageNumber++;
                        isLoading = false;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Rows already shown stay; the empty view shows only when there are none.
                        if (mAdapter.getItems().size() == 0) {
                            order_empty.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                        dismissRefrsh();
                        // The page is not advanced, so the next load asks for the same page again.
                        isLoading = false;
                    }
                });
            } else {
                if (mAdapter.getItems().size() == 0) {
                    order_empty.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
                dismissRefrsh();
                // Tells the user that the network is unavailable; the page index stays where it
                // is.
                ShowTost(getResources().getString(R.string.the_current_network));
                isLoading = false;
            }

        }
    }

    /**
     * 消除下拉刷新
     */
    private void dismissRefrsh() {
        // The 1000 ms delay keeps the spinner visible for a second after the response arrives.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    // 为ListView添加一个滚动事件监听器
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads the next page when scrolling stops with the adapter's last row on screen. With
            // 10 rows, first visible 6 and 4 visible, lastItemIndex is 9, which equals 10-1.
            // LoadOrderData ignores the call if a load is still running.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && lastItemIndex == mAdapter.getCount() - 1) {
                LoadOrderData();
            }
        }

        // firstVisibleItem 当前第一个可见的Item、visibleItemCount 可见的Item个数、totalItemCount 总共的Item个数
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            lastItemIndex = firstVisibleItem + visibleItemCount - 1;
        }
    };
}
