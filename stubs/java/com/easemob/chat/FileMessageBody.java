/** Stand-in for the Easemob chat SDK: the body of a message that carries a file (remote URL and local copy). */
package com.easemob.chat;

import android.os.Parcel;

public abstract class FileMessageBody extends MessageBody {

	String fileName;
	String remoteUrl;
	String localUrl;

	public String getFileName() {
		return fileName;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	/** The stand-in's chat server hands out files without a share secret. */
	public String getSecret() {
		return "";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileName);
		dest.writeString(remoteUrl);
		dest.writeString(localUrl);
	}
}
