/*
 * Service entry point. The first start intent creates the single SmartWatchService for the host
 * package it names, and that intent and every later one are passed to it. Bound clients get a
 * Messenger over a main-looper Handler that forwards their messages to the same control. A message
 * that arrives before any start intent is dropped, because control is still null.
 */
package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * The start: the watch's host app starts it with its intents, which go to the control;
 * client apps bind to its Messenger, whose messages go to the control's handleMessage.
 */
public final class ExtensionService extends Service
{
    /** The host app's package, in each intent the host sends. */
    public static final String EXTRA_HOST_PACKAGE = "host_package";

    private SmartWatchService control;

    private final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (control != null)
                control.handleMessage(msg);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            if (control == null)
                control = new SmartWatchService(intent.getStringExtra(EXTRA_HOST_PACKAGE), this, handler);
            control.handleIntent(intent);
        }
        // Not sticky: once the system kills the service, it is not recreated until a new start
        // intent arrives.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return new Messenger(handler).getBinder();
    }

    @Override
    public void onDestroy()
    {
        if (control != null)
            control.onDestroy();
    }
}
