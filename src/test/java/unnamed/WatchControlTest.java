/*
 * Robolectric tests of the control as the host and client apps see it. start builds a WatchHost
 * for the given model, binds to ExtensionService through its Messenger and records callback events
 * as id, p1, p2 and p3. send packs extras into a Bundle by their type and then idles the main
 * looper; client records what the service sends to registered clients. Native graphics lets the
 * message test decode the drawn PNG and count its lit pixels.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import watchhost.WatchHost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The watch's start, lifecycle, input, client apps and display, through the start service and the watch stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchControlTest
{
    static final String ANSWER = "Watch Scripts_SWA";
    private final List<String> got = new ArrayList<>();
    private final ServiceCallback recorder = (id, p1, p2, p3) -> got.add(id + " " + p1 + " " + p2 + " " + p3);
    private final List<String> clientGot = new ArrayList<>();
    private final Messenger client = new Messenger(new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            clientGot.add(msg.what + " " + msg.getData().getString("p1"));
        }
    });
    private WatchHost watch;
    private Messenger service;

    /** Starts a control for the host and takes its events in a callback. */
    private SmartWatchService start(String host)
    {
        watch = new WatchHost(host).start();
        // ExtensionService.onBind ignores its intent, so null is enough to get the Messenger.
        service = new Messenger(watch.service.get().onBind(null));
        SmartWatchService.instance.setCallback(recorder);
        return SmartWatchService.instance;
    }

    private void send(int what, Messenger replyTo, Object... extras) throws Exception
    {
        Message msg = Message.obtain(null, what);
        Bundle data = new Bundle();
        // Extras come as key and value pairs: Integer and String values get their own put,
        // anything else must be a byte array, and an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2)
            if (extras[i + 1] instanceof Integer)
                data.putInt((String) extras[i], (Integer) extras[i + 1]);
            else if (extras[i + 1] instanceof String)
                data.putString((String) extras[i], (String) extras[i + 1]);
            else
                data.putByteArray((String) extras[i], (byte[]) extras[i + 1]);
        msg.setData(data);
        msg.replyTo = replyTo;
        // The Messenger delivers to ExtensionService's handler, which forwards to the control;
        // idle then runs it.
        service.send(msg);
        WatchHost.idle();
    }

    private void answer()
    {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ANSWER).putExtra("Type", "Hello").putExtra("Msg", ""));
        WatchHost.idle();
    }

    @Test
    public void startCreatesTheControlForTheHostRegistersTheAnswerReceiverAndSendsStart()
    {
        SmartWatchService sws = start(WatchHost.SMART_WATCH_2);
        assertTrue(SmartWatchService.isSmartWatch2);
        // 220x176 for the SMART_WATCH_2 host and 128x128 for the other model are the sizes the
        // control is expected to report.
        assertEquals(Arrays.asList(220, 176), Arrays.asList(sws.viewWidth, sws.viewHeight));
        watch.start();
        assertEquals("24  0 0", got.get(0));
        sws.setCallback(recorder);
        answer();
        assertTrue(got.get(1).startsWith("32 "));

        sws = start(WatchHost.SMART_WATCH);
        assertFalse(SmartWatchService.isSmartWatch2);
        // isSmartWatch2 is static, so starting the other model switches it back for the whole
        // process.
        assertEquals(Arrays.asList(128, 128), Arrays.asList(sws.viewWidth, sws.viewHeight));
    }

    @Test
    public void lifecycleHoldsTheWakeLockOnTheFirstModelAndStopUnregisters()
    {
        SmartWatchService sws = start(WatchHost.SMART_WATCH);
        watch.resume();
        // ShadowPowerManager returns the wake lock created most recently, which the test expects
        // resume to hold.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        watch.pause();
        assertFalse(lock.isHeld());
        watch.stop();
        answer();
        // Only resume 21, pause 22 and stop 25 are recorded; the answer after stop adds no 32, so
        // the answer receiver is expected to be gone.
        assertEquals(Arrays.asList("21  0 0", "22  0 0", "25  0 0"), got);
        watch.service.destroy();
        // Destroying the service is expected to clear the control's handler field.
        assertNull(sws.handler);
    }

    @Test
    public void touchesGoToTheCallback()
    {
        start(WatchHost.SMART_WATCH_2);
        // Action 0 maps to Down and 2 to Up; action 1 gives no event.
        watch.touch(0, 10, 20).touch(2, 11, 21).touch(1, 12, 22);
        assertEquals(Arrays.asList("23 Down 10 20", "23 Up 11 21"), got);
    }

    @Test
    public void swipesAndKeysGoToTheCallback()
    {
        start(WatchHost.SMART_WATCH_2);
        watch.swipe(0).swipe(1).swipe(2).swipe(3).key(1, 8).key(1, 7).key(0, 8);
        // Directions 0 to 3 map to Up, Down, Left and Right; key action 1 with code 8 gives 27 and
        // with code 7 gives 26, and action 0 gives nothing.
        assertEquals(Arrays.asList("20 Up 0 0", "20 Down 0 0", "20 Left 0 0", "20 Right 0 0", "27  0 0", "26  0 0"), got);
    }

    @Test
    public void clientsGetTheEventsDeadOnesAreDroppedAndAnUpWithNoClientSendsAHello() throws Exception
    {
        start(WatchHost.SMART_WATCH_2);
        List<String> hellos = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                hellos.add(intent.getStringExtra("Type"));
            }
        }, new IntentFilter("Watch Scripts_SWS"));
        // Every transaction throws DeadObjectException, as one does when a client's process has
        // died.
        Messenger dead = new Messenger(new Binder()
        {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws DeadObjectException
            {
                throw new DeadObjectException();
            }
        });
        send(1, client, "name", "Client");
        // Advancing the main looper by a second runs work posted with a delay of up to a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        watch.swipe(2);
        // The client gets 24 and 21 and then the swipe, while got stays empty, because events go
        // to clients and not to the callback.
        assertEquals(Arrays.asList("24 ", "21 ", "20 Left"), clientGot);
        assertTrue(got.isEmpty());

        send(1, dead, "name", "Dead");
        // After what 2 from the live client, and with the dead one's sends failing, no client is
        // expected to remain, so an Up touch broadcasts a single hello.
        send(2, client);
        watch.touch(2, 5, 5);
        assertEquals(Arrays.asList("Hello"), hellos);
    }

    @Test
    public void clientsShowImagesVibrateSetTheScreenAndClear() throws Exception
    {
        SmartWatchService sws = start(WatchHost.SMART_WATCH_2);
        byte[] png = {1, 2, 3};
        // The bytes under Img are expected to reach the watch unchanged, whether they form a valid
        // image or not.
        send(3, client, "Img", png);
        assertArrayEquals(png, watch.image);
        send(4, client, "onDuration", 100, "offDuration", 200, "repeats", 3);
        assertArrayEquals(new int[] {100, 200, 3}, watch.vibration);
        // State ON in capitals gives mode 2, as On does below, so the lookup ignores case.
        send(5, client, "state", "ON");
        assertEquals(2, watch.screenMode);
        // What 7 and resetService each clear the display once, for two clears.
        send(7, client);
        sws.resetService();
        WatchHost.idle();
        assertEquals(2, watch.clears);
    }

    @Test
    public void aMessageShowsItsTextOnTheWatch() throws Exception
    {
        start(WatchHost.SMART_WATCH_2);
        send(6, client, "Msg", "Hello watch");
        Bitmap shown = BitmapFactory.decodeByteArray(watch.image, 0, watch.image.length);
        assertEquals(Arrays.asList(220, 176), Arrays.asList(shown.getWidth(), shown.getHeight()));
        int lit = 0;
        for (int x = 0; x < 220; x++)
            for (int y = 0; y < 176; y++)
                if ((shown.getPixel(x, y) & 0xff) > 128)
                    lit++;
        // Pixels whose low byte, the blue channel, exceeds 128 count as lit: some text must be
        // drawn, but it must cover less than a quarter of the display.
        assertTrue("text pixels: " + lit, lit > 100 && lit < 220 * 176 / 4);
    }

    @Test
    public void screenStatesMapToModesAndANullHandlerIsRefused()
    {
        SmartWatchService sws = start(WatchHost.SMART_WATCH_2);
        int[] modes = new int[4];
        String[] states = {"off", "dim", "On", "bright"};
        for (int i = 0; i < 4; i++)
        {
            sws.setScreenState(states[i]);
            WatchHost.idle();
            modes[i] = watch.screenMode;
        }
        assertArrayEquals(new int[] {0, 1, 2, 3}, modes);
        // The constructor is expected to reject a null handler with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new SmartWatchService(WatchHost.SMART_WATCH_2, RuntimeEnvironment.getApplication(), null));
    }
}
