/*
 * Reacts to connectivity-change broadcasts by looking up the active network and showing a short
 * toast: one for Wi-Fi, one for mobile data, and a disconnected warning when there is no usable
 * network.
 */
package com.sydelix.yilai.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkChangeReceiver extends BroadcastReceiver{
	/**
	 * Both fields are reassigned on every matching broadcast, so they only hold the most recent
	 * lookup.
	 */
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	@Override
	public void onReceive(Context context, Intent intent) {
		//当网络状态发现改变时
		if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			 connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			 info = connectivityManager.getActiveNetworkInfo();
			 // A null active network and an unavailable one both take the disconnected branch; a
			 // connected network of any other type shows no toast.
			 if(info!=null && info.isAvailable()){
				 if(info.getType()==ConnectivityManager.TYPE_WIFI){
					 Toast.makeText(context, "当前网络为wifi网络", Toast.LENGTH_SHORT).show();
				 }else if(info.getType()==ConnectivityManager.TYPE_MOBILE){
					 Toast.makeText(context, "您正在使用2G/3G/4G网络，可能会产生流量", Toast.LENGTH_SHORT).show();
				 }
			 }else{
				 Toast.makeText(context, "网络断开连接,请检查您的网络", Toast.LENGTH_SHORT).show();
			 }
		}
	}
}
