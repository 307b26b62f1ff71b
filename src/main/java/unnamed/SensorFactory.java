/*
 * Builds SensorControllers that share this factory's Context and host package, each with its
 * listener already attached.
 */
package unnamed;

import android.content.Context;

/** Makes the controllers of the watch's sensors. */
final class SensorFactory
{
    private final Context context;
    private final String hostAppPackage;

    SensorFactory(Context context, String hostAppPackage)
    {
        this.context = context;
        this.hostAppPackage = hostAppPackage;
    }

    /** A controller for the sensor of that type ("Accelerometer", "Magnetometer"). */
    SensorController createSensor(String type, SensorListener listener)
    {
        // Each call makes a new, unstarted controller; delay and mode stay 0 until the caller sets
        // them.
        SensorController sensor = new SensorController(context, hostAppPackage, type);
        sensor.listener = listener;
        return sensor;
    }
}
