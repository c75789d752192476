/*
 * Keeps the chat login id and password in default shared preferences, and a contact map in memory.
 * onInit must run before the id and password accessors, because they read the preferences it
 * loads; writes are committed synchronously. logout signs out of the chat manager and clears the
 * stored password and the contacts but keeps the id. It then reports success if a callback was
 * given.
 */
package com.sydelix.yilai;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.domain.User;

import java.util.Map;

/**
 * 环信SDK帮助类：保存聊天用户名、密码和联系人
 */
public class DemoHXSDKHelper {

	private static final String PREF_USERNAME = "username";
	private static final String PREF_PWD = "pwd";

	private SharedPreferences sp;
	private Map<String, User> contactList;

	public boolean onInit(Context context) {
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		return true;
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public String getHXId() {
		return sp.getString(PREF_USERNAME, null);
	}

	public void setHXId(String hxId) {
		sp.edit().putString(PREF_USERNAME, hxId).commit();
	}

	public String getPassword() {
		return sp.getString(PREF_PWD, null);
	}

	public void setPassword(String password) {
		sp.edit().putString(PREF_PWD, password).commit();
	}

	/**
	 * 退出环信，callback可以为null
	 */
	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout();
		setPassword(null);
		contactList = null;
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
