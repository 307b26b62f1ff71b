/*
 * Activity that, when created, runs the script named by its intent's path extra through a new
 * ScriptEng.
 */
package com.smartphoneremote.ioioscript;

import android.app.Activity;
import android.os.Bundle;

/** Runs the script at EXTRA_PATH for the device named in EXTRA_DEVICE. */
public class NewActivity extends Activity
{
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_DEVICE = "device";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // load only posts the run, so onCreate returns before the script starts.
        new ScriptEng(this, "").load(getIntent().getStringExtra(EXTRA_PATH));
    }
}
