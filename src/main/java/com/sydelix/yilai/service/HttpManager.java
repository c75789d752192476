/*
 * Lazily created singleton that sends every GET and POST through one AsyncHttpClient with a
 * 10-second timeout. Callers pass an AsyncHttpResponseHandler, which receives the asynchronous
 * result.
 */
package com.sydelix.yilai.service;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.entity.StringEntity;

import java.util.Map;

/**
 * 网络请求，所有请求共用一个 AsyncHttpClient。
 */
public class HttpManager {
	private static HttpManager instance;
	private AsyncHttpClient client = new AsyncHttpClient();

	private HttpManager() {
		// The timeout is in milliseconds: 10000 means 10 seconds.
		client.setTimeout(10000);
	}

	/**
	 * synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	// GET，参数放在查询串中
	public void SendGetRequest(String url, Map<String, String> params, AsyncHttpResponseHandler responseHandler) {
		client.get(url, new RequestParams(params), responseHandler);
	}

	// POST 表单
	public void SendPostRequest(String url, Map<String, String> params, AsyncHttpResponseHandler responseHandler) {
		client.post(url, new RequestParams(params), responseHandler);
	}

	// POST JSON 字符串
	public void SendPostRequest(String url, String body, AsyncHttpResponseHandler responseHandler) {
		// The body is encoded as UTF-8 and sent with a JSON content type. The context argument is
		// passed as null.
		StringEntity entity = new StringEntity(body, "UTF-8");
		client.post(null, url, entity, "application/json;charset=UTF-8", responseHandler);
	}
}
