/*
 * The example that starts the program: it does the watch host's part with the stand-in WatchHost,
 * starts a SmartWatch 2 control, resumes it, sends a touch, prints what the watch got and leaves
 * the watch's display in target/watch-display.png. Run: mvn -B test -Dtest=WatchDemo
 */
package watchhost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchDemo
{
    @Test
    public void run()
    {
        WatchHost watch = new WatchHost(WatchHost.SMART_WATCH_2);
        watch.start().resume().touch(0, 110, 88).touch(2, 110, 88);
        System.out.println("The watch got: image " + (watch.image == null ? "none" : watch.image.length + " bytes PNG, in " + WatchHost.DISPLAY_FILE)
                + ", screen mode " + watch.screenMode + ", vibration " + Arrays.toString(watch.vibration)
                + ", clears " + watch.clears + ", sensors " + watch.sensors);
    }
}
