/*
 * Robolectric tests of sensor streaming. The tests send start (30) and stop (31) messages with a
 * type and a callback name straight to SmartWatchService.handleMessage. Each value set that
 * WatchHost injects is expected to reach the callback as event 28, carrying a call to cb. A German
 * default locale is set around each test to check that those calls keep decimal points.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import watchhost.WatchHost;

import static org.junit.Assert.*;

/** The watch's sensors through the start service and the watch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SensorsTest
{
    private final List<String> got = new ArrayList<>();
    private WatchHost watch;
    private final Locale locale = Locale.getDefault();

    /** A phone whose language writes decimal commas; the messages keep decimal points. */
    @Before
    public void commaLocale()
    {
        Locale.setDefault(Locale.GERMANY);
    }

    @After
    public void defaultLocale()
    {
        // Restores the JVM-wide default, so later tests get the usual locale.
        Locale.setDefault(locale);
    }

    /** Starts a SmartWatch 2 control and the sensor of the type, named callback "cb". */
    private SmartWatchService startSensor(String type)
    {
        watch = new WatchHost(WatchHost.SMART_WATCH_2).start();
        SmartWatchService sws = SmartWatchService.instance;
        sws.setCallback((id, p1, p2, p3) -> got.add(id + " " + p1));
        sensorMessage(30, type);
        return sws;
    }

    private void sensorMessage(int what, String type)
    {
        Message msg = Message.obtain(null, what);
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("callback", "cb");
        msg.setData(data);
        SmartWatchService.instance.handleMessage(msg);
        // idle lets the registration broadcast reach WatchHost before the test checks its sensors.
        WatchHost.idle();
    }

    @Test
    public void accelerometerValuesGoOutWithXAndYInvertedUntilStopped()
    {
        startSensor("Accelerometer");
        assertEquals(new HashSet<>(Arrays.asList("Accelerometer")), watch.sensors);
        watch.sensorValues("Accelerometer", 1.5f, 2f, 20f);
        // Input 1.5, 2, 20 comes out with x and y negated and z unchanged.
        assertEquals(Arrays.asList("28 cb({x:-1.5,y:-2.0,z:20.0})"), got);
        sensorMessage(31, "Accelerometer");
        assertTrue(watch.sensors.isEmpty());
    }

    @Test
    public void orientationIsCappedAndSentOncePerInterval()
    {
        SmartWatchService sws = startSensor("Orientation");
        // Orientation is expected to register both the accelerometer and the magnetometer.
        assertEquals(new HashSet<>(Arrays.asList("Accelerometer", "Magnetometer")), watch.sensors);
        sws.callbackInterval = 1000;
        watch.sensorValues("Accelerometer", 20f, -5f, 0f);
        watch.sensorValues("Accelerometer", 1f, 1f, 1f);
        // Moving lastSendTime back 1001 ms makes the third set due; the second set falls inside
        // the 1000 ms interval and gives no call.
        sws.lastSendTime -= 1001;
        watch.sensorValues("Accelerometer", -4f, 0f, 9f);
        // The values scale by 90/10 degrees: the first set's y -5 gives pitch -45, and its x 20,
        // held to 9.78, gives roll -88.02; the third set's x -4 gives roll 36, so roll takes x
        // with its sign flipped.
        assertEquals(Arrays.asList("28 cb({pitch:-45.0,roll:" + (-9.78f / 10d * 90) + ",bearing:0})",
                "28 cb({pitch:0.0,roll:36.0,bearing:0})"), got);
        watch.stop();
        assertTrue(watch.sensors.isEmpty());
    }

    @Test
    public void compassCalibrationIsSavedLoadedAndGivesTheBearing()
    {
        SmartWatchService sws = startSensor("Orientation");
        assertFalse(sws.isCalibrated());
        sws.setCalibrating(true);
        // Five readings of 10 and five of -10 on every axis should record max 10 and min -10 for
        // x, y and z.
        for (float v : new float[] {10, 10, 10, 10, 10, -10, -10, -10, -10, -10})
            watch.sensorValues("Magnetometer", v, v, v);
        sws.setCalibrating(false);
        assertEquals(Arrays.asList(10f, -10f, 10f, -10f, 10f, -10f),
                Arrays.asList(sws.magnetMaxX, sws.magnetMinX, sws.magnetMaxY, sws.magnetMinY, sws.magnetMaxZ, sws.magnetMinZ));
        assertTrue(sws.isCalibrated());

        watch.stop();
        sws = startSensor("Orientation");
        // A new control after stop still has magnetMinY -10, so the calibration was saved and read
        // back.
        assertEquals(-10f, sws.magnetMinY, 0);
        sws.callbackInterval = -1;
        watch.sensorValues("Accelerometer", 0f, 0f, 9.8f);
        for (int i = 0; i < 5; i++)
            watch.sensorValues("Magnetometer", 0f, 10f, 0f);
        // A flat accelerometer (0, 0, 9.8) with field (0, 10, 0) is expected to give pitch -0.0,
        // roll 0.0 and bearing 360.
        assertEquals("28 cb({pitch:-0.0,roll:0.0,bearing:360.0})", got.get(got.size() - 1));

        Message register = Message.obtain(null, 1);
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper(), m -> got.add("client " + m.getData().getString("p1"))));
        register.getData().putString("name", "Client");
        // What 1 registers the client; its handler also writes into got, so the last entry shows
        // that the sensor call now goes to the client.
        sws.handleMessage(register);
        watch.sensorValues("Magnetometer", 0f, 10f, 0f);
        assertEquals("client cb({pitch:-0.0,roll:0.0,bearing:360.0})", got.get(got.size() - 1));
    }
}
