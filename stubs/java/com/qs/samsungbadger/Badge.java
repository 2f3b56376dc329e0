// Stand-in for the samsungbadger launcher-badge library (com.qs.samsungbadger, not served by the
// build's repositories): badges are kept per package/class in the stand-in's own
// SharedPreferences file ("com.qs.samsungbadger"), key "<package>/<class>", value the count.
package com.qs.samsungbadger;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class Badge {

    static final String PREFS = "com.qs.samsungbadger";

    public String mPackage;
    public String mClass;
    public int mBadgeCount;

    public Badge() {
    }

    /** The stand-in keeps badges itself, so badging is always supported. */
    public static boolean isBadgingSupported(Context context) {
        return true;
    }

    /** The saved badge of the context's package, or null when none was saved. */
    public static Badge getBadge(Context context) {
        String pkg = context.getPackageName();
        for (Map.Entry<String, ?> e : prefs(context).getAll().entrySet()) {
            String key = e.getKey();
            int slash = key.indexOf('/');
            if (slash < 0 || !key.substring(0, slash).equals(pkg) || !(e.getValue() instanceof Integer))
                continue;
            Badge b = new Badge();
            b.mPackage = pkg;
            b.mClass = key.substring(slash + 1);
            b.mBadgeCount = (Integer) e.getValue();
            return b;
        }
        return null;
    }

    /** Stores this badge's count under its package and class. */
    public boolean save(Context context) {
        String key = mPackage + "/" + (mClass == null ? "" : mClass);
        return prefs(context).edit().putInt(key, mBadgeCount).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
