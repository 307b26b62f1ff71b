/*
 * Callback that SensorController.onReceive invokes with each value set of its own sensor type.
 */
package unnamed;

interface SensorListener
{
    void onSensorChanged(SensorEvent event);
}
