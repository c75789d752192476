/** Stand-in for the WeChat SDK (billing): the base of a response WeChat sends back to the app. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	/** 0 done, -1 error, -2 cancelled (not paid). */
	public int errCode;
	public String errStr;

	public abstract int getType();
}
