/** Stand-in for the UMeng update service's listener: 0 update, 1 none, 2 no wifi, 3 time out / no network. */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateResponse);
}
