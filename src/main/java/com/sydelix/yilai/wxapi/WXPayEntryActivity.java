/*
 * Receives WeChat payment results when the WeChat SDK returns to the app, and records paid order
 * ids in the default shared preferences. onCreate and onNewIntent both pass the current intent to
 * the SDK handler, which reports back through onResp. A successful payment opens the result
 * screen; a cancel or an error clears the stored coupon flag and closes this screen.
 */
package com.sydelix.yilai.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.sydelix.yilai.R;
import com.sydelix.yilai.activity.BaseActivity;
import com.sydelix.yilai.activity.PayOrderActivity;
import com.sydelix.yilai.activity.PayResultActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	private static final String TAG = WXPayEntryActivity.class.getSimpleName();
	private IWXAPI api;
	private SharedPreferences sp;
	/**
	 * In-memory copy of the saved order list; loadOrderArray refills it before each append, so
	 * earlier entries are not added twice.
	 */
	ArrayList<String> orderArray = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}



	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest callback intent, since the activity can be
		// reused instead of recreated.
		setIntent(intent);
		api.handleIntent(intent, this);
	}


	public void onReq(BaseReq req) {
	}


	public void onResp(BaseResp resp) {
		// Responses of any other type, and error codes other than 0, -2 and -1, are ignored and
		// leave this activity open.
		if(resp.getType()== 5)//微信支付回调
		{
			switch (resp.errCode)
			{
				//支付完成
				case 0:
						// The order id and price are read from static fields on PayOrderActivity,
						// so they must be set there before the payment starts.
						String orderId = PayOrderActivity.wxOrderID;
						saveOrderArray(orderId);
						Intent intent = new Intent(WXPayEntryActivity.this,PayResultActivity.class);
						intent.putExtra("result",true);
						intent.putExtra("pay_price", PayOrderActivity.wxPayPrice);
						startActivity(intent);
						finish();
					break;
				//取消支付
				case -2:
					EditorCoupon("");
					ShowTost("您已取消操作");
					finish();
					break;
				//支付异常
				case -1:
					EditorCoupon("");
					ShowTost("支付发生异常");
					finish();
					break;
			}
		}
	}



	private void EditorCoupon(String info){
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("couponisy", info);
		editor.apply();
	}

	/**
	 * The list is stored as a size key plus indexed keys; with two saved ids, a third goes to
	 * order_array_2 and the size becomes 3. Duplicate ids are not checked.
	 */
	public void saveOrderArray(String orderID) {
		loadOrderArray();
		orderArray.add(orderID);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("order_array_size", orderArray.size());

		for (int i = 0; i < orderArray.size(); i++) {
			editor.remove("order_array_"+ i);
			editor.putString("order_array_" + i, orderArray.get(i));
		}

		// commit writes synchronously here, while EditorCoupon uses apply.
		editor.commit();
	}


	public void loadOrderArray() {
		orderArray.clear();
		int size = sp.getInt("order_array_size", 0);
		for (int i = 0; i < size; i++) {
			orderArray.add(sp.getString("order_array_" + i, null));
		}
	}

}
