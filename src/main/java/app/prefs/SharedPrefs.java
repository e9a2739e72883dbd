package app.prefs;

import android.content.Context;

import androidx.annotation.Nullable;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.HawkBuilder;

/**
 * Typed key-value store of the app, kept by Hawk. init(context).load() must run before the first
 * get or put. Values of any type, such as an ArrayList of Currency, come back with their types.
 */
public final class SharedPrefs {

    private SharedPrefs() {
    }

    public static Builder init(Context context) {
        return new Builder(Hawk.init(context));
    }

    /**
     * Returns the stored value, or def when the key holds nothing. def is @Nullable so that a
     * nullable default still gives a platform-type result to Kotlin callers.
     */
    public static <T> T get(String key, @Nullable T def) {
        return Hawk.get(key, def);
    }

    /** Returns the stored value, or null when the key holds nothing. */
    public static <T> T get(String key) {
        return Hawk.get(key);
    }

    public static <T> boolean put(String key, T value) {
        return Hawk.put(key, value);
    }

    public static boolean remove(String key) {
        return Hawk.delete(key);
    }

    public static final class Builder {
        private final HawkBuilder builder;

        private Builder(HawkBuilder builder) {
            this.builder = builder;
        }

        public void load() {
            builder.build();
        }
    }
}
