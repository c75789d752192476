/*
 * Shows one order's details passed in as Intent extras and drives the single confirm button.
 * Orders of type "3" or "4" hide the state and price rows; unbooked ones are booked through
 * YiLaiService.updateOrderType, while booked ones and all other types share the order through
 * UMShare and a custom share board. A successful booking appends the order id to a list kept in
 * preferences under indexed keys.
 */
package com.sydelix.yilai.activity;

import com.sydelix.yilai.Constant;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sydelix.yilai.R;
import com.sydelix.yilai.service.YiLaiService;
import com.sydelix.yilai.utils.UMShare;
import com.sydelix.yilai.view.CustomShareBoard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProductDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView action_bar_back;
	private TextView action_bar_title, product_name, product_content, order_time,
			product_price, order_number;
	private Button btn_confirm;
	private String orderId, orderTotalPrice, OrderName, OrderRemake, OrderTime,
			orderType;
	private RelativeLayout product_price_ly, stateLy;
	private SharedPreferences sp;
	/**
	 * Set only from the "isBook" extra for types "3" and "4"; onClick uses it to choose booking or
	 * sharing.
	 */
	private boolean isBooked;
	UMShare umShare;
	/**
	 * In-memory copy of the stored id list; loadOrderArray refills it from preferences before each
	 * save.
	 */
	ArrayList<String> orderArray = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		action_bar_back = (ImageView) findViewById(R.id.action_bar_back);
		action_bar_back.setImageResource(R.drawable.back_btn);
		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_title.setText("订单详情");
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		stateLy = (RelativeLayout) findViewById(R.id.state_ly);
		product_price_ly = (RelativeLayout) findViewById(R.id.product_price_ly);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras no field or view is filled. With extras, "Order_Type" must be present
		// because equals is called on it, and "order_Date" must be a decimal millisecond string or
		// parseLong throws.
		if (bundle != null) {
			orderId = bundle.getString("Order_Id");
			orderTotalPrice = bundle.getString("order_total_price");
			OrderRemake = bundle.getString("Order_Remake");
			OrderName = bundle.getString("Order_name");
			OrderTime = bundle.getString("order_Date");
			orderType = bundle.getString("Order_Type");
			if (orderType.equals("3") || orderType.equals("4")) {
				stateLy.setVisibility(View.GONE);
				product_price_ly.setVisibility(View.GONE);
				if (bundle.getBoolean("isBook")) {
					isBooked = true;
					btn_confirm.setText(R.string.share);
				}else {
					btn_confirm.setText("立即预约");
				}
			}else {
				stateLy.setVisibility(View.VISIBLE);
				product_price_ly.setVisibility(View.VISIBLE);
				btn_confirm.setText(R.string.share);
			}
			order_number = (TextView) findViewById(R.id.order_number);
			order_number.setText(orderId);
			product_name = (TextView) findViewById(R.id.product_name);
			product_name.setText(OrderName);
			product_content = (TextView) findViewById(R.id.product_content);
			product_content.setText(OrderRemake);
			order_time = (TextView) findViewById(R.id.order_time);
			order_time.setText(getOrderDate(Long.parseLong(OrderTime)));
			product_price = (TextView) findViewById(R.id.product_price);
			// Price is the raw extra with a currency suffix appended; a missing extra shows "null"
			// followed by the suffix.
			product_price.setText(orderTotalPrice + "元");
		}
	}

	/**
	 * Formats epoch milliseconds as year-month-day hour:minute in the device's default time zone
	 * and locale, and also prints the result to standard output.
	 */
	private String getOrderDate(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date dt = new Date(time);
		String sDateTime = sdf.format(dt);
		System.out.println(sDateTime);
		return sDateTime;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// The return at the end of this branch keeps types "3" and "4" from also running the
			// share code below.
			if (orderType.equals("3") || orderType.equals("4")) {
				if (!isBooked) {
					// Booking sets the order type on the server. The id is recorded locally only
					// on success; a failure tells the user so.
					YiLaiService.updateOrderType(orderId,
							new AsyncHttpResponseHandler() {
								@Override
								public void onFailure(Throwable error,
										String content) {
									ShowTost(getResources().getString(R.string.network_anomalies));
								}
								@Override
								public void onSuccess(String content) {
									// The id is stored before finish(); a failure leaves the list
									// unchanged and the screen open.
									saveOrderArray();
									Toast.makeText(ProductDetailActivity.this, "成功下单", Toast.LENGTH_SHORT).show();
									finish();
								}
							});
				}else {
					// Share text is built from what the views show rather than from the extras;
					// the link combines the stored phone with the order-share page under
					// Constant.API_URL.
					umShare = new UMShare(this);
					umShare.setTitle("[易来]邀请函");
					umShare.setUrl(sp.getString("phone", ""),Constant.API_URL + "/help/web-orderShare.html");
					umShare.setText("我在“易来”中成功下了订单:"
							+ product_name.getText().toString() + ",\n内容如下:"
							+ product_content.getText().toString() + ".赶紧来试试吧!");
					umShare.startShare();
					postShare();
				}
				return;
			}
			umShare = new UMShare(this);
			umShare.setTitle("[易来]邀请函");
			umShare.setUrl(sp.getString("phone", ""),Constant.API_URL + "/help/web-orderShare.html");
			umShare.setText("我在“易来”中成功下了订单:"
					+ product_name.getText().toString() + "\n内容如下:"
					+ product_content.getText().toString() + ".赶紧来试试吧!");
			umShare.startShare();
			postShare();
			break;
		default:
			break;
		}
	}

	/**
	 * The width is set after show(), once the dialog's window exists, to the display's full pixel
	 * width so the board spans the screen.
	 */
	private void postShare() {
		final CustomShareBoard shareBoard = new CustomShareBoard(
				ProductDetailActivity.this, R.style.MMTheme_DataSheet);
		shareBoard.show();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams params = shareBoard.getWindow()
				.getAttributes();
		params.width = dm.widthPixels;
		shareBoard.getWindow().setAttributes(params);
	}
	/**
	 * Reloads before appending so earlier ids are kept: with size 2 holding a and b, booking c
	 * writes size 3 and keys order_array_0 to order_array_2. No duplicate check is made, and
	 * commit writes synchronously before finish() runs.
	 */
	public void saveOrderArray() {
		loadOrderArray();
		orderArray.add(orderId);
 		SharedPreferences.Editor editor = sp.edit();
 		editor.putInt("order_array_size", orderArray.size());
 		for(int i=0;i<orderArray.size();i++)
 		{
 			editor.remove("order_array_" + i);
 			editor.putString("order_array_" + i, orderArray.get(i)); 
 		}
 	    editor.commit();
 	}
     
     public void loadOrderArray() {
 		// Clears first so repeated loads do not double the list; a missing indexed key adds a null
 		// entry.
 		orderArray.clear();
 		int size = sp.getInt("order_array_size", 0);
 		for(int i=0;i<size;i++)
 		{
 			orderArray.add(sp.getString("order_array_" + i, null));
 		}
 	} 
}
