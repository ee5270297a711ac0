/*
 * Wraps a private-mode SharedPreferences file by name. open builds a new wrapper on each call, and
 * put saves asynchronously through apply.
 */
package g1;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences store of the reporting SDK.
 */
public final class CacheStore {
    public final SharedPreferences prefs;

    private CacheStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static CacheStore open(Context context, String name) {
        return new CacheStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
