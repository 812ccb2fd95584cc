// Stand-in for the push SDK's consent switch (cn.jiguang.api.utils.JCollectionAuth): while it is
// off, JPushInterface registers nothing and answers no alias calls. On by default, per process.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {

    private static volatile boolean sAuth = true;

    public static void setAuth(Context context, boolean auth) {
        sAuth = auth;
    }

    public static boolean getAuth(Context context) {
        return sAuth;
    }
}
