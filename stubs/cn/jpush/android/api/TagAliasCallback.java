/*
 * Stand-in for JPush's cn.jpush.android.api.TagAliasCallback (outside service; no registry serves
 * the SDK). Told the result of setAliasAndTags; 0 means success.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
