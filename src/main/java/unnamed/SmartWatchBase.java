/*
 * Abstract base of a watch control. Subclasses implement the lifecycle and input hooks, and
 * handleIntent maps each action the host app broadcasts to one of them after stripping the CONTROL
 * prefix. The output methods build CONTROL-prefixed intents with their extras and pass them to
 * sendIntent, which addresses them to the host package given at construction.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * The control's base: sends the control intents to the watch's host app, which draws and buzzes,
 * and turns the intents that the host sends into the control's hooks.
 */
public abstract class SmartWatchBase
{
    /**
     * Common prefix of every action sent and received; handleIntent strips it to get short names
     * such as START.
     */
    static final String CONTROL = "com.sonyericsson.extras.aef.control.";

    private final Context context;
    private final String hostAppPackageName;

    SmartWatchBase(Context context, String hostAppPackageName)
    {
        this.context = context;
        this.hostAppPackageName = hostAppPackageName;
    }

    public abstract void onStart();
    public abstract void onResume();
    public abstract void onPause();
    public abstract void onStop();
    public abstract void onDestroy();
    public abstract void onKey(int action, int keyCode);
    public abstract void onInput(TouchEvent evt);
    public abstract void onDirection(int directionType);
    public abstract void onMenuItemSelected(int id);

    /** Sends a control intent to the host app. */
    final void sendIntent(Intent intent)
    {
        // Setting the package makes the broadcast explicit, so only the host app receives it.
        intent.setPackage(hostAppPackageName);
        context.sendBroadcast(intent);
    }

    final void displayBitmap(Bitmap bitmap)
    {
        displayBitmap(bitmap, 0, 0);
    }

    /** Sends the bitmap as PNG bytes, drawn at left, top. */
    final void displayBitmap(Bitmap bitmap, int left, int top)
    {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect; the whole encoded image travels
        // in the data extra.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Intent i = new Intent(CONTROL + "DISPLAY_DATA");
        i.putExtra("data", png.toByteArray());
        i.putExtra("x", left);
        i.putExtra("y", top);
        sendIntent(i);
    }

    final void vibrate(int onDuration, int offDuration, int repeats)
    {
        Intent i = new Intent(CONTROL + "VIBRATE");
        i.putExtra("on_duration", onDuration);
        i.putExtra("off_duration", offDuration);
        i.putExtra("repeats", repeats);
        sendIntent(i);
    }

    final void setScreenMode(int mode)
    {
        sendIntent(new Intent(CONTROL + "SET_SCREEN_STATE").putExtra("screen_state", mode));
    }

    final void clearDisplay()
    {
        sendIntent(new Intent(CONTROL + "CLEAR_DISPLAY"));
    }

    /** Takes an intent that the host app sent and calls the hook for it. */
    final void handleIntent(Intent intent)
    {
        // String.valueOf turns a null action into "null", which matches no branch, so such an
        // intent is ignored instead of throwing.
        String action = String.valueOf(intent.getAction()).replace(CONTROL, "");
        // Unknown actions fall through every branch and do nothing; missing extras give -1 for
        // action, key code, direction and id, and 0 for coordinates.
        if (action.equals("START"))
            onStart();
        else if (action.equals("RESUME"))
            onResume();
        else if (action.equals("PAUSE"))
            onPause();
        else if (action.equals("STOP"))
            onStop();
        else if (action.equals("KEY_EVENT"))
            onKey(intent.getIntExtra("action", -1), intent.getIntExtra("key_code", -1));
        else if (action.equals("TOUCH_EVENT"))
            onInput(new TouchEvent(intent.getIntExtra("action", -1), intent.getIntExtra("x", 0), intent.getIntExtra("y", 0)));
        else if (action.equals("SWIPE_EVENT"))
            onDirection(intent.getIntExtra("direction", -1));
        else if (action.equals("MENU_ITEM_SELECTED"))
            onMenuItemSelected(intent.getIntExtra("id", -1));
    }
}
