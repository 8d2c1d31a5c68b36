/*
 * Stand-in for the JPush SDK callback interface cn.jpush.android.api.TagAliasCallback.
 * Not the real push service: nothing in this stand-in calls it.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
