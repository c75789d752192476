/*
 * Turns a server JSON response into Coupon objects. It reads each element of the "data" array only
 * when "code" is the string "200", and otherwise returns an empty list.
 */
package com.sydelix.yilai.utils;

import com.sydelix.yilai.entity.Coupon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaserJson {

	//解析优惠券信息
	public static List<Coupon> ParseCoupon(String json){
		List<Coupon> coupons = new ArrayList<Coupon>();
		try {
			JSONObject jsondata=new JSONObject(json);
			// A missing "code" or "data" key throws JSONException and ends up in the catch below.
			if(jsondata.getString("code").equals("200")){
				JSONArray data=jsondata.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					JSONObject mJson =data.getJSONObject(i);
					Coupon coupon = new Coupon();
					coupon.coupon_id = mJson.optString("coupon_id");
					coupon.account_coupon_id = mJson.optString("account_coupon_id");
					coupon.shop_id = mJson.optString("shop_id");
					coupon.photo = mJson.optString("photo");
					// The opt getters never throw on a missing field: strings become "", doubles
					// NaN, and long or int fields 0.
					coupon.face_value = mJson.optDouble("face_value");
					coupon.startTime = mJson.optLong("start_time");
					coupon.endTime = mJson.optLong("end_time");
					coupon.usage_conditions = mJson.optDouble("usage_conditions");
					coupon.origin = mJson.optInt("origin");
					coupons.add(coupon);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			// Any parse failure discards coupons already read; for example, if the third element
			// is malformed, the first two are dropped too.
			coupons = new ArrayList<Coupon>();
		}
		return coupons;
	}
	
}
