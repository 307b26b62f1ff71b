/*
 * Loads a JavaScript file and runs it in a fresh Rhino scope on the main thread, then calls its
 * global OnStart when autoStart is set. load posts execute to a main-looper Handler, so the script
 * runs only after the caller's current message has finished. execute enters a Rhino Context,
 * evaluates the file, looks up OnStart and always exits the Context again. Errors while opening,
 * reading or running the script are logged, not thrown.
 */
package com.smartphoneremote.ioioscript;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Runs a JavaScript file, from the APK's assets ("/assets/...") or the file system, with Rhino;
 * scripts reach the app's classes through Packages.
 */
public class ScriptEng
{
    private static final String TAG = "ScriptEng";

    /** Whether the script's OnStart() is called once it has run */
    public boolean autoStart = true;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ScriptEng(Context context, String options)
    {
        this.context = context;
    }

    /** Runs the script on the main looper. */
    public void load(final String path)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                execute(path);
            }
        });
    }

    private void execute(String path)
    {
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try
        {
            // Level -1 makes Rhino interpret the script instead of compiling it to JVM bytecode,
            // which Android can't load at run time.
            cx.setOptimizationLevel(-1);
            Scriptable scope = cx.initStandardObjects();
            // A path such as /assets/sw.js loses its 8-character /assets/ prefix, so the
            // AssetManager opens sw.js; any other path is opened as a file.
            InputStream in = path.startsWith("/assets/") ? context.getAssets().open(path.substring(8)) : new FileInputStream(path);
            try
            {
                cx.evaluateReader(scope, new InputStreamReader(in, "UTF-8"), path, 1, null);
            } finally
            {
                in.close();
            }
            // OnStart is looked up after evaluation, so the script's top-level code has defined
            // it; a missing or non-function value is skipped.
            Object onStart = scope.get("OnStart", scope);
            if (autoStart && onStart instanceof Function)
                ((Function) onStart).call(cx, scope, scope, new Object[0]);
        } catch (Exception e)
        {
            Log.d(TAG, "Failed to run script " + path + ": " + e);
        } finally
        {
            org.mozilla.javascript.Context.exit();
        }
    }
}
