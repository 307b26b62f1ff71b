/*
 * Stand-in for the wrist watch and its host app on the phone (a device and a host program: not rebuilt).
 * It starts the extension's service with the host's intents, sends the watch's input and sensor values,
 * and keeps what the extension sends to the watch. Test-side code only; runs under Robolectric.
 */
package watchhost;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import unnamed.ExtensionService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Registers itself for the extension's outgoing control broadcasts and records only those
 * addressed to its own host package, which leaves the watch state in its public fields. Each input
 * method builds a control intent carrying the host package and int extras, runs it through the
 * service's start command and then drains the main looper so replies arrive before it returns.
 * Sensor values can be sent only after the extension has registered that sensor.
 */
public final class WatchHost extends BroadcastReceiver
{
    public static final String SMART_WATCH = "com.sonyericsson.extras.smartwatch";
    public static final String SMART_WATCH_2 = "com.sonymobile.smartconnect.smartwatch2";
    public static final String CONTROL = "com.sonyericsson.extras.aef.control.";
    public static final String DISPLAY_FILE = "target/watch-display.png";

    public final String hostPackage;
    public final ServiceController<ExtensionService> service = Robolectric.buildService(ExtensionService.class).create();
    /** What the watch got: the last image as PNG, the vibration, the screen mode, the clears, the registered sensors */
    public byte[] image;
    public int[] vibration;
    public int screenMode = -1;
    public int clears = 0;
    public final Set<String> sensors = new HashSet<>();

    public WatchHost(String hostPackage)
    {
        this.hostPackage = hostPackage;
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"DISPLAY_DATA", "VIBRATE", "SET_SCREEN_STATE", "CLEAR_DISPLAY", "SENSOR_REGISTER", "SENSOR_UNREGISTER"})
            filter.addAction(CONTROL + action);
        RuntimeEnvironment.getApplication().registerReceiver(this, filter);
    }

    /** Sends a host intent with int extras given as name, value pairs. */
    public WatchHost send(String action, Object... extras)
    {
        Intent intent = new Intent(CONTROL + action).putExtra(ExtensionService.EXTRA_HOST_PACKAGE, hostPackage);
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
        service.withIntent(intent).startCommand(0, 1);
        idle();
        return this;
    }

    public WatchHost start() { return send("START"); }
    public WatchHost resume() { return send("RESUME"); }
    public WatchHost pause() { return send("PAUSE"); }
    public WatchHost stop() { return send("STOP"); }
    public WatchHost touch(int action, int x, int y) { return send("TOUCH_EVENT", "action", action, "x", x, "y", y); }
    public WatchHost swipe(int direction) { return send("SWIPE_EVENT", "direction", direction); }
    public WatchHost key(int action, int keyCode) { return send("KEY_EVENT", "action", action, "key_code", keyCode); }
    public WatchHost menu(int id) { return send("MENU_ITEM_SELECTED", "id", id); }

    /** Sends a value set of a sensor that the extension registered. */
    public void sensorValues(String sensor, float... values)
    {
        if (!sensors.contains(sensor))
            throw new IllegalStateException(sensor + " is not registered");
        Intent intent = new Intent(CONTROL + "SENSOR_DATA").putExtra("sensor", sensor).putExtra("values", values);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!hostPackage.equals(intent.getPackage()))
            return;
        String action = intent.getAction().replace(CONTROL, "");
        if (action.equals("DISPLAY_DATA"))
        {
            image = intent.getByteArrayExtra("data");
            try (FileOutputStream out = new FileOutputStream(DISPLAY_FILE))
            {
                out.write(image);
            } catch (IOException e)
            {
                throw new RuntimeException(e);
            }
        }
        else if (action.equals("VIBRATE"))
            vibration = new int[] {intent.getIntExtra("on_duration", 0), intent.getIntExtra("off_duration", 0), intent.getIntExtra("repeats", 0)};
        else if (action.equals("SET_SCREEN_STATE"))
            screenMode = intent.getIntExtra("screen_state", -1);
        else if (action.equals("CLEAR_DISPLAY"))
            clears++;
        else if (action.equals("SENSOR_REGISTER"))
            sensors.add(intent.getStringExtra("sensor"));
        else if (action.equals("SENSOR_UNREGISTER"))
            sensors.remove(intent.getStringExtra("sensor"));
    }
}
