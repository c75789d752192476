/**
 * Stand-in for the UMeng update service (UmengUpdateAgent). The published version is kept in memory;
 * none is published unless a test publishes one. forceUpdate reports to the listener on the main thread
 * after it returns: 3 with no network, 0 if a version newer than the app's own versionCode is published, else 1.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UmengUpdateListener listener;
	private static int publishedVersionCode;

	/** Test-only switch: the version code the update service publishes (0 = none). */
	public static void setPublishedVersionForTest(int versionCode) {
		publishedVersionCode = versionCode;
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	/** The same check, silent: only a newer version shows the update dialog. */
	public static void update(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (online(context)) {
					UpdateResponse response = check(context);
					if (response != null) {
						showUpdateDialog(context, response);
					}
				}
			}
		});
	}

	public static void forceUpdate(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				int status = 3;
				UpdateResponse response = null;
				if (online(context)) {
					response = check(context);
					status = response != null ? 0 : 1;
				}
				if (listener != null) {
					listener.onUpdateReturned(status, response);
				}
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		// The button only closes the dialog; the service's own dialog offers to download the new
		// version.
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("版本 " + response.versionCode)
				.setPositiveButton("确定", null)
				.show();
	}

	private static boolean online(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static UpdateResponse check(Context context) {
		int own;
		try {
			own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		return publishedVersionCode > own ? new UpdateResponse(publishedVersionCode) : null;
	}
}
