/*
 * Stand-in for the Hyphenate (Easemob) chat SDK class com.hyphenate.chat.EMGroup.
 * Not the real SDK: a group of the in-process chat replacement, with an owner and members.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {

    private final String groupId;
    private final String groupName;
    private final String owner;
    final EMGroupManager.EMGroupOptions options;
    /** The owner first, then the other members in the order they joined. */
    private final List<String> members = new ArrayList<String>();

    EMGroup(String groupId, String groupName, String owner, EMGroupManager.EMGroupOptions options) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.owner = owner;
        this.options = options;
        members.add(owner);
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOwner() {
        return owner;
    }

    /** A copy of the member names, the owner included. */
    public List<String> getMembers() {
        synchronized (LocalChatStore.LOCK) {
            return new ArrayList<String>(members);
        }
    }

    /** Number of members, the owner included. */
    public int getAffiliationsCount() {
        synchronized (LocalChatStore.LOCK) {
            return members.size();
        }
    }

    /** Callers hold LocalChatStore.LOCK. */
    boolean hasMember(String userName) {
        return members.contains(userName);
    }

    /** Callers hold LocalChatStore.LOCK. */
    void addMember(String userName) {
        if (!members.contains(userName)) {
            members.add(userName);
        }
    }

    /** Callers hold LocalChatStore.LOCK. */
    void removeMember(String userName) {
        members.remove(userName);
    }
}
