/*
 * Gathers share title, link and text, and hands them to the UMeng social controller. Call the
 * setters first, then startShare copies all three into the controller. Fields never set are passed
 * on as null.
 */
package com.sydelix.yilai.utils;

import android.app.Activity;

import com.sydelix.yilai.Constant;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 友盟分享内容
 */
public class UMShare {

	private UMSocialService mController = UMServiceFactory.getUMSocialService(Constant.DESCRIPTOR);
	private String title;
	private String url;
	private String text;

	/**
	 * The activity argument is not used.
	 */
	public UMShare(Activity activity) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	// 分享链接带上用户手机号
	public void setUrl(String phone, String url) {
		// The phone is appended as a query parameter: url + "?phone=" + phone.
		this.url = url + "?phone=" + phone;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void startShare() {
		mController.setShareTitle(title);
		mController.setShareUrl(url);
		mController.setShareContent(text);
	}

	public UMSocialService getmController() {
		return mController;
	}
}
