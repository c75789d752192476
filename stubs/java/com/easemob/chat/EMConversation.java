/** Stand-in for the Easemob chat SDK: the conversation of a group, read from the chat server. */
package com.easemob.chat;

import java.util.List;

public class EMConversation {

	private String groupId;

	EMConversation(String groupId) {
		this.groupId = groupId;
	}

	/** Oldest first. */
	public List<EMMessage> getAllMessages() {
		return ChatServer.get().getMessages(groupId);
	}
}
