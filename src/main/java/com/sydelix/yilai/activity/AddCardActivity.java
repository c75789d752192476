/*
 * Lets the user bind a bank card to their account. onCreate wires the confirm button, then init
 * fetches the account's info and caches its pay password in pwd. A click validates the name and
 * card number, and bindCard sends a signed card-number lookup. On success the card type code
 * becomes a display label; if pwd is non-empty, saveBindBank posts the binding directly, otherwise
 * SetPwdActivity is opened with the card details. Both paths end with setResult(1) and finish, the
 * second only after SetPwdActivity returns RESULT_OK.
 */
package com.sydelix.yilai.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sydelix.yilai.R;
import com.sydelix.yilai.service.YiLaiService;
import com.sydelix.yilai.view.VFundingToast;
import com.zenbevio.pay.utils.Md5Algorithm;
import com.zenbevio.pay.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加银行卡
 * */
public class AddCardActivity extends BaseActivity {
	
	private ImageView action_bar_back;
	
	private TextView action_bar_title;
	
	private EditText etcardName;
	
	private EditText etcardNumber;
	
	private Button btnOK;
	
	/**
	 * Pay password from the getInfo response; it stays null until that response arrives, or for
	 * good if the code isn't "200", and a null or empty value sends bindCard down the
	 * SetPwdActivity path.
	 */
	private String pwd;
	
	private int bankSize;
	
	/**
	 * Default preferences; "accountId" is read from here for every server call, falling back to an
	 * empty string when unset.
	 */
	private SharedPreferences sp;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_card);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		action_bar_back = (ImageView) findViewById(R.id.action_bar_back);
		action_bar_back.setImageResource(R.drawable.back_btn);
		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_title.setText("添加银行卡");
		Log.d("TAG", "bankSize ============= " + bankSize);
		btnOK = (Button) (findViewById(R.id.btnOK));
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The name is only checked for emptiness, while the card number must pass
				// Util.checkBankCard before bindCard runs.
				if(etcardName.getText().toString().length() == 0){
					Toast.makeText(AddCardActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
				}else if(!Util.checkBankCard(etcardNumber.getText().toString())){
					Toast.makeText(AddCardActivity.this, "请输入入有效的银行卡号", Toast.LENGTH_SHORT).show();
				}else{
					bindCard();
				}
			}
			
		});
		// init runs after the listener is attached but before any click can arrive, so the
		// EditText fields it assigns are set by the time onClick reads them.
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	
	private void init(){
		etcardName = (EditText) findViewById(R.id.cardName);
		etcardNumber = (EditText) findViewById(R.id.cardNum);
		
		// Asynchronous: pwd is only filled once this response returns, so a click before then
		// takes the no-password branch in bindCard.
		YiLaiService.getInfo(sp.getString("accountId", ""), new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(AddCardActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(String content) {
				JSONObject obj;
				try {
					// The code is read as a string here, while saveBindBank reads its code with
					// getInt; org.json converts between the two, so "200" and 200 both match.
					if(!new JSONObject(content).getString("code").equals("200")){
						Toast.makeText(AddCardActivity.this, new JSONObject(content).getString("message"), Toast.LENGTH_SHORT).show();
					}else{
						obj = new JSONObject(content).getJSONObject("data");
						pwd = obj.getString("payPassword");
					}
				} catch (JSONException e) {
					// A malformed response is only printed, leaving pwd unset.
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Posts the binding using the cached pwd and the lookup results; two fields are sent as empty
	 * strings. Only on code 200 does the screen close.
	 */
	private void saveBindBank(String name,String bankName,String cardType,String cardNumber){
		YiLaiService.saveBindBank(sp.getString("accountId", ""), "", bankName, 
				cardNumber, pwd, name, "", cardType, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error,
							String content) {
						Toast.makeText(AddCardActivity.this, "连接服务器失败", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(String content) {
						try {
							if(new JSONObject(content).getInt("code") != 200){
								Toast.makeText(AddCardActivity.this, new JSONObject(content).getString("message"), Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(AddCardActivity.this, "添加银行卡成功", Toast.LENGTH_LONG).show();
								// Result code 1 is not RESULT_OK (-1), so the caller must check
								// for 1.
								setResult(1);
								hideInputMethod();
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(AddCardActivity.this, "添加银行卡失败", Toast.LENGTH_LONG).show();
						}
					}
		});
	}
	
	private void bindCard(){
		// Repeats the click handler's card check before any network call.
		if(!Util.checkBankCard(etcardNumber.getText().toString())){
			VFundingToast.showToast(AddCardActivity.this, "请输入入有效的银行卡号", Toast.LENGTH_SHORT);
		}else{
			com.alibaba.fastjson.JSONObject reqObj = new com.alibaba.fastjson.JSONObject();
			reqObj.put("oid_partner", "YOUR_OID_PARTNER");
			reqObj.put("sign_type", "MD5");
			reqObj.put("card_no", etcardNumber.getText().toString());
			// The signature covers only the fields put before it, so any new request field must be
			// added above this line.
			reqObj.put("sign", Md5Algorithm.addSignMD5(reqObj, "YOUR_MD5_KEY"));
			String reqJSON = reqObj.toString();
			YiLaiService.getBankBin(reqJSON, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable error, String content) {
					Toast.makeText(AddCardActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onSuccess(String content) {
					Log.d("TAG", "content ================ " + content);
					try {
						// "0000" marks a successful lookup; any other ret_code shows the server's
						// ret_msg and stops.
						if(!new JSONObject(content).getString("ret_code").equals("0000")){
							Toast.makeText(AddCardActivity.this, new JSONObject(content).getString("ret_msg"), Toast.LENGTH_SHORT).show();
						}else{
							String bankName = new JSONObject(content).getString("bank_name");
							String cardtype = new JSONObject(content).getString("card_type");
							// Card type "2" and "3" are replaced with display labels; any other
							// code is passed on unchanged.
							if(cardtype.equals("2")){
								cardtype = "储蓄卡";
							}else if(cardtype.equals("3")){
								cardtype = "信用卡";
							}
							// With a stored pay password the card is saved at once; otherwise the
							// details travel as extras, with AddCard=true, to SetPwdActivity under
							// request code 1.
							if(pwd != null && !pwd.equals("")){
								saveBindBank(etcardName.getText().toString(), 
										bankName, cardtype, etcardNumber.getText().toString());
							}else{
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("name", etcardName.getText().toString());
								bundle.putString("bankName", bankName);
								bundle.putString("cardType", cardtype);
								bundle.putString("etcardNumber", etcardNumber.getText().toString());
								bundle.putBoolean("AddCard", true);
								intent.putExtras(bundle);
								intent.setClass(AddCardActivity.this, SetPwdActivity.class);
								startActivityForResult(intent, 1);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(AddCardActivity.this, "添加银行卡失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	/**
	 * 隐藏键盘
	 */
	protected void hideInputMethod() {
		// Hides the keyboard for both fields' windows; the null check covers a missing input
		// service.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(etcardName.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(etcardNumber.getWindowToken(), 0);
		}
	}

	/**
	 * 返回activity 回调函数
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("TAG", "onActivityResult ---------------- " + resultCode);
		// Any RESULT_OK closes this screen with result 1, whatever the request code; other result
		// codes leave it open for another try.
		if(resultCode == RESULT_OK){
			setResult(1);
			finish();
		}
	}
	
}
