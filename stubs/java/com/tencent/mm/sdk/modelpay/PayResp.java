/** Stand-in for the WeChat SDK (billing): the answer to a WeChat pay request. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	/** 5 is the type of a pay response. */
	@Override
	public int getType() {
		return 5;
	}
}
