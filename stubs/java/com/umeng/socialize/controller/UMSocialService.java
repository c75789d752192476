/**
 * Stand-in for the UMeng share and sign-in services (UMSocialService). Sharing keeps the share content,
 * logs the post and reports 200. Sign-in answers with an account id ("uid") made once per platform and
 * device and an access token ("access_token") kept until deleteOauth removes it; both live in the
 * context's SharedPreferences. Listeners are answered on the calling thread.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.UUID;

public class UMSocialService {

	private static final String PREFS = "umeng_socialize_oauth";

	private final SocializeEntity entity = new SocializeEntity();
	private String shareContent;
	private String shareTitle;
	private String shareUrl;

	UMSocialService() {
	}

	public SocializeEntity getEntity() {
		return entity;
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void initEntity(Context context, SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		entity.mInitialized = true;
		listener.onComplete(200, entity);
	}

	public void setShareContent(String text) {
		shareContent = text;
	}

	public void setShareTitle(String title) {
		shareTitle = title;
	}

	public void setShareUrl(String url) {
		shareUrl = url;
	}

	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		Log.i("UMSocialService", "share to " + platform + ": " + shareTitle + " | " + shareContent + " | " + shareUrl);
		listener.onComplete(platform, 200, entity);
	}

	/**
	 * This stub never calls onError or onCancel, unlike UMeng's service, which reports a failed or
	 * cancelled sign-in through them.
	 */
	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String uid = sp.getString(platform + "_uid", null);
		String token = sp.getString(platform + "_access_token", null);
		if (uid == null) {
			uid = UUID.randomUUID().toString();
		}
		if (token == null) {
			token = UUID.randomUUID().toString();
		}
		sp.edit().putString(platform + "_uid", uid).putString(platform + "_access_token", token).commit();
		Bundle value = new Bundle();
		value.putString("uid", uid);
		value.putString("access_token", token);
		listener.onComplete(value, platform);
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(platform + "_access_token").commit();
		listener.onComplete(200, entity);
	}
}
