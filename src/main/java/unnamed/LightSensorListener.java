/*
 * Logs the first value of each light sensor event and sends nothing onward.
 */
package unnamed;

import android.util.Log;

final class LightSensorListener  implements SensorListener
{

    LightSensorListener(SmartWatchService smartWatchService)
    {
    }

    @Override
    public final void onSensorChanged(SensorEvent event)
    {
        Log.d(SmartWatchService.TAG, "Listener: Light sensor Event");
        float light = event.values[0];
        Log.d(SmartWatchService.TAG, "Listener: Value[0] = " + String.format("%.1f", light));
    }
}
