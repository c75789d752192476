/** Stand-in for the UMeng sign-in service: a handler of another app's sign-in result. */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
