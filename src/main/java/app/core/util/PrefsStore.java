/*
 * Stores string settings in the private settings preferences under the name key plus the number,
 * so key 7 is stored as key7. A missing value reads as an empty string.
 */
package app.core.util;

import android.content.Context;

/** Settings under int keys, kept in one SharedPreferences file. */
public class PrefsStore {
    public static String read(int key) {
        return AppConfig.context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("key" + key, "");
    }

    public static void write(String value, int key) {
        // commit writes synchronously, so a read made right after sees the new value.
        AppConfig.context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("key" + key, value).commit();
    }
}
