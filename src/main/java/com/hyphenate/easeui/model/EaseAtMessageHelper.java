package com.hyphenate.easeui.model;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the ids of the group conversations in which the current user was mentioned.
 */
public class EaseAtMessageHelper {
    private static EaseAtMessageHelper instance = null;

    private final Set<String> atMeGroupList = new HashSet<String>();

    private EaseAtMessageHelper() {
    }

    public synchronized static EaseAtMessageHelper get() {
        if (instance == null) {
            instance = new EaseAtMessageHelper();
        }
        return instance;
    }

    /**
     * Forgets the mention mark of a group, e.g. when its conversation is deleted.
     */
    public void removeAtMeGroup(String groupId) {
        synchronized (atMeGroupList) {
            atMeGroupList.remove(groupId);
        }
    }
}
