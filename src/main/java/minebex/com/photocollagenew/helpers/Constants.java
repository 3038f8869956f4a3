/*
 * Keeps one lazily created shared instance that holds an in-memory string map of settings, read
 * and written through putValue and getValue, next to two static flags.
 */
package minebex.com.photocollagenew.helpers;

import java.util.HashMap;

public class Constants {
    private static Constants ourInstance;
    public static int CURRENT_STICKERS_GROUP;

    public static boolean haveAssetsCategories = false;

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static Constants getInstance() {

        if (ourInstance == null) {
            ourInstance = new Constants();
        }
        return ourInstance;

    }

    HashMap<String, String> settings;

    private Constants() {
        settings = new HashMap<>();
    }

    /**
     * Returns true once the map holds the value; a repeated key replaces the earlier value.
     */
    public boolean putValue(String key, String value) {

        boolean success = false;
        try {
            settings.put(key, value);
            success = true;
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }


        return success;
    }

    /**
     * Returns null for a key that was never put.
     */
    public String getValue(String key) {

        return settings.get(key);

    }


}
