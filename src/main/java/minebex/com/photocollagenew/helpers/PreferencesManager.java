/*
 * Wraps the private preferences file named after the package. getInstance builds a new wrapper on
 * each call rather than keeping one, and callers read and edit through getPref.
 */
package minebex.com.photocollagenew.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored preferences, in the file named after its package.
 */
public class PreferencesManager {

    private final SharedPreferences pref;

    private PreferencesManager(Context context) {
        pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static PreferencesManager getInstance(Context context) {
        return new PreferencesManager(context);
    }

    public SharedPreferences getPref() {
        return pref;
    }
}
