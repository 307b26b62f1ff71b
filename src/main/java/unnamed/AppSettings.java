/*
 * Static helpers over SharedPreferences: the app's label, the script chosen for the watch, and
 * float values kept in a named private preferences file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's preferences. */
final class AppSettings
{
    static final String SCRIPT_NAME = "WatchScript";

    static String getAppName(Context context)
    {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The script chosen for the watch; the built-in one by default. */
    static String getScriptName(Context context)
    {
        // Reads the file named after the package plus _preferences, which is the file ScriptsTest
        // writes the choice into.
        return prefs(context, context.getPackageName() + "_preferences").getString(SCRIPT_NAME, SmartWatchService.BUILT_IN_SCRIPT);
    }

    static float getFloat(Context context, String key, float value, String prefsName)
    {
        return prefs(context, prefsName).getFloat(key, value);
    }

    static void putFloat(Context context, String key, float value, String prefsName)
    {
        // apply saves in the background, so a following getFloat sees the value at once, but it
        // may not be on disk yet.
        prefs(context, prefsName).edit().putFloat(key, value).apply();
    }

    private static SharedPreferences prefs(Context context, String prefsName)
    {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
}
