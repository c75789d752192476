/** Stand-in for the UMeng WeChat share/sign-in callback screen: a plain Activity. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
