/**
 * Stand-in for the Easemob chat server: keeps in memory the accounts logged in, the groups with
 * their members and the messages of each group. The SDK stand-in classes and the backend stand-in
 * (the waiter's side) both use it.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatServer {

	private static final ChatServer instance = new ChatServer();

	private long lastId = System.currentTimeMillis();
	private final Set<String> loggedIn = new HashSet<String>();
	private final Map<String, String> nicks = new HashMap<String, String>();
	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	private final Map<String, List<EMMessage>> messages = new HashMap<String, List<EMMessage>>();

	public static ChatServer get() {
		return instance;
	}

	synchronized String nextId() {
		return String.valueOf(++lastId);
	}

	synchronized void login(String user) {
		loggedIn.add(user);
	}

	synchronized void logout(String user) {
		loggedIn.remove(user);
	}

	synchronized void setNick(String user, String nick) {
		nicks.put(user, nick);
	}

	synchronized EMGroup createGroup(String name, String owner, String[] members) {
		EMGroup group = new EMGroup(nextId(), name, owner);
		group.members.add(owner);
		for (String member : members) {
			if (!group.members.contains(member)) {
				group.members.add(member);
			}
		}
		groups.put(group.getGroupId(), group);
		messages.put(group.getGroupId(), new ArrayList<EMMessage>());
		return group;
	}

	/** Throws IllegalArgumentException for an unknown group. */
	public synchronized void addMember(String groupId, String user) {
		EMGroup group = knownGroup(groupId);
		if (!group.members.contains(user)) {
			group.members.add(user);
		}
	}

	/** Returns false for an unknown group. */
	synchronized boolean removeMember(String groupId, String user) {
		EMGroup group = groups.get(groupId);
		if (group == null) {
			return false;
		}
		group.members.remove(user);
		return true;
	}

	public synchronized List<EMGroup> groupsOf(String user) {
		List<EMGroup> list = new ArrayList<EMGroup>();
		for (EMGroup group : groups.values()) {
			if (group.members.contains(user)) {
				list.add(group);
			}
		}
		return list;
	}

	/** Null if unknown. */
	public synchronized EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	/** A text message from a member into a group (attributes may be null). Throws IllegalArgumentException for an unknown group. */
	public EMMessage postText(String groupId, String from, String text, Map<String, String> attributes) {
		EMMessage message = new EMMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		if (attributes != null) {
			for (Map.Entry<String, String> entry : attributes.entrySet()) {
				message.setAttribute(entry.getKey(), entry.getValue());
			}
		}
		return post(groupId, from, message);
	}

	/** A file message from a member into a group. Throws IllegalArgumentException for an unknown group. */
	public EMMessage postFile(String groupId, String from, String fileName, String remoteUrl) {
		EMMessage message = new EMMessage(EMMessage.Type.FILE);
		message.addBody(new NormalFileMessageBody(fileName, remoteUrl));
		return post(groupId, from, message);
	}

	/** Stores the message in the group's conversation, then tells the device's chat manager. */
	EMMessage post(String groupId, String from, EMMessage message) {
		message.from = from;
		message.setReceipt(groupId);
		message.setChatType(EMMessage.ChatType.GroupChat);
		synchronized (this) {
			knownGroup(groupId);
			messages.get(groupId).add(message);
		}
		EMChatManager.getInstance().onServerMessage(message);
		return message;
	}

	/** Oldest first; empty for an unknown group. */
	public synchronized List<EMMessage> getMessages(String groupId) {
		List<EMMessage> list = messages.get(groupId);
		return list == null ? new ArrayList<EMMessage>() : new ArrayList<EMMessage>(list);
	}

	private EMGroup knownGroup(String groupId) {
		EMGroup group = groups.get(groupId);
		if (group == null) {
			throw new IllegalArgumentException("unknown group " + groupId);
		}
		return group;
	}
}
