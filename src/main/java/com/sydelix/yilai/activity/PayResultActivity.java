package com.sydelix.yilai.activity;

import com.sydelix.yilai.Constant;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sydelix.yilai.MainActivity;
import com.sydelix.yilai.R;
import com.sydelix.yilai.application.YiLaiApplication;
import com.sydelix.yilai.callback.OnShareSuccess;
import com.sydelix.yilai.service.YiLaiService;
import com.sydelix.yilai.utils.UMShare;
import com.sydelix.yilai.view.CustomShareBoard;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中间页面，交易结果提醒
 */
public class PayResultActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Shows the outcome of a payment from the "result" extra and an optional "pay_price". On
	 * success it records the order ID from PayOrderActivity.wxOrderID in an indexed preference
	 * list. It also reports coupon use to the server and clears "couponisy" when that call
	 * succeeds. The arrow, the OK button and the back key all open MainActivity and finish.
	 * Sharing builds its text from PayOrderActivity.payType and OrderRemake. A score update is
	 * requested when the board reports success, and again when an SSO result arrives with
	 * RESULT_OK.
	 */
	private Button mBtnOk;
	private Button mShareBtn;
	private ImageView action_bar_back;
	private TextView action_bar_title;
	private TextView payContent;
	private TextView payPrice;
	private SharedPreferences sp;
	private boolean result;
	private UMShare umShare;
	private String strPayPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing extra defaults to false, so the screen then shows the failure texts.
		result = getIntent().getBooleanExtra("result", false);

		action_bar_back = (ImageView) findViewById(R.id.action_bar_back);
		action_bar_back.setImageResource(R.drawable.back_btn);
		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_title.setText(result ? getString(R.string.pay_success) : "支付失败");

		payContent = (TextView) findViewById(R.id.pay_content);
		payPrice = (TextView) findViewById(R.id.pay_price);
		// On success the layout's own text stays in place.
		if (!result) payContent.setText("您的订单支付未完成");
		
		//返回按钮
		action_bar_back.setOnClickListener(this);

		//分享按钮
		mShareBtn = (Button) findViewById(R.id.btn_share);
		mShareBtn.setOnClickListener(this);

		mBtnOk = (Button) findViewById(R.id.btn_ok);
		mBtnOk.setOnClickListener(this);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			strPayPrice = bundle.getString("pay_price");
			// The raw "pay_price" string is wrapped in the currency sign and unit without any
			// formatting.
			payPrice.setText("￥" + strPayPrice + "元");

		}
		// The order ID is stored only for a successful payment, before the coupon call starts.
		if (result) saveOrderArray();
		umShare = new UMShare(this);
		if (result){
			YiLaiService.HttpUseCoupon(sp, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					SharedPreferences.Editor editor = sp.edit();
					// Any successful HTTP reply clears the coupon marker, whatever the body says.
					editor.putString("couponisy", "");
					editor.apply();
				}

				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_bar_back:
				//跳转至首页
				startActivity(new Intent(this, MainActivity.class));
				finish();
				break;
			case R.id.btn_ok:
				//跳转至首页
				startActivity(new Intent(this,MainActivity.class));
				finish();
				break;
			case R.id.btn_share:
				umShare.setTitle("[易来]邀请函");
				umShare.setUrl(sp.getString("phone", ""), Constant.API_URL + "/help/web-orderShare.html");
				String pay="";
				// payType 0, 1 and 2 pick a method label. Any other value leaves it empty, and the
				// text then names no method.
				if(PayOrderActivity.payType==0){
					pay="支付宝";
				}
				if(PayOrderActivity.payType==1){
					pay="微信";
				}
				if(PayOrderActivity.payType==2){
					pay="银行卡";
				}
				umShare.setText("我在“易来”使用"+pay+"完成了一笔交易"+PayOrderActivity.OrderRemake+", 赶紧来试试吧!");
				umShare.startShare();
				postShare();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//跳转至首页
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void postShare() {
		CustomShareBoard shareBoard = new CustomShareBoard(this, R.style.MMTheme_DataSheet);
		shareBoard.setOnShareSuccess(new OnShareSuccess() {
			@Override
			public void success() {
				((YiLaiApplication) getApplication()).updateScore("2");
			}
		});
		shareBoard.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
		// Score only for a share that the SSO handler saw completed
		if (ssoHandler != null && resultCode == RESULT_OK) {
			YiLaiService.updateScore(sp.getString("accountId", ""), "2", new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable error, String content) {

				}

				@Override
				public void onSuccess(String content) {
					try {
						if (new JSONObject(content).getString("code").equals("200")) {
							Log.e("content", content);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		// The handler gets the result whatever resultCode is, after any score request above.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * In-memory mirror of the list kept in preferences as "order_array_size" plus "order_array_0"
	 * to "order_array_{size-1}". loadOrderArray refills it before each save.
	 */
	ArrayList<String> orderArray = new ArrayList<String>();

	public void saveOrderArray() {
		loadOrderArray();
		// Duplicates are skipped. For example, stored ["A","B"] with wxOrderID "B" keeps the size
		// at 2.
		if (!orderArray.contains(PayOrderActivity.wxOrderID)) orderArray.add(PayOrderActivity.wxOrderID);
		//存储前先清空原有的数据
		SharedPreferences.Editor editor = sp.edit();

		// The size is written with the entries, so a later load reads exactly these indices.
		editor.putInt("order_array_size", orderArray.size());

		for (int i = 0; i < orderArray.size(); i++) {
			// Every index is rewritten; the remove and the put for the same key are applied
			// together in this one editor.
			editor.remove("order_array_" + i);
			editor.putString("order_array_" + i, orderArray.get(i));
		}

		// commit writes synchronously, unlike the apply used for the coupon marker.
		editor.commit();
	}

	public void loadOrderArray() {

		orderArray.clear();
		// No stored size gives 0 and an empty list; a missing entry is added as null.
		int size = sp.getInt("order_array_size", 0);

		for (int i = 0; i < size; i++) {
			orderArray.add(sp.getString("order_array_" + i, null));
		}
	}

}
