/*
 * Adds a new company address or edits an existing one. The "type" extra picks the mode: 1 prefills
 * the fields and adressEntity from intent extras, and anything else adds. Tapping the location
 * text opens BaiduMapActivity, and the picked "address" is stored in the entity and shown on
 * screen. Saving validates four fields, copies the inputs into adressEntity, and, unless the tap
 * is a fast repeat or the network is down, posts them through YiLaiService.addUseAdress. A code of
 * 200 returns RESULT_OK with an intent that may carry a sex label.
 */
package com.sydelix.yilai.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.easemob.applib.model.AdressEntity;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sydelix.yilai.R;
import com.sydelix.yilai.service.YiLaiService;
import com.sydelix.yilai.utils.ClickUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加修改地址
 */
public class AddUseAdressActivity extends BaseActivity {
	private ImageView action_bar_back;
	private TextView action_bar_title;
	private TextView action_bar_right;
	/**
	 * 公司地址
	 */
	private TextView tv_loc_adress;
	/**
	 * 联系人
	 */
	private EditText ed_adress_name;
	/**
	 * 手机号
	 */
	private EditText ed_adress_number;
	/**
	 * 详细地址
	 */
	private EditText ed_bc_adress;
	/**
	 * 男女选择
	 */
	private RadioGroup rg_adress_sex;
	/**
	 * bean
	 */
	private AdressEntity adressEntity;

	/**
	 * 0 添加，1 修改
	 */
	private int type = 0;

