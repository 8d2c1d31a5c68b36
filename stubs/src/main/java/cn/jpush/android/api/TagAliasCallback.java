/*
 * Stand-in for the JPush SDK callback interface cn.jpush.android.api.TagAliasCallback.
 * Not the real push service: JPushInterface.setAlias calls it with code 0.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
