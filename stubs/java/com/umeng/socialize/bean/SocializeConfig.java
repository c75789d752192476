/**
 * Stand-in for the UMeng share and sign-in services: their configuration. The stand-in signs in without
 * another app's activity result, so no SSO handler is ever waiting for one, and listeners are answered at
 * once, so none are held.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	private static final SocializeConfig config = new SocializeConfig();

	public static SocializeConfig getSocializeConfig() {
		return config;
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}

	public void cleanListeners() {
	}
}
