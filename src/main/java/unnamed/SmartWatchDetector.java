/*
 * Tells the watch models apart by host package: only an exact match with SMART_WATCH_2_HOST gives
 * true, and null gives false.
 */
package unnamed;

import android.content.Context;

final class SmartWatchDetector
{
    static final String SMART_WATCH_2_HOST = "com.sonymobile.smartconnect.smartwatch2";

    /** True when the host app is the SmartWatch 2's, false for the first model's. */
    static boolean detect(Context context, String hostAppPackageName)
    {
        return SMART_WATCH_2_HOST.equals(hostAppPackageName);
    }
}
