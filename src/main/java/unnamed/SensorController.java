/*
 * BroadcastReceiver for one watch sensor type. start registers it for SENSOR_DATA broadcasts and
 * asks the host app to begin sending that sensor, using the current delay and mode. stop reverses
 * both steps, and onReceive passes value sets of the matching type to the listener. listener,
 * delay and mode must be set before start, because start reads them then and data can arrive right
 * after.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * A sensor of the watch: registers it with the host app and hands each value set
 * that the host sends back to the listener.
 */
final class SensorController extends BroadcastReceiver
{
    static final String SENSOR_DATA = SmartWatchBase.CONTROL + "SENSOR_DATA";

    SensorListener listener;
    int delay;
    int mode;
    private final Context context;
    private final String hostAppPackage;
    private final String type;
    private boolean started = false;

    SensorController(Context context, String hostAppPackage, String type)
    {
        this.context = context;
        this.hostAppPackage = hostAppPackage;
        this.type = type;
    }

    void start() throws SensorException
    {
        // Throws before registering anything, so a failed start leaves started false and a later
        // stop does nothing.
        if (hostAppPackage == null)
            throw new SensorException("No host app to register the " + type + " with");
        context.registerReceiver(this, new IntentFilter(SENSOR_DATA));
        started = true;
        Intent i = new Intent(SmartWatchBase.CONTROL + "SENSOR_REGISTER");
        i.putExtra("delay", delay);
        i.putExtra("mode", mode);
        send(i);
    }

    void stop()
    {
        // The flag keeps a repeated stop, or one without a start, from unregistering a receiver
        // that isn't registered; Android rejects that with IllegalArgumentException.
        if (!started)
            return;
        started = false;
        context.unregisterReceiver(this);
        send(new Intent(SmartWatchBase.CONTROL + "SENSOR_UNREGISTER"));
    }

    private void send(Intent intent)
    {
        intent.setPackage(hostAppPackage);
        intent.putExtra("sensor", type);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (type.equals(intent.getStringExtra("sensor")))
            listener.onSensorChanged(new SensorEvent(intent.getFloatArrayExtra("values")));
    }
}
