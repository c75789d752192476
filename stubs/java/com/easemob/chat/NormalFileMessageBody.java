/** Stand-in for the Easemob chat SDK: the body of a message that carries a plain file. */
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class NormalFileMessageBody extends FileMessageBody {

	public NormalFileMessageBody(String fileName, String remoteUrl) {
		this.fileName = fileName;
		this.remoteUrl = remoteUrl;
	}

	public static final Parcelable.Creator<NormalFileMessageBody> CREATOR = new Parcelable.Creator<NormalFileMessageBody>() {
		@Override
		public NormalFileMessageBody createFromParcel(Parcel in) {
			NormalFileMessageBody body = new NormalFileMessageBody(in.readString(), in.readString());
			body.localUrl = in.readString();
			return body;
		}

		@Override
		public NormalFileMessageBody[] newArray(int size) {
			return new NormalFileMessageBody[size];
		}
	};
}
