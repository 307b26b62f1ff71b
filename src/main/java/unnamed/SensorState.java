package unnamed;

/** The type of SmartWatchService's sensorState field, which nothing sets. */
final class SensorState
{
}
