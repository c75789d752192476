/*
 * Builds a signature string from a JSON request and a key, then hashes its UTF-8 bytes with the
 * app's MD5 helper.
 */
package com.zenbevio.pay.utils;

import com.alibaba.fastjson.JSONObject;
import com.sydelix.yilai.utils.MD5;

import java.util.Map;
import java.util.TreeMap;

public class Md5Algorithm {

	/**
	 * 签名：除 sign 外的非空字段按键名排序，拼成 k=v&k=v，再加 "&key=" + key，取小写 MD5。
	 */
	public static String addSignMD5(JSONObject reqObj, String key) {
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		// Null values, empty values and the sign field are dropped, so re-signing an object that
		// is already signed gives the same result.
		for (Map.Entry<String, Object> entry : reqObj.entrySet()) {
			String value = entry.getValue() == null ? "" : entry.getValue().toString();
			if (!"sign".equals(entry.getKey()) && value.length() > 0) {
				sorted.put(entry.getKey(), value);
			}
		}
		StringBuilder content = new StringBuilder();
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			if (content.length() > 0) {
				content.append('&');
			}
			content.append(entry.getKey()).append('=').append(entry.getValue());
		}
		// Example: {b:2, a:1, sign:x} with key k hashes "a=1&b=2&key=k".
		content.append("&key=").append(key);
		try {
			return MD5.getMessageDigest(content.toString().getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
