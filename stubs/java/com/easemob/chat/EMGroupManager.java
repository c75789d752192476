/** Stand-in for the Easemob chat SDK: the current user's groups on the chat server. */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** Groups are read from the chat server when asked for. */
	public void loadAllGroups() {
	}

	/** The current user's groups, never null. */
	public List<EMGroup> getAllGroups() {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			return new ArrayList<EMGroup>();
		}
		return ChatServer.get().groupsOf(user);
	}

	/**
	 * This stub ignores desc, allowInvite and maxUsers, which the Easemob SDK applies to the new
	 * group.
	 */
	public EMGroup createPrivateGroup(String groupName, String desc, String[] allMembers,
			boolean allowInvite, int maxUsers) throws EaseMobException {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			throw new EaseMobException("not logged in");
		}
		return ChatServer.get().createGroup(groupName, user, allMembers);
	}

	public void removeUserFromGroup(String groupId, String username) throws EaseMobException {
		if (!ChatServer.get().removeMember(groupId, username)) {
			throw new EaseMobException("unknown group " + groupId);
		}
	}
}
