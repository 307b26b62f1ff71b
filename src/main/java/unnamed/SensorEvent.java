/*
 * One value set from a watch sensor; the array is stored as given, not copied.
 */
package unnamed;

/** A value set of a watch sensor. */
final class SensorEvent
{
    final float[] values;

    SensorEvent(float[] values)
    {
        this.values = values;
    }
}
