/** Stand-in for the UMeng update service's answer: the newer version that is published. */
package com.umeng.update;

public class UpdateResponse {

	public final int versionCode;

	UpdateResponse(int versionCode) {
		this.versionCode = versionCode;
	}
}
