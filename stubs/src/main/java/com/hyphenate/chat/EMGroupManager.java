/*
 * Stand-in for the Hyphenate (Easemob) chat SDK class com.hyphenate.chat.EMGroupManager.
 * Not the real service: groups are kept in this process's memory. The blocking calls answer at
 * once and throw HyphenateException where the real service would refuse.
 */
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

/**
 * Works on LocalChatStore.groups under LocalChatStore.LOCK: createGroup and removeUserFromGroup
 * first need a logged-in user, and addMembers filters out null, empty and repeated names before
 * checking maxUsers, so a batch that would pass the limit adds nobody.
 */
public class EMGroupManager {

    public enum EMGroupStyle {
        EMGroupStylePrivateOnlyOwnerInvite,
        EMGroupStylePrivateMemberCanInvite,
        EMGroupStylePublicJoinNeedApproval,
        EMGroupStylePublicOpenJoin
    }

    public static class EMGroupOptions {
        public int maxUsers = 200;
        public EMGroupStyle style = EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite;
    }

    EMGroupManager() {
    }

    /** Nothing to load: the groups are already in memory. */
    public void loadAllGroups() {
    }

    public EMGroup getGroup(String groupId) {
        synchronized (LocalChatStore.LOCK) {
            return LocalChatStore.groups.get(groupId);
        }
    }

    /** Creates a group owned by the logged-in user with the given members. */
    public EMGroup createGroup(String groupName, String desc, String[] allMembers, String reason,
                               EMGroupOptions option) throws HyphenateException {
        // desc and reason are ignored and option.style is stored but never checked, whereas the
        // real SDK keeps the description on the group.
        synchronized (LocalChatStore.LOCK) {
            String user = loggedInUser();
            EMGroup group = new EMGroup(LocalChatStore.nextId(), groupName, user,
                    option != null ? option : new EMGroupOptions());
            addMembers(group, allMembers);
            LocalChatStore.groups.put(group.getGroupId(), group);
            return group;
        }
    }

    /** Only the owner removes members. */
    public void removeUserFromGroup(String groupId, String username) throws HyphenateException {
        synchronized (LocalChatStore.LOCK) {
            String user = loggedInUser();
            EMGroup group = existingGroup(groupId);
            if (!user.equals(group.getOwner()) || user.equals(username)) {
                throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "Only the group owner can remove members");
            }
            if (!group.hasMember(username)) {
                throw new HyphenateException(EMError.USER_NOT_FOUND, username + " is not a member of the group");
            }
            group.removeMember(username);
        }
    }

    private static String loggedInUser() throws HyphenateException {
        String user = EMClient.getInstance().loggedInUser();
        if (user == null) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "User is not logged in");
        }
        return user;
    }

    private static EMGroup existingGroup(String groupId) throws HyphenateException {
        EMGroup group = LocalChatStore.groups.get(groupId);
        if (group == null) {
            throw new HyphenateException(EMError.GROUP_INVALID_ID, "Group " + groupId + " does not exist");
        }
        return group;
    }

    private static void addMembers(EMGroup group, String[] names) throws HyphenateException {
        List<String> added = new ArrayList<String>();
        if (names != null) {
            for (String name : names) {
                if (name != null && name.length() > 0 && !group.hasMember(name) && !added.contains(name)) {
                    added.add(name);
                }
            }
        }
        if (group.getAffiliationsCount() + added.size() > group.options.maxUsers) {
            throw new HyphenateException(EMError.GROUP_MEMBERS_FULL, "The group is full");
        }
        for (String name : added) {
            group.addMember(name);
        }
    }
}