	private Context context;
	/**
	 * Request code for the map picker, matched in onActivityResult.
	 */
	private final int GET_MAP_LOC = 88;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_use_adress);
		context = this;
		initView();
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a map result with RESULT_OK is taken; the location lives in both adressEntity,
		// which is sent, and tv_loc_adress, which checkAdress tests.
		if (requestCode == GET_MAP_LOC && resultCode == RESULT_OK) {
			adressEntity.setLocAdress(data.getStringExtra("address"));
			tv_loc_adress.setText(adressEntity.getLocAdress());
		}
	}

	private void initView() {
		action_bar_back = (ImageView) findViewById(R.id.action_bar_back);
		action_bar_back.setImageResource(R.drawable.back_btn);
		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_title.setText(R.string.company_address);

		action_bar_right = (TextView) findViewById(R.id.action_bar_right);
		action_bar_right.setText(getResources().getString(R.string.save));
		action_bar_right.setOnClickListener(onClickListener);

		tv_loc_adress = (TextView) findViewById(R.id.tv_loc_adress);
		tv_loc_adress.setOnClickListener(onClickListener);

		ed_adress_name = (EditText) findViewById(R.id.ed_adress_name);
		ed_adress_number = (EditText) findViewById(R.id.ed_adress_number);
		ed_bc_adress = (EditText) findViewById(R.id.ed_bc_adress);
		rg_adress_sex = (RadioGroup) findViewById(R.id.rg_adress_sex);
	}

	/**
	 * Assigned in initData and read in StartAsynHttp for the account ID.
	 */
	private SharedPreferences sp;

	private void initData() {
		adressEntity = new AdressEntity();
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing extra defaults to 0, so add mode is the fallback.
		type = getIntent().getIntExtra("type", 0);
		if (type == 1) {
			action_bar_title.setText(R.string.company__editor_address);
			adressEntity.setAddressid(getIntent().getStringExtra("addressId"));
			adressEntity.setLocAdress(getIntent().getStringExtra("abstract_address"));
			adressEntity.setDeAdress(getIntent().getStringExtra("specific_address"));
			adressEntity.setNumber(getIntent().getStringExtra("phone"));
			adressEntity.setName(getIntent().getStringExtra("user_name"));
			adressEntity.setSex(getIntent().getStringExtra("sex"));
			adressEntity.setFlag("0");
			ed_adress_name.setText(adressEntity.getName());
			ed_bc_adress.setText(adressEntity.getDeAdress());
			ed_adress_number.setText(adressEntity.getNumber());
			tv_loc_adress.setText(adressEntity.getLocAdress());
			// Sex code "1" selects the man button, and any other value selects woman.
			if (adressEntity.getSex().equals("1")) {
				rg_adress_sex.check(R.id.rb_man);
			} else {
				rg_adress_sex.check(R.id.rb_woman);
			}
		}
	}

	// 定位公司地址，修改区域定位地址
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The save button validates before sending, and the location text opens the picker;
			// other views are ignored.
			switch (v.getId()) {

			case R.id.action_bar_right:
				if (checkAdress()) {
					sendData();
				}
				break;
			case R.id.tv_loc_adress:
				openMapPicker();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 跳转到定位页面
	 */
	private void openMapPicker() {
		Intent intent = new Intent(context, BaiduMapActivity.class);
		intent.putExtra("ismove", true);
		intent.putExtra("title", "请选择地址");
		intent.putExtra("rightbutton", "确定");
		startActivityForResult(intent, GET_MAP_LOC);
	}

	/**
	 * 检查地址
	 */
	private boolean checkAdress() {
		// Checks run in order (name, phone, detail, location); the first empty one shows a toast
		// and returns false, and only the phone field also gets focus.
		boolean result = false;
		if (TextUtils.isEmpty(ed_adress_name.getText().toString())) {
			ShowTost("请输入联系人");
		} else if (TextUtils.isEmpty(ed_adress_number.getText().toString())) {
			setEditFouse(ed_adress_number);
			ShowTost("请输入手机号码");
		} else if (TextUtils.isEmpty(ed_bc_adress.getText().toString())) {
			ShowTost(getResources().getString(R.string.add_info));
		} else if (TextUtils.isEmpty(tv_loc_adress.getText().toString())) {
			ShowTost(getResources().getString(R.string.add_info));
		} else {
			result = true;
		}
		return result;
	}

	private void setEditFouse(EditText editText) {
		// Makes the field focusable in both modes before requesting focus, so the request is not
		// ignored.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		editText.findFocus();
	}

	/**
	 * 发送请求
	 */
	private void sendData() {
		adressEntity.setName(ed_adress_name.getText().toString());
		adressEntity.setNumber(ed_adress_number.getText().toString());
		adressEntity.setDeAdress(ed_bc_adress.getText().toString());
		Intent intent = new Intent();
		// Man maps to "1" and woman to "2", each with a label extra; with nothing checked the code
		// defaults to "1" and no "sex" extra is added.
		if (rg_adress_sex.getCheckedRadioButtonId() == R.id.rb_man) {
			intent.putExtra("sex", getResources().getString(R.string.man));
			adressEntity.setSex("1");
		} else if (rg_adress_sex.getCheckedRadioButtonId() == R.id.rb_woman) {
			intent.putExtra("sex", getResources().getString(R.string.woman));
			adressEntity.setSex("2");
		} else {
			adressEntity.setSex("1");
		}

		// A fast repeated tap is dropped silently, with no toast and no request.
		if (!ClickUtils.isFastDoubleClick()) {
			if (!CommonUtils.isNetWorkConnected(this)) {
				// 网络未连接
				ShowTost(getResources().getString(R.string.network_isnot_available));
			} else {
				StartAsynHttp(intent);
			}
		}
	}

	private void StartAsynHttp(final Intent intent) {
		Map<String, String> params = new HashMap<String, String>();
		// Add mode identifies the owner by account ID, and edit mode identifies the record by
		// addressId; the rest of the fields are sent either way.
		if (type == 0) {
			// accountid 账户ID
			params.put("accountid", sp.getString("accountId", ""));
		} else {
			params.put("addressId", adressEntity.getAddressid());
		}
		params.put("abstract_address", adressEntity.getLocAdress());
		params.put("specific_address", adressEntity.getDeAdress());
		params.put("phone", adressEntity.getNumber());
		// The flag is forced to "0" on every save, in both add and edit mode.
		adressEntity.setFlag("0");
		params.put("flag", adressEntity.getFlag());
		params.put("user_name", adressEntity.getName());
		params.put("sex", adressEntity.getSex());
		YiLaiService.addUseAdress(type, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				ShowTost(getResources().getString(R.string.network_anomalies));
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.e("content", "content:" + content);
				try {
					PaserJson(new JSONObject(content), intent);
				} catch (JSONException e) {
					e.printStackTrace();
					// An unparsable response, or one lacking "code", gets the same toast as a
					// network failure.
					ShowTost(getResources().getString(R.string.network_anomalies));
				}
			}
		});
	}

	private void PaserJson(JSONObject jsonObject, Intent intent) throws JSONException {
		// Only code 200 closes the screen and returns the intent built in sendData; any other code
		// shows the server message and keeps the form open.
		if (jsonObject.getInt("code") == 200) {
			setResult(RESULT_OK, intent);
			finish();
		} else {
			ShowTost(jsonObject.getString("message"));
		}
	}
}
