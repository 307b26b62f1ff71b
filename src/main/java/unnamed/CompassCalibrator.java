/*
 * Keeps a ring buffer of the last period value sets and returns their element-wise mean each time
 * a set is added.
 */
package unnamed;

/** Smooths a sensor's value sets: the mean of the last period of them, ready once it has that many. */
final class CompassCalibrator
{
    boolean ready = false;
    private final float[][] samples;
    private int count = 0;
    private int next = 0;

    CompassCalibrator(SmartWatchService service, int period)
    {
        samples = new float[period][];
    }

    float[] calibrate(float[] values)
    {
        samples[next] = values.clone();
        next = (next + 1) % samples.length;
        if (count < samples.length)
            count++;
        // ready becomes true on the period-th call and stays true, since count stops growing
        // there.
        ready = count == samples.length;

        float[] mean = new float[values.length];
        // Before the buffer is full the mean covers only the sets so far: with period 5 and sets
        // [10] then [20], count is 2 and the result is 10/2 + 20/2 = 15.
        for (int i = 0; i < count; i++)
            for (int j = 0; j < mean.length; j++)
                mean[j] += samples[i][j] / count;
        return mean;
    }
}
