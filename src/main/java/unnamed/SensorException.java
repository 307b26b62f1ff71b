/*
 * Checked exception thrown by SensorController.start when no host package is known.
 */
package unnamed;

/** A sensor's registration with the watch's host app can't be made. */
final class SensorException extends Exception
{
    SensorException(String message)
    {
        super(message);
    }
}
