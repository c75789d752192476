/** Stand-in for the Easemob chat SDK: told of each message someone else posts into one of the current user's groups. */
package com.easemob.chat;

public interface EMMessageListener {

	void onMessage(EMMessage message);
}
