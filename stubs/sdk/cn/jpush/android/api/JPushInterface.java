// Stand-in for the JPush SDK (a push service): no push server is reached; an alias is kept and reported as set.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    private static String alias;

    public static void init(Context context) {
    }

    public static void resumePush(Context context) {
    }

    public static void setAliasAndTags(Context context, String newAlias, Set<String> tags,
                                       TagAliasCallback callback) {
        alias = newAlias;
        callback.gotResult(0, newAlias, tags);
    }

    /** The alias last set. */
    public static String getAlias() {
        return alias;
    }
}
