/** Stand-in for the Easemob chat SDK: the body of a text message. */
package com.easemob.chat;

import android.os.Parcel;

public class TextMessageBody extends MessageBody {

	private String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(message);
	}
}
