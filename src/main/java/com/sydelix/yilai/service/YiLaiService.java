/*
 * Wraps the app's server endpoints as static calls. Each method builds a URL from a base constant
 * plus a path and puts the arguments into a string map. It then passes them to the HttpManager
 * singleton as a GET or POST, and the result reaches the caller's response handler. Account,
 * order, address and coupon calls use Constant.API_URL, while chat calls use Constant.API_SEND.
 * Coupon use bypasses HttpManager and posts through its own AsyncHttpClient.
 */
package com.sydelix.yilai.service;

import com.sydelix.yilai.Constant;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.easemob.chat.EMMessage;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sydelix.yilai.application.YiLaiApplication;
import com.sydelix.yilai.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class YiLaiService {
	/**
	 * This one client is shared by the two private helpers below; each call resets its timeout and
	 * user agent before sending.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	public static final String remoteUrlHeader=Constant.API_URL;
	
	/**
	 * Sends a GET through the shared client with a 10-second timeout and a user agent built from
	 * the app version name, Android release, manufacturer and build id.
	 */
	private static void SendUserToRemote(String relUrl, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.setTimeout(10000);
		client.setUserAgent(String.format("%s/%s (Linux; Android %s; %s Build/%s)", "yilai",
				AppUtils.getAppVersionName(YiLaiApplication.getInstance()),
				android.os.Build.VERSION.RELEASE,
				android.os.Build.MANUFACTURER, android.os.Build.ID));
		client.get(relUrl, params, responseHandler);
	}

	/**
	 * Same setup as the GET helper, but posts the parameters instead.
	 */
	private static void PostUserToRemote(String relUrl, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.setTimeout(10000);
		client.setUserAgent(String.format("%s/%s (Linux; Android %s; %s Build/%s)", "yilai",
				AppUtils.getAppVersionName(YiLaiApplication.getInstance()),
				android.os.Build.VERSION.RELEASE,
				android.os.Build.MANUFACTURER, android.os.Build.ID));
		client.post(relUrl, params, responseHandler);
	}

	
	//服务器连接环信
	public static void connectToHuanXin(String userid,AsyncHttpResponseHandler responseHandler){
		// Only the user id and the group id from the application singleton vary; name and phone
		// number are sent as fixed values.
		String relUrl = Constant.API_SEND + "/waiter/getWaiter";
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("app_user", userid);
		maps.put("name", "demo_user");
		maps.put("phone_number", "00000000000");
		maps.put("group_id", YiLaiApplication.getInstance().getGroupId());
		HttpManager.getInstance().SendGetRequest(relUrl, maps, responseHandler);
	}
	//设置支付密码
	public static void setPayPassword(String accountId, String payPassword,AsyncHttpResponseHandler responseHandler){
		String relUrl=remoteUrlHeader+"/api/info/setAccountPayPassword";
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("accountId", accountId);
		maps.put("payPassword", payPassword);
		HttpManager.getInstance().SendPostRequest(relUrl, maps, responseHandler);
	}

	//删除绑定的银行卡
	public static void deleteBindBank(String accountId, String bankCardNum,AsyncHttpResponseHandler responseHandler){
		String relUrl=remoteUrlHeader+"/api/bind/deleteBindBank";
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("accountId", accountId);
		maps.put("bankCardNum", bankCardNum);
		HttpManager.getInstance().SendPostRequest(relUrl,maps, responseHandler);
	}
	//跟新积分
	public static void updateScore(String accountId,String type,AsyncHttpResponseHandler responseHandler){
		String relUrl=remoteUrlHeader+"/api/info/updateScore";
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("accountId", accountId);
		maps.put("type", type);
		HttpManager.getInstance().SendPostRequest(relUrl,maps, responseHandler);
	}
	
	/**
	 * 更新订单状态
	 * @param orderId
	 * @param responseHandler
	 */
	public static void updateOrderType(String orderId,AsyncHttpResponseHandler responseHandler){
		String relUrl=remoteUrlHeader+"/api/order/updateOrderType";
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("orderId", orderId);
		HttpManager.getInstance().SendPostRequest(relUrl,maps, responseHandler);
	}
	
	//保存银行卡信息
	public static void saveBindBank(String accountId,String bankBindPhone,String bankName,String cardNum,String cardPsw,
			String userName,String idCard,String cardType,AsyncHttpResponseHandler responseHandler){
		String relUrl=remoteUrlHeader+"/api/bind/saveBindBank";
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("accountId", accountId);
		maps.put("bankBindPhone", bankBindPhone);
		// The binding type is always sent as "1", whatever card type the caller passes.
		maps.put("bandType", "1");
		maps.put("bankName", bankName);
		maps.put("cardNum", cardNum);
		maps.put("cardPsw", cardPsw);
		maps.put("userName", userName);
		maps.put("idCard", idCard);
		maps.put("cardType", cardType);
		HttpManager.getInstance().SendPostRequest(relUrl, maps, responseHandler);
	}

	//获取用户信息
	public static void getInfo(String accountId,AsyncHttpResponseHandler responseHandler){
		String relUrl = remoteUrlHeader+"/api/info/getInfo";
		Map<String,String> params = new HashMap<String, String>();
		params.put("accountId", accountId);
		HttpManager.getInstance().SendGetRequest(relUrl, params, responseHandler);
	}
	
	//将消息发给服务器
	public static void sendMessage(String group_id, EMMessage message, String body,AsyncHttpResponseHandler responseHandler){

		String relUrl=Constant.API_SEND + "/waiter/sendMessage";
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("msg_id", message.getMsgId());
		maps.put("timestamp", Long.toString(message.getMsgTime()));
		maps.put("from", message.getFrom());
		maps.put("to",  message.getTo());
		maps.put("groupId", group_id);
		maps.put("char_type", message.getChatType().toString());
		maps.put("msg", body);
		maps.put("type", "txt");
		// This inverts the conversation type: "0" becomes userType "1" and anything else becomes
		// "0". The application must return a non-null conversation type, because equals is called
		// on it.
		if(YiLaiApplication.getInstance().getConversationType().equals("0")){
			maps.put("userType", "1");
		}else{
			maps.put("userType", "0");
		}
		HttpManager.getInstance().SendPostRequest(relUrl, maps, responseHandler);
		
	}
	
	//获取银行卡BIN
	public static void getBankBin(String strjson,AsyncHttpResponseHandler responseHandler){
		// The bank BIN lookup goes to its own URL constant rather than either API base.
		String relUrl =Constant.BANK_BIN_URL;
		
		// The caller supplies a ready JSON string here, unlike the other calls, which pass a
		// parameter map.
		HttpManager.getInstance().SendPostRequest(relUrl, strjson,  responseHandler);
	}
	
	
	//获取用户地址
	public static void getUseAdress(String accountid,AsyncHttpResponseHandler responseHandler){
		String relUrl = remoteUrlHeader+"/api/address/getaddress";
		Map<String,String> params = new HashMap<String, String>();
		params.put("accountid", accountid);
		HttpManager.getInstance().SendPostRequest(relUrl, params, responseHandler);
	}
	//添加用户地址0位添加，1为修改
	public static void addUseAdress(int type,Map<String,String> params,AsyncHttpResponseHandler responseHandler){
		String relUrl;
		// Only 0 selects the add endpoint; any other value, such as 1 or 2, goes to the update
		// endpoint.
		if(type==0){
			relUrl  = remoteUrlHeader+"/api/address/addaddress";
		}else{
			relUrl  = remoteUrlHeader+"/api/address/updatedddress";
		}
		HttpManager.getInstance().SendPostRequest(relUrl, params, responseHandler);
	}
	//删除用户地址
	public static void delectUseAdress(String addressId,AsyncHttpResponseHandler responseHandler){
		String relUrl = remoteUrlHeader+"/api/address/deleteaddress";
		Map<String,String> params = new HashMap<String, String>();
		params.put("addressId", addressId);
		HttpManager.getInstance().SendPostRequest(relUrl, params, responseHandler);
	}
	/***********************订单*******************************/

	public static void LoadOrder(Map<String,String> params,AsyncHttpResponseHandler responseHandler){
		// The caller builds all query parameters for the order list.
		String relUrl =remoteUrlHeader+"/api/order/getOrders";
		HttpManager.getInstance().SendGetRequest(relUrl, params, responseHandler);
	}
	

	
	
	/**
	 * Marks the coupon stored under "couponisy" in the given preferences as used on the server.
	 */
	public  static void HttpUseCoupon(SharedPreferences sp,AsyncHttpResponseHandler responseHandler){
		String accountCouponId=sp.getString("couponisy", "");
		if(TextUtils.isEmpty(accountCouponId)){
			// When no coupon id is stored, no request is sent; the handler's onSuccess runs at
			// once with an empty string, so callers can run the same follow-up either way.
			responseHandler.onSuccess("");
		}else{
			RequestParams params=new RequestParams();
			params.put("account_coupon_id", accountCouponId);
			AsyncHttpClient httpClient=new AsyncHttpClient();
			// A new client is created per call, so the timeout and user agent set on the shared
			// client do not apply here.
			httpClient.post(remoteUrlHeader+"/api/coupon/updateAccountCoupontype", params,responseHandler);
		}
	}

}
