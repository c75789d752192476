/**
 * Stand-in for the WeChat SDK (billing): the handle made by WXAPIFactory. A pay request is answered
 * the way WeChat does it: by starting the app's own .wxapi.WXPayEntryActivity with the response in
 * its extras, which hands them back to handleIntent.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

class WXApi implements IWXAPI {
	private static final String EXTRA_ERR_CODE = "wxapi_pay_resp_err_code";
	private static final String EXTRA_ERR_STR = "wxapi_pay_resp_err_str";

	private final Context context;
	private String appId;

	WXApi(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		this.appId = appId;
		WXAPIFactory.registered.add(appId);
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		PayResp resp = new PayResp();
		if (WXAPIFactory.paid) {
			resp.errCode = 0;
		} else {
			resp.errCode = -2;
			resp.errStr = "未支付";
		}
		String pkg = context.getPackageName();
		Intent intent = new Intent();
		intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
		intent.putExtra(EXTRA_ERR_CODE, resp.errCode);
		intent.putExtra(EXTRA_ERR_STR, resp.errStr);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (!intent.hasExtra(EXTRA_ERR_CODE)) {
			return false;
		}
		PayResp resp = new PayResp();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
		resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
		handler.onResp(resp);
		return true;
	}
}
