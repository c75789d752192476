/*
 * Shows an order's name, note, time and price, and pays it with Alipay, WeChat or a bank card. The
 * method comes from a list whose position is kept in the static payType, reset to 0 on each
 * create. A coupon from UseCouponActivity lowers the price. Its id is saved as "couponisy" only
 * when a payment starts, and payFailed clears it again. Success opens PayResultActivity with the
 * paid price and closes this screen.
 */
package com.sydelix.yilai.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.sydelix.yilai.Constant;
import com.sydelix.yilai.R;
import com.sydelix.yilai.adapter.PayMethodAdapter;
import com.sydelix.yilai.fragment.BindCardTipsFragment;
import com.sydelix.yilai.utils.MD5;
import com.sydelix.yilai.view.MyCustomDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenbevio.pay.CardPayTask;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 支付订单
 */
public class PayOrderActivity extends BaseActivity implements View.OnClickListener {
	/** 0 支付宝, 1 微信, 2 银行卡 */
	public static int payType;
	/**
	 * Static so screens that handle the payment result can read them after this one is gone; each
	 * new payment overwrites them.
	 */
	public static String OrderRemake, wxOrderID, wxPayPrice;

	private TextView action_bar_title, pay_name, pay_remake, pay_date, pay_price, pay_coupon;
	private ListView pay_method_list;
	private String orderId, orderTotalPrice, OrderName, OrderTime;
	private String payPrice;
	/**
	 * Stays empty until a coupon is chosen, so a payment without one stores an empty "couponisy".
	 */
	private String couponId = "";
	private SharedPreferences sp;
	private MyCustomDialog payPwdDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_order);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_title.setText("支付订单");

		Bundle bundle = getIntent().getExtras();
		orderId = bundle.getString("Order_Id");
		orderTotalPrice = bundle.getString("order_total_price");
		OrderRemake = bundle.getString("Order_Remake");
		OrderName = bundle.getString("Order_name");
		OrderTime = bundle.getString("order_Date");
		// The payable price starts as the full total and changes only when a coupon is applied.
		payPrice = orderTotalPrice;

		pay_name = (TextView) findViewById(R.id.pay_name);
		pay_name.setText(OrderName);
		pay_remake = (TextView) findViewById(R.id.pay_remake);
		pay_remake.setText(OrderRemake);
		pay_date = (TextView) findViewById(R.id.pay_date);
		// order_Date holds epoch milliseconds as a decimal string, shown in local time as
		// year-month-day hour:minute.
		pay_date.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(OrderTime))));
		pay_price = (TextView) findViewById(R.id.pay_price);
		pay_price.setText(payPrice + "元");
		pay_coupon = (TextView) findViewById(R.id.pay_coupon);
		pay_coupon.setOnClickListener(this);
		findViewById(R.id.pay_btn).setOnClickListener(this);

		// PayMethodAdapter 新建列表行时把第 0 项（支付宝）标为选中
		payType = 0;
		pay_method_list = (ListView) findViewById(R.id.pay_method_list);
		pay_method_list.setAdapter(new PayMethodAdapter(this));
		pay_method_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is the pay type itself, so the list order must match 0 Alipay,
				// 1 WeChat, 2 card.
				payType = position;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_coupon:
			Intent intent = new Intent(this, UseCouponActivity.class);
			intent.putExtra("orderTotalPrice", orderTotalPrice);
			// The coupon screen's answer is recognised in onActivityResult by result code 1, not
			// by this request code.
			startActivityForResult(intent, 1);
			break;
		case R.id.pay_btn:
			if (payType == 0) {
				aliPay();
			} else if (payType == 1) {
				wxPay();
			} else if (payType == 2) {
				cardPay();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			double faceValue = data.getDoubleExtra("face_value", 0);
			// Example: total "100" and face value 15.5 give "84.5"; a total of 20 with face value
			// 20 gives "0", since the 0.## pattern drops trailing zeros.
			payPrice = new DecimalFormat("0.##").format(Double.parseDouble(orderTotalPrice) - faceValue);
			pay_price.setText(payPrice + "元");
			pay_coupon.setText("优惠券: -" + new DecimalFormat("0.##").format(faceValue) + "元");
			couponId = data.getStringExtra("account_coupon_id");
		}
	}

	// 确认支付开始付款时才记下所用的优惠券，支付成功后由 PayResultActivity 标为已用
	private void useCoupon() {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("couponisy", couponId);
		editor.apply();
	}

	private void wxPay() {
		wxOrderID = orderId;
		wxPayPrice = payPrice;
		PayReq req = new PayReq();
		req.appId = Constant.APP_ID;
		req.partnerId = Constant.MCH_ID;
		// registerApp runs before sendReq so the WeChat app accepts requests for this app id.
		IWXAPI api = WXAPIFactory.createWXAPI(this, Constant.APP_ID);
		api.registerApp(Constant.APP_ID);
		useCoupon();
		// 结果由 WXPayEntryActivity 处理
		api.sendReq(req);
	}

	private void aliPay() {
		// Quoted key=value pairs joined by &. With order 42, name "Tea" and price "84.5" this
		// builds out_trade_no="42"&subject="Tea"&total_fee="84.5".
		final String orderInfo = "out_trade_no=\"" + orderId + "\"&subject=\"" + OrderName
				+ "\"&total_fee=\"" + payPrice + "\"";
		useCoupon();
		// PayTask.pay blocks until the payment screen returns, so it runs on a new thread and the
		// outcome is posted back to the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = new PayTask(PayOrderActivity.this).pay(orderInfo);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only a result exactly equal to "9000" counts as success; anything else
						// clears the coupon and shows a toast.
						if (TextUtils.equals(result, "9000")) {
							paySuccess();
						} else {
							payFailed("支付未完成");
						}
					}
				});
			}
		}).start();
	}

	private void cardPay() {
		// With no stored payment password the card path stops here and a tip dialog is shown
		// instead of the password prompt.
		if (TextUtils.isEmpty(sp.getString("payPassword", ""))) {
			BindCardTipsFragment.newInstance().show(getSupportFragmentManager(), "bind_card_tip");
			return;
		}
		payPwdDialog = new MyCustomDialog(this, OrderName, new MyCustomDialog.OnCustomDialogListener() {
			@Override
			public void cancle() {
			}

			@Override
			public void ok(String mPassWord) {
				// 与 SetPayPwdActivity 存 "payPassword" 时同样的 MD5
				if (!TextUtils.equals(MD5.getMessageDigest(mPassWord.getBytes()), sp.getString("payPassword", ""))) {
					ShowTost("支付密码错误");
					return;
				}
				// The dialog closes only after a correct password, so a wrong entry can be tried
				// again; the coupon is recorded just before paying.
				payPwdDialog.dismiss();
				useCoupon();
				// 本地没有保存已绑定的卡号，卡由支付方按绑定记录确定
				if (new CardPayTask(PayOrderActivity.this).pay(orderId, "", payPrice)) {
					paySuccess();
				} else {
					payFailed("银行卡支付未完成");
				}
			}
		});
		payPwdDialog.show();
	}

	private void paySuccess() {
		// PayResultActivity 把 wxOrderID 存入 "order_array_*"
		wxOrderID = orderId;
		Intent intent = new Intent(this, PayResultActivity.class);
		intent.putExtra("result", true);
		intent.putExtra("pay_price", payPrice);
		startActivity(intent);
		finish();
	}

	private void payFailed(String why) {
		SharedPreferences.Editor editor = sp.edit();
		// Clearing the recorded coupon stops a failed payment from marking it used.
		editor.putString("couponisy", "");
		editor.apply();
		ShowTost(why);
	}
}
