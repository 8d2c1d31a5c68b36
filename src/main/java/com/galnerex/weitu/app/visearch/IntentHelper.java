package com.galnerex.weitu.app.visearch;

import java.util.HashMap;

/**
 * Hands objects that cannot go into an Intent (search results and parameters) to the next screen:
 * the sender stores them under a key, the receiving screen takes them out once.
 */
public class IntentHelper {

    private static final HashMap<String, Object> objects = new HashMap<String, Object>();

    public static synchronized void addObjectForKey(Object object, String key) {
        objects.put(key, object);
    }

    /** The object stored under key, which is removed; null when there is none. */
    public static synchronized Object getObjectForKey(String key) {
        return objects.remove(key);
    }
}
