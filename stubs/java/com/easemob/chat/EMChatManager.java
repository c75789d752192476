/** Stand-in for the Easemob chat SDK: the device's chat client (login, messages, conversations, file download). */
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private volatile String currentUser;
	private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * The password is ignored and the callback runs on the calling thread before login returns;
	 * the real SDK checks the password with the Easemob server and answers on a background thread.
	 */
	public void login(String username, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(username)) {
			callback.onError(-1, "用户名不能为空");
			return;
		}
		ChatServer.get().login(username);
		currentUser = username;
		callback.onSuccess();
	}

	public void logout() {
		if (currentUser != null) {
			ChatServer.get().logout(currentUser);
			currentUser = null;
		}
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/** Conversations are read from the chat server when asked for. */
	public void loadAllConversations() {
	}

	public boolean updateCurrentUserNick(String nick) {
		if (currentUser == null) {
			return false;
		}
		ChatServer.get().setNick(currentUser, nick);
		return true;
	}

	public EMConversation getConversation(String groupId) {
		return new EMConversation(groupId);
	}

	public void sendMessage(EMMessage message, EMCallBack callback) {
		if (currentUser == null || ChatServer.get().getGroup(message.getTo()) == null) {
			callback.onError(-1, "发送失败");
			return;
		}
		ChatServer.get().post(message.getTo(), currentUser, message);
		// As in login, the callback runs before sendMessage returns, whereas the real SDK sends in
		// the background and answers later.
		callback.onSuccess();
	}

	public void addMessageListener(EMMessageListener listener) {
		listeners.add(listener);
	}

	public void removeMessageListener(EMMessageListener listener) {
		listeners.remove(listener);
	}

	/** Called by the chat server for every message posted into a group. */
	void onServerMessage(EMMessage message) {
		String user = currentUser;
		if (user == null || user.equals(message.getFrom())) {
			return;
		}
		EMGroup group = ChatServer.get().getGroup(message.getTo());
		if (group == null || !group.members.contains(user)) {
			return;
		}
		for (EMMessageListener listener : listeners) {
			listener.onMessage(message);
		}
	}

	/** Downloads remoteUrl to localFilePath on a background thread; a partial file is left to the caller. */
	public void downloadFile(final String remoteUrl, final String localFilePath,
			final Map<String, String> headers, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
					for (Map.Entry<String, String> header : headers.entrySet()) {
						conn.setRequestProperty(header.getKey(), header.getValue());
					}
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						conn.disconnect();
						callback.onError(code, "HTTP " + code);
						return;
					}
					long total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(localFilePath);
					int lastProgress = 0;
					try {
						byte[] buffer = new byte[8192];
						long done = 0;
						int n;
						callback.onProgress(0, null);
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							done += n;
							if (total > 0) {
								int progress = (int) (done * 100 / total);
								if (progress != lastProgress) {
									lastProgress = progress;
									callback.onProgress(progress, null);
								}
							}
						}
					} finally {
						out.close();
						in.close();
						conn.disconnect();
					}
					if (lastProgress != 100) {
						callback.onProgress(100, null);
					}
					callback.onSuccess();
				} catch (Exception e) {
					callback.onError(-1, e.getMessage());
				}
			}
		}).start();
	}
}
