package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for JPush's TagAliasCallback (no registry serves JPush): hears the result of setting
 * an alias; code 0 is success.
 */
public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
