/*
 * Lets the user choose a coupon for an order whose total arrives as the "orderTotalPrice" intent
 * extra. On open, it first calls YiLaiService.HttpUseCoupon. Only after that succeeds does it
 * clear the "couponisy" preference and, 300 ms later, load the account's coupons from
 * /api/coupon/getCouponByAccountId. Coupons whose usage condition exceeds the order total are
 * dropped. Tapping a coupon returns its face value and account coupon id to the caller, and
 * pull-to-refresh repeats the load.
 */
package com.sydelix.yilai.activity;

import com.sydelix.yilai.Constant;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

public class UseCouponActivity extends BaseActivity {

	private Context context;
	private ListView listview_use;
	private CouponAdapter couponAdapter;
	private SwipeRefreshLayout rl_listview_refresh;
	/**
	 * Replaced on every load and passed to the adapter, so tap positions index the same list that
	 * is displayed.
	 */
	private List<Coupon> coupons;
	/**
	 * Kept as text and parsed to a double for every coupon during filtering.
	 */
	private String orderTotalPrice;
	private LinearLayout layout_quan;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usecoupon);
		context = this;
		orderTotalPrice = getIntent().getStringExtra("orderTotalPrice");
		initView();
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent data=new Intent();
			data.putExtra("face_value", coupons.get(position).face_value);
			data.putExtra("account_coupon_id", coupons.get(position).account_coupon_id);
		    // Result code 1 rather than RESULT_OK, so the calling screen has to check for 1 to
		    // read the extras.
		    setResult(1, data);
		    finish();
		}
	};

	private void initView() {
		layout_quan=(LinearLayout) findViewById(R.id.layout_quan);
		ImageView action_back = (ImageView) findViewById(R.id.action_bar_back);
		action_back.setImageResource(R.drawable.back_btn);
		TextView action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_title.setText("使用优惠券");
		rl_listview_refresh = (SwipeRefreshLayout) findViewById(R.id.rl_listview_refresh);
		rl_listview_refresh.setOnRefreshListener(onRefreshListener);
		rl_listview_refresh.setColorSchemeResources(
				android.R.color.holo_blue_dark, android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_green_light);
		listview_use = (ListView) findViewById(R.id.listview_use);
		couponAdapter = new CouponAdapter(context);
		listview_use.setAdapter(couponAdapter);
		listview_use.setOnItemClickListener(onItemClickListener);
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The coupon list is loaded only after this call succeeds; on failure, only a toast is
		// shown until the user pulls to refresh.
		YiLaiService.HttpUseCoupon(sp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("couponisy", "");
				editor.apply();
				
				// setRefreshing(true) shows the spinner without firing onRefresh, so initData() is
				// called here directly to load the list.
				handler.postDelayed(new Runnable() {
					public void run() {
						rl_listview_refresh.setRefreshing(true);
						initData();
					}
				}, 300);
			}
			
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				ShowTost(getResources().getString(R.string.network_anomalies));
			}
		});
		
	}

	private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			initData();

		}
	};
	
	/**
	 * Created during construction on the main thread, so every delayed runnable runs there and may
	 * touch views.
	 */
	private Handler handler = new Handler();

	/**
	 * Keeps coupons whose usage_conditions is at most the order total. With a total of "45.5", a
	 * coupon with condition 45.5 is kept and one with condition 50 is dropped.
	 */
	private List<Coupon> filterNouserData(List<Coupon> mdata) {
		List<Coupon> usableCoupons = new ArrayList<Coupon>();
		for (int i = 0; i < mdata.size(); i++) {
			Log.e("==", mdata.get(i).usage_conditions + ":" + Double.parseDouble(orderTotalPrice));
			if (mdata.get(i).usage_conditions <= Double
					.parseDouble(orderTotalPrice)) {
				usableCoupons.add(mdata.get(i));
			}
		}
		return usableCoupons;
	}

	private void initData() {
		RequestParams requestParams = new RequestParams();
		// The request parameter is lowercase "accountid", while the stored preference key is
		// "accountId".
		requestParams.put("accountid", sp.getString("accountId", ""));
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post(Constant.API_URL + "/api/coupon/getCouponByAccountId", requestParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						dismissRefrsh();
						// On failure, the list is replaced with an empty one so the empty view
						// shows and stale taps cannot index old items.
						listview_use.setEmptyView(layout_quan);
						coupons = new ArrayList<Coupon>();
						couponAdapter.setCoupons(coupons);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						dismissRefrsh();
						coupons = filterNouserData(PaserJson
								.ParseCoupon(content));
						// The empty view is attached only when filtering leaves nothing, after
						// which the ListView shows it in place of the rows.
						if (coupons.size() == 0) {
							listview_use.setEmptyView(layout_quan);
						}
						couponAdapter.setCoupons(coupons);
					}
				});
	}

	/**
	 * Stops the spinner one second after the response, whether the load succeeded or failed.
	 */
	private void dismissRefrsh() {
		handler.postDelayed(new Runnable() {
			public void run() {
				rl_listview_refresh.setRefreshing(false);
			}
		}, 1000);
	}


}
