/*
 * Decides where the app goes at launch. A Handler posts GO_GUIDE after 2000 ms on first run, or
 * GO_HOME after 1000 ms otherwise. The home path reads the stored phone and DES-decrypted
 * password, logs in to the app server and saves the returned profile. It then logs in to the chat
 * server and opens MainActivity or WelcomeActivity. Missing credentials and failed logins send the
 * user to LoginActivity and finish this screen.
 */
package com.sydelix.yilai.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.exceptions.EaseMobException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sydelix.yilai.Constant;
import com.sydelix.yilai.MainActivity;
import com.sydelix.yilai.R;
import com.sydelix.yilai.application.YiLaiApplication;
import com.sydelix.yilai.utils.DesUntils;
import com.sydelix.yilai.utils.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

	private static final long SPLASH_DELAY_MILLIS = 2000;
	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;

	/**
	 * Defaults to true when the "isFirstIn" key is absent; this class only reads the key.
	 */
	boolean isFirstIn = false;
	protected List<EMGroup> grouplist;
	private SharedPreferences preferences;
	private String groupId;
	private String user;
	private String pass;
	/**
	 * Delay before the auto-login path, shorter than the 2000 ms guide delay.
	 */
	private static final long SPLASH_DELAY_MILLIS2 = 1000;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		init();
	}

	private void init() {
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		if (!isFirstIn) {
			// 非首次进入，延迟1秒后执行自动登录
			mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS2);
		} else {
			mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
		}
	}

	private void goHome() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
		user = sp.getString("phone","");
		// A NullPointerException from decrypt is treated as having no saved password, which leads
		// to the login screen below.
		try {
			pass = DesUntils.decrypt(sp.getString("password",""));
		}catch (NullPointerException n){
			pass = null;
		}
		// Automatic login is tried only when both the phone and the decrypted password are
		// non-empty.
		if(TextUtils.isEmpty(user)||TextUtils.isEmpty(pass)){
			startActivity(new Intent(SplashActivity.this, LoginActivity.class));
			finish();
		}else{
			UserLogin();
		}
	}

	public void UserLogin(){
		appLogin(user, pass, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
                    // Only code "200" goes further; any other code or a JSONException falls
                    // through to the LoginActivity redirect after the try block.
                    if (TextUtils.equals("200",code)) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONObject appInfo = data.optJSONObject("appInfo");
						// saveAppInfo throws JSONException when an expected key is missing; apply
						// is then never reached, so none of the puts are written.
						SharedPreferences.Editor editor = preferences.edit();
						saveAppInfo(editor, appInfo, pass);
						YiLaiApplication.getInstance().setUserName(user);
						editor.apply();

						// The return skips the LoginActivity redirect below, and navigation
						// continues in HxLogin.
						HxLogin();
						return;
                    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(new Intent(SplashActivity.this, LoginActivity.class));
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				startActivity(new Intent(SplashActivity.this, LoginActivity.class));
				finish();

			}
		});
	}

	// 登录请求（LoginActivity 登录和 RegisterActivity 注册成功后同样使用）
	static void appLogin(String user, String pass, AsyncHttpResponseHandler handler) {
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.put("accountName", user);
		// The password is sent as an MD5 digest of its bytes in the platform default charset, not
		// as plain text.
		params.put("password", MD5.getMessageDigest(pass.getBytes()));
		client.post(Constant.API_URL + "/api/user/appLogin",params,handler);
	}

	// 保存登录返回的用户信息和加密的密码（LoginActivity、RegisterActivity 登录成功后同样保存）
	static void saveAppInfo(SharedPreferences.Editor editor, JSONObject appInfo, String pass) throws JSONException {
		// getString and getInt throw when a key is absent, so every listed field must be present
		// in appInfo. The login password is stored DES-encrypted under "password", which goHome
		// decrypts on the next launch.
		editor.putString("accountId",appInfo.getString("accountId"));
		editor.putString("phone",appInfo.getString("phone"));
		editor.putString("email",appInfo.getString("email"));
		editor.putString("photo",appInfo.getString("photo"));
		editor.putString("levedl",appInfo.getString("levedl"));
		editor.putString("nickName",appInfo.getString("nickName"));
		editor.putString("userName",appInfo.getString("userName"));
		editor.putString("sex",appInfo.getString("sex"));
		editor.putString("age",appInfo.getString("age"));
		editor.putString("idCard",appInfo.getString("idCard"));
		editor.putString("homeAddress",appInfo.getString("homeAddress"));
		editor.putString("companyAddress",appInfo.getString("companyAddress"));
		editor.putString("payPassword",appInfo.getString("payPassword"));
		editor.putInt("userType",appInfo.getInt("userType"));
		editor.putString("password",DesUntils.encrypt(pass));
	}

	/**
	 * Logs in to the chat server with the stored phone number as both the username and the
	 * password.
	 */
	public void HxLogin() {
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(user, user, new EMCallBack() {

			@Override
			public void onSuccess() {
				// 登陆成功，保存用户名密码
				YiLaiApplication.getInstance().setUserName(user);
				// The chat password stored here is the user name, matching the login call above.
				YiLaiApplication.getInstance().setPassword(user);
				// If loading groups or conversations, or seeding contacts, throws, the app session
				// is logged out on the UI thread and the user is sent back to LoginActivity.
				try {
					// 第一次登录或者之前logout后，再登录，加载所有本地群和会话
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					initializeContacts(SplashActivity.this);
				}catch (Exception e){
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							YiLaiApplication.getInstance().logout(null);
						}
					});
					startActivity(new Intent(SplashActivity.this, LoginActivity.class));
					finish();
					return;
				}
				// 更新当前用户的nickname
				// 此方法的作用是在ios离线推送时能够显示用户nick
				boolean updatenick = EMChatManager.getInstance()
						.updateCurrentUserNick(
								YiLaiApplication.currentUserNick.trim());
				// A failed nickname update is only logged, and navigation continues.
				if (!updatenick) {
					Log.e("LoginActivity", "update current user nick fail");
				}

				// isIntentChat selects MainActivity and is reset to false after use; otherwise
				// WelcomeActivity opens.
				if(Constant.isIntentChat){
					if (YiLaiApplication.getInstance().getUserName()!=null){
						inithx();
					}
					Intent intent = new Intent(SplashActivity.this, MainActivity.class);
					startActivity(intent);

					finish();
					Constant.isIntentChat = false;
				}else {
					// 进入主页面
					Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
					startActivity(intent);

					finish();
				}
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				startActivity(new Intent(SplashActivity.this, LoginActivity.class));
				finish();
			}
		});
	}
	/**
	 * Seeds the contact list with a single robot entry keyed "item_robots", whose nick comes from
	 * the robot_chat string. The list is stored both in application memory and through UserDao.
	 */
	static void initializeContacts(Context context) {
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加"Robot"
		User robotUser = new User();
		String strRobot = context.getResources().getString(R.string.robot_chat);
		robotUser.setUsername("item_robots");
		robotUser.setNick(strRobot);
		robotUser.setHeader("");
		userlist.put("item_robots", robotUser);

		// 存入内存
		YiLaiApplication.getInstance().setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(context);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}


	/**
	 * Created with the no-argument constructor while the activity is constructed, so it uses the
	 * main thread's Looper and goHome and goGuide run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GO_HOME:
					goHome();
					break;
				case GO_GUIDE:
					goGuide();
					break;
			}
			super.handleMessage(msg);
		}
	};

	private void inithx(){
		grouplist = EMGroupManager.getInstance().getAllGroups();
		Log.d("TAG","YiLaiApplication.getInstance().getUserName() ========== "+YiLaiApplication.getInstance().getUserName());

		String[] members = new String[0];
		// With no groups, a private group named after the user is created with an empty
		// description, no members and a limit of 200, then the first group is read back. If
		// creation fails, groupId keeps its earlier value (null on a fresh activity), and that
		// value is still passed to setGroupId.
		if(grouplist.size()==0) {
			try {
				EMGroupManager.getInstance().createPrivateGroup(YiLaiApplication.getInstance().getUserName(),"", members, false,200);
				grouplist = EMGroupManager.getInstance().getAllGroups();
				groupId = grouplist.get(0).getGroupId();
			} catch (EaseMobException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SplashActivity.this," 创建群失败 ",Toast.LENGTH_SHORT).show();
						Log.d("TAG"," 创建群失败 ");
					}
				});
			}
		}else{
			// The first existing group is reused, so a user with groups gets no new one here.
			groupId = grouplist.get(0).getGroupId();
		}
		YiLaiApplication.getInstance().setGroupId(groupId);

	}

	private void goGuide() {
		Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
		startActivity(intent);
		finish();
	}
}
