/*
 * Robolectric tests of script loading and of the hello handshake with client apps. start brings up
 * a control through WatchHost and records callback events in got. It also registers a receiver
 * that logs each hello on Watch Scripts_SWS and, when given a type and a message, answers on Watch
 * Scripts_SWA. waitForAnswer runs the main looper past the answer window, so each test can tell an
 * answered hello from an unanswered one.
 */
package unnamed;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.smartphoneremote.ioioscript.NewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import watchhost.WatchHost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The watch scripts and the hand-off to apps, through the start service and the watch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScriptsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> got = new ArrayList<>();
    /**
     * Keeps only the id and the string parameter, so entries read like "32 ...".
     */
    private final ServiceCallback recorder = (id, p1, p2, p3) -> got.add(id + " " + p1);
    private final List<String> hellos = new ArrayList<>();
    private WatchHost watch;

    /** Starts a SmartWatch 2 control; an app answers its hellos with the type and message when they are given. */
    private SmartWatchService start(String... answer)
    {
        watch = new WatchHost(WatchHost.SMART_WATCH_2).start();
        SmartWatchService.instance.setCallback(recorder);
        app.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                hellos.add(intent.getStringExtra("Type"));
                // With no answer given, the receiver only records, and the control's wait runs
                // out.
                if (answer.length > 0)
                    app.sendBroadcast(new Intent("Watch Scripts_SWA").putExtra("Type", answer[0]).putExtra("Msg", answer[1]));
            }
        }, new IntentFilter("Watch Scripts_SWS"));
        return SmartWatchService.instance;
    }

    /** Lets the 300 ms for an answer pass. */
    private void waitForAnswer() throws InterruptedException
    {
        WatchHost.idle();
        // Twice the answer window, for margin before the second idle runs what has become due.
        Thread.sleep(600);
        WatchHost.idle();
    }

    @Test
    public void theBuiltInScriptIsLoadedAtStartAndShowsItsTextOnResume()
    {
        start();
        // Clearing the callback lets the test see that the built-in script installs one of its
        // own.
        SmartWatchService.instance.setCallback(null);
        watch.start().resume();
        assertNotNull(SmartWatchService.instance.callback);
        assertNotNull(watch.image);
    }

    @Test
    public void theUsersScriptChosenInTheSettingsIsLoadedWithoutOnStart()
    {
        // commit writes synchronously, so the choice is stored before start reads it.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putString(AppSettings.SCRIPT_NAME, "My Script").commit();
        start();
        // The test takes screen mode 1 with no vibration as the user's script having loaded
        // without its OnStart running.
        assertEquals(1, watch.screenMode);
        assertNull(watch.vibration);
    }

    @Test
    public void anAppThatAnswersTheHelloIsNotLaunchedAndASecondHelloWaits() throws Exception
    {
        start("Ready", "it's \"on\"");
        SmartWatchService.startApp("/sdcard/App.js", true);
        waitForAnswer();
        // As a plain string p1 is ("Ready","it\\\'s \\\"on\\\""): the message is escaped, both
        // values are quoted into a list, and the whole list is escaped again.
        assertEquals(Arrays.asList("32 (\\\"Ready\\\",\\\"it\\\\\\'s \\\\\\\"on\\\\\\\"\\\")"), got);
        assertNull(shadowOf(app).getNextStartedActivity());
        // A second startApp right after the first is expected to send no new hello, so only one is
        // recorded.
        SmartWatchService.startApp("/sdcard/App.js", true);
        assertEquals(Arrays.asList("Hello"), hellos);
    }

    @Test
    public void theAppOfTheRegisteredClientIsNotLaunchedAgainUnlessForced()
    {
        SmartWatchService sws = start();
        sws.helloAcked = true;
        // new String gives a distinct object equal to the path, so the test passes only if names
        // are compared with equals and not by identity.
        sws.clientName = new String("/sdcard/app.js");
        // Runs the task directly with force false; with the hello acknowledged and the same client
        // registered, no launch is expected.
        new HelloTask(sws, false, "/sdcard/app.js").run();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withNoAnswerTheBuiltInScriptIsLoadedAgain() throws Exception
    {
        SmartWatchService sws = start();
        // With no answer, the control is expected to reload this built-in script, which replaces
        // the recorder callback.
        SmartWatchService.startApp("/assets/sw.js", true);
        waitForAnswer();
        assertNotSame(recorder, sws.callback);
    }

    @Test
    public void withNoAnswerAnotherScriptRunsInNewActivity() throws Exception
    {
        File script = folder.newFile("App.js");
        // OnStart turns the screen off, vibrates with 1, 2, 3 and sends a 4x4 bitmap at 5, 6, all
        // through the static instance reached via Packages.
        Files.writeString(script.toPath(), "function OnStart() { var s = Packages.unnamed.SmartWatchService.instance; s.setScreenState('off');"
                + " s.forwardEvent(1, 2, 3); s.sendBitmap(Packages.android.graphics.Bitmap.createBitmap(4, 4, Packages.android.graphics.Bitmap.Config.RGB_565), 5, 6); }");
        start();
        SmartWatchService.startApp(script.getPath(), true);
        waitForAnswer();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NewActivity.class.getName(), intent.getComponent().getClassName());
        // The launch intent names the device with the string SmartWatch2 for the SMART_WATCH_2
        // host.
        assertEquals("SmartWatch2", intent.getStringExtra(NewActivity.EXTRA_DEVICE));
        Robolectric.buildActivity(NewActivity.class, intent).create();
        // Creating the activity posts the script run; idle lets it and the intents it sends to the
        // watch go through.
        WatchHost.idle();
        assertEquals(0, watch.screenMode);
        assertArrayEquals(new int[] {1, 2, 3}, watch.vibration);
        assertNotNull(watch.image);
    }
}
