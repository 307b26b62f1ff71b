/*
 * Bridges the watch and the app. Watch callbacks for keys, touches, swipes and lifecycle are
 * turned into numbered messages, sent either to a ServiceCallback or, once a client registers, to
 * bound Messengers. The useCallback flag chooses the route: onStart sets it true, and registering
 * a client through handleMessage sets it false. Clients drive the display, vibration and sensors
 * through handleMessage, and the sensor listeners read and write fields shared with this class.
 * When no client is present, sendHello broadcasts a hello, and a HelloTask starts the script or
 * activity if nothing answers in time.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smartphoneremote.androidscriptfree.R;
import com.smartphoneremote.ioioscript.NewActivity;
import com.smartphoneremote.ioioscript.ScriptEng;

import java.util.ArrayList;
import java.util.Timer;

public final class SmartWatchService extends SmartWatchBase
{
    static final Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
    
    static String TAG = "Nxt";
    /**
     * Every constructor call overwrites this, so the static startApp reaches the most recently
     * created service.
     */
    public static SmartWatchService instance;
    public int viewWidth;
    public int viewHeight;
    static int controlWidth = 46;
    static int controlHeight = 46;
    static int defaultTimeout = 500;
    public static boolean isSmartWatch2 = false;
    /**
     * Static and filled from settings in the constructor. It prefixes both broadcast actions and
     * the wake lock tag.
     */
    private static String appName = "";
    /** The script name that stands for the built-in watch script */
    static final String BUILT_IN_SCRIPT = "DroidScript";
    
    ScriptEng scriptEngine;
    public ServiceCallback callback;
    public String callbackName;
    /**
     * True sends outgoing messages to callback; false sends them to the registered clients.
     */
    boolean useCallback = true;
    
    /** Handler used to post delayed messages to clients */
    private Handler mainHandler = new Handler();
    private PowerManager.WakeLock wakeLock;
    
    /**
     * Either "ori" or "acc", set by startSensor. The listeners compare against these exact
     * strings, and it stays null until startSensor matches a type.
     */
    String sensorMode;
       
    private boolean running = false;
    private SensorState sensorState = null;
    Context context;
    Handler handler;
    private String hostAppPackage;
    
    // Property state
    boolean helloAcked = false;
    /**
     * Lower-cased name of the last registered client; HelloTask compares it with the requested
     * path.
     */
    String clientName = "";
    /**
     * Time of the last received broadcast; sendHello waits 3 seconds after it.
     */
    long lastBroadcastTime = 0;
        
    /**
     * Reply Messengers of registered clients. sendToClients removes any entry whose send throws.
     */
    private ArrayList<Messenger> clients = new ArrayList<>();
    private long lastHelloTime = 0;
    /**
     * A single Timer thread runs every HelloTask, so tasks run one after another off the caller's
     * thread.
     */
    private final Timer helloTimer = new Timer();
    
    // Sensor objects
    private SensorController accelSensor = null;
    private SensorController magnetSensor = null;
    private SensorController lightSensor = null;
    private final SensorListener accelListener = new AccelerometerListener(this);
    private final SensorListener magnetListener;
    boolean calibrating = false;
    /**
     * Shared throttle timestamp for both sensor listeners, compared against callbackInterval in
     * milliseconds.
     */
    long lastSendTime;
    /**
     * Calibration bounds, where zero means unset. They are loaded in startSensor and saved by
     * setCalibrating under calibrationPrefsName.
     */
    float magnetMaxX = 0, magnetMinX = 0, magnetMaxY = 0, magnetMinY = 0, magnetMaxZ = 0, magnetMinZ = 0;
    /**
     * Normalised magnetometer reading written by MagnetometerListener and passed to
     * getRotationMatrix.
     */
    float[] magnetOffsets = new float[3];
    
    /** Sensor variables */
    CompassCalibrator magnetometerFilter;
    private CompassCalibrator accelerometerFilter;
    /**
     * Written by AccelerometerListener and read by MagnetometerListener; null until the first
     * accelerometer event.
     */
    float[] accelValues;
    private String calibrationPrefsName = "spr_sw_compass";
    public float callbackInterval = 0;
    
    /** Menu variables */
    private Bundle[] menuItems = new Bundle[3];
    
    /**
     * Registered in onStart and unregistered in onStop, so those two calls must stay paired.
     */
    private final BroadcastReceiver receiver = new ClientBroadcastReceiver(this);
         
    /**
     * Picks the dimension for the detected model. isSmartWatch2 is set in the constructor, so
     * calls made before any service exists return the other model's size.
     */
    public static int getControlHeight(Context context)
    {
        if (isSmartWatch2)
        	return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_2_control_height);
        else
            return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_control_height); 
    }

    public static int getControlWidth(Context context)
    {
        if (isSmartWatch2)
        	return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_2_control_width);
        else
            return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_control_width);
    }

    /**
     * Posts onto mainHandler so that the message reaches clients after delay milliseconds, always
     * through sendToClients.
     */
    private void postMessageDelayed(int msgId, String param1, int param2, int param3, long delay)
    {
        DelayedMessage msg = new DelayedMessage(this, msgId, param1, 0, 0);
        mainHandler.postDelayed(msg, delay);  
    }
    
    /**
     * FLAG_ACTIVITY_NEW_TASK is required because context may not be an Activity. The extras pass
     * the path and the watch model to NewActivity.
     */
    public static void launchSmartWatchActivity(Context context, String path)
    {
        Log.d(TAG, "Starting SmartWatch activity...");
        Intent i = new Intent(context, NewActivity.class);
        i.setAction(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(NewActivity.EXTRA_PATH, path);   
        i.putExtra(NewActivity.EXTRA_DEVICE, isSmartWatch2 ? "SmartWatch2" : "SmartWatch");
        context.startActivity(i);
    }
    
    /**
     * Depends on instance having been set by a constructor, and always asks sendHello to force the
     * start.
     */
    public static void startApp(String path, boolean forceStart)
    {
        Log.d(TAG, "SW StartApp path = " + path);
        instance.sendHello(path, true);
    }
    
    final void sendToCallback(int msgId, String param1, int param2, int param3)
    {
        if (callback != null)
            callback.onMessage(msgId, param1, param2, param3);
    }
    
    /**
     * Both time checks must pass: at least 3 s since any broadcast from the script side and since
     * the last hello. Otherwise the call is dropped, not deferred. helloAcked is cleared before
     * broadcasting, so a reply that arrives within 300 ms sets it again and the HelloTask skips
     * the launch.
     */
    private void sendHello(String path, boolean forceStart)
    {
        if (System.currentTimeMillis() - lastBroadcastTime >= 3000 && 
        	System.currentTimeMillis() - lastHelloTime >= 3000)
        {
            lastHelloTime = System.currentTimeMillis();
            
            Log.d(TAG, "Checking for app: " + path);
            HelloTask task = new HelloTask(this, forceStart, path);
            
            helloAcked = false;
        	Log.d(TAG, "Broadcasting msg: " + "Hello");
        	Intent broadcast = new Intent(appName + "_SWS");
            broadcast.putExtra("Type", "Hello");
            broadcast.putExtra("Param1", "");
            broadcast.putExtra("Param2", 0);
            broadcast.putExtra("Param3", 0);
            context.sendBroadcast(broadcast);
        	
            // We give the client 300ms to respond
            helloTimer.schedule(task, 300);
        }
    }
    
    public SmartWatchService(String hostAppPackageName, Context context, Handler handler)
    {
    	super(context, hostAppPackageName);
        new LightSensorListener(this);
        magnetListener = new MagnetometerListener(this);
        instance = this;
        this.handler = handler;
        this.context = context;
        this.hostAppPackage = hostAppPackageName;
                    
        Log.d(TAG, "Creating SmartWatch service");
        if (handler == null)
        	throw new IllegalArgumentException("handler == null");
        
        // Model detection must come before the size lookups below, which read isSmartWatch2.
        isSmartWatch2 = SmartWatchDetector.detect(context, hostAppPackageName);
        if (isSmartWatch2)
        	Log.d(TAG, "SmartWatch 2 detected!");
        
        viewWidth = getControlWidth(context);
        viewHeight = getControlHeight(context);
        
        Log.d(TAG, "hostAppPackageName = " + hostAppPackageName);
        // appName must be set before onStart, onResume or sendHello build action names or tags
        // from it.
        appName = AppSettings.getAppName(context);
        Log.d(TAG, "App name = " + appName);
    }

    private boolean hasClients()
    {
        Log.d(TAG, "Client count = " + clients.size());
        return clients.size() > 0;        
    }
           
    /**
     * Attaches the listener and starts the sensor. A SensorException is only logged, which leaves
     * that sensor silent.
     */
    private void registerSensor(SensorController sensor, SensorListener listener)
    {
        try
        {
            Log.d(TAG, "Registering sensor listener");
            if (listener == null)
                throw new IllegalArgumentException("listener == null");
            sensor.listener = listener;
            sensor.delay = 1;
            sensor.mode = 0;
            sensor.start();
        }catch (SensorException e)
        {
            Log.d(TAG, "Error: Failed to register sensor listeners");
        }
    }
    
    /**
     * Stops and forgets all sensors; stopSensors does the same work when message 31 arrives.
     */
    private void releaseSensors()
    {
        if (accelSensor != null)
            accelSensor.stop();
        if (magnetSensor != null)
            magnetSensor.stop();
        accelSensor = null;
        magnetSensor = null;
        lightSensor = null;
    }

    public final void stopSensors()
    {
    	if (accelSensor != null)
            accelSensor.stop();
    	if (magnetSensor != null)
            magnetSensor.stop();
    	accelSensor = null;
        magnetSensor = null;
        lightSensor = null;
    }

    @Override
    public final void onMenuItemSelected(int id)
    {
        Log.d(TAG, "onMenuItemSelected() - menu item " + id);
    }

    @Override
    public final void onKey(int action, int keyCode)
    {
        Log.d(TAG, "onKey()");                
                    
        // Action 1 with key code 8 sends message 27, and with key code 7 sends message 26; every
        // other key is only logged.
        if (action == 1 && keyCode == 8)
        {
            Log.d(TAG, "Showing menu");
            if (useCallback)
                sendToCallback(27, "", 0, 0); 
            else
                sendToClients(27, "", 0, 0);  
        }
        else if (action == 1 && keyCode == 7)
        {
            Log.d(TAG, "onKey() - back button intercepted.");
            if (useCallback)
                sendToCallback(26, "", 0, 0);
            else
            	sendToClients(26, "", 0, 0);
        }
    }

    public final void forwardEvent(int onDuration, int offDuration, int repeats)
    {
        vibrate(onDuration, offDuration, repeats);        
    }
    
    /**
     * Walks the list backwards so that removing a client whose send threw RemoteException does not
     * skip the next one. The params travel in the Bundle under p1, p2 and p3, while the Message's
     * own arg1 and arg2 stay 0.
     */
    public final void sendToClients(int msgId, String param1, int param2, int param3)
    {
        // Send the message to all clients
        int i = clients.size() - 1; 
        while (i >= 0)
        {
        	try {
            	Log.d(TAG, "Sending service message: " + msgId);
            	Messenger client = clients.get(i);
            	Message msg = Message.obtain(null, msgId, 0, 0);
            	Bundle data = new Bundle();
            	data.putString("p1", param1);
            	data.putInt("p2", param2);
            	data.putInt("p3", param3);
            	msg.setData(data);
            	client.send(msg);
        	} catch (RemoteException e) {
        		Log.d(TAG, "Removing dead client");
        		clients.remove(i);
        	}
            i--;
        }    	
    }
    
    /**
     * Method for sending an image to the SmartWatch
     * 
     * @param bitmap The <code>Bitmap</code> containing the image to be displayed
     * @param left The left coordinate where the image should be drawn.
     * @param top The top coordinate where the image should be drawn.
     */
    public final void sendBitmap(Bitmap bitmap, int left, int top)
    {
        displayBitmap(bitmap, left, top);
    }
    

    public final void handleMessage(Message msg)
    {
        Bundle extras = msg.getData();
    	switch (msg.what)
    	{
    	case 1:
    		Log.d(TAG, "Registering client");
    		// Registering switches outgoing traffic to clients and marks the hello as answered.
    		// The delayed messages 24 and 21 repeat the ids that onStart and onResume send,
    		// reaching the new client 100 and 200 ms later.
    		clients.add(msg.replyTo);
    		clientName = extras.getString("name").toLowerCase();
    		Log.d(TAG, "  Client name = " + clientName);
    		helloAcked = true;  
    		postMessageDelayed(24, "", 0, 0, 100);
    		postMessageDelayed(21, "", 0, 0, 200);
    		useCallback = false;
    		break;
    		
    	case 2:
    		Log.d(TAG, "Un-registering client");
        	// Messenger equality decides which entry is removed. Unregistering does not switch
        	// useCallback back.
        	clients.remove(msg.replyTo);
        	break;
        	
    	case 3:
    		// The image bytes are passed unchanged in a display intent through sendIntent.
    		byte[] rawBytes = extras.getByteArray("Img");
            Intent i = new Intent("com.sonyericsson.extras.aef.control.DISPLAY_DATA");
            i.putExtra("data", rawBytes);
            sendIntent(i);
    		break;
    		
    	case 4:
    		forwardEvent(extras.getInt("onDuration"), extras.getInt("offDuration"), extras.getInt("repeats"));
    		break;
    		
    	case 5:
    		setScreenState(extras.getString("state").toLowerCase());
    		break;
     		
    	case 6:
    		showMessage(extras.getString("Msg"));
    		break;
    		
    	case 7:
    		clearDisplay();
    		break;
    		      
    	case 30:
            {
            	Log.d(TAG, "Got 'startsensor' message");
            	String type = extras.getString("type");
            	// callbackName must be set here, because both listeners skip sending while it is
            	// null.
            	callbackName = extras.getString("callback");
            	startSensor(type);
            }
            break;
            
    	case 31:
            {
            	Log.d(TAG, "Got 'stopsensor' message");
            	stopSensors();
            }
            break;
            
    	default:
    		break;
    	}
    }

    public final void setCallback(ServiceCallback serviceCallback)
    {
    	callback = serviceCallback;
    }
    
    @Override
    public final void onInput(TouchEvent evt)
    {
        if (evt.action == 0)
        {
        	if (useCallback)
        		sendToCallback(23, "Down", evt.x, evt.y);        	 
        	else
        		sendToClients(23,  "Down", evt.x, evt.y);
        }
        else if (evt.action == 2)
        {
        	if (useCallback)
        		sendToCallback(23, "Up", evt.x, evt.y); 
        	else
        		sendToClients(23,  "Up", evt.x, evt.y);
        	
        	// Resend a 'Hello' on an "Up" event when there are no clients
        	if (!useCallback && !hasClients())
        		sendHello(clientName, true);   
        }    	
    }
    
    /**
     * Starts the orientation or accelerometer sensor.
     */
    public final void startSensor(String type)
    {
    	// Matching is by substring on the lower-cased type, so "orientation" wins when both words
    	// appear, and any other type leaves the sensors as they are. Sensors are started only when
    	// isSmartWatch2 is true; otherwise they are only created.
    	String t = type.toLowerCase();
    	SensorFactory sf = new SensorFactory(context, hostAppPackage);
        if (t.indexOf("orientation") >= 0)
        {
			sensorMode = "ori";

        	// Load compass calibration from preferences
    		Log.d(TAG, "Loading compass calibration");    		
	    	// Stored bounds are read with the current fields as defaults, so a missing key keeps
	    	// the value already in memory.
	    	magnetMaxX = AppSettings.getFloat(context, "MagnetMaxX", magnetMaxX, calibrationPrefsName);
	    	magnetMinX = AppSettings.getFloat(context, "MagnetMinX", magnetMinX, calibrationPrefsName);
	    	magnetMaxY = AppSettings.getFloat(context, "MagnetMaxY", magnetMaxY, calibrationPrefsName);
	    	magnetMinY = AppSettings.getFloat(context, "MagnetMinY", magnetMinY, calibrationPrefsName);
	    	magnetMaxZ = AppSettings.getFloat(context, "MagnetMaxZ", magnetMaxZ, calibrationPrefsName);
	    	magnetMinZ = AppSettings.getFloat(context, "MagnetMinZ", magnetMinZ, calibrationPrefsName);
        	
            int period = 5;
            // Both filters are rebuilt with period 5 on every start, which discards earlier filter
            // state.
            magnetometerFilter = new CompassCalibrator(this, period);
            accelerometerFilter = new CompassCalibrator(this, period);
            accelSensor = sf.createSensor("Accelerometer", null);
            magnetSensor = sf.createSensor("Magnetometer", null);
            
            if (isSmartWatch2)
            {
            	registerSensor(accelSensor, accelListener);
            	registerSensor(magnetSensor, magnetListener);
            }
            
        } else if (t.indexOf("accelerometer") >= 0)
        {
        	sensorMode = "acc";
            accelSensor = sf.createSensor("Accelerometer", null);
            
            if (isSmartWatch2)
            	registerSensor(accelSensor, accelListener);            
        }
    }
    
    /**
     * Sets the calibrating flag; saves the calibration when it ends and resets it when it starts.
     */
    public final void setCalibrating(boolean value)
    {
    	// Ending calibration saves the bounds gathered by MagnetometerListener. Starting it resets
    	// them to 0, which that listener treats as unset, so the first reading seeds each bound.
    	calibrating = value;
    	
    	if (!calibrating)
    	{
    		Log.d(TAG, "Saving compass calibration");
    		AppSettings.putFloat(context, "MagnetMaxX", magnetMaxX, calibrationPrefsName);
	    	AppSettings.putFloat(context, "MagnetMinX", magnetMinX, calibrationPrefsName);
	    	AppSettings.putFloat(context, "MagnetMaxY", magnetMaxY, calibrationPrefsName);
	    	AppSettings.putFloat(context, "MagnetMinY", magnetMinY, calibrationPrefsName);
	    	AppSettings.putFloat(context, "MagnetMaxZ", magnetMaxZ, calibrationPrefsName);
	    	AppSettings.putFloat(context, "MagnetMinZ", magnetMinZ, calibrationPrefsName);	    			
    	} else
    	{
    		Log.d(TAG, "Calibrating...");
    		magnetMaxX = 0;
    		magnetMinX = 0;
    		magnetMaxY = 0;
    		magnetMinY = 0;
    		magnetMaxZ = 0;
    		magnetMinZ = 0;
    	}
    }

    @Override
    public final void onDirection(int directionType)
    {
    	String dir = "";
    	// Codes map as 1 Down, 0 Up, 3 Right and 2 Left; any other code sends an empty string.
    	if (directionType == 1)
    		dir = "Down";
    	else if (directionType == 0)
    		dir = "Up";
    	else if (directionType == 3)
    		dir = "Right";
    	else if (directionType == 2)
    		dir = "Left";
    		
    	
    	if (useCallback)
    		sendToCallback(20, dir, 0, 0);
    	else
        	sendToClients(20, dir, 0, 0);
    }
    
    public final void showMessage(String msg)
    {
        // Renders the message layout offscreen: it inflates into a root sized to the control,
        // measures, lays out, then draws onto an RGB_565 bitmap for displayBitmap.
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, bitmapConfig);
        bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        LinearLayout root = new LinearLayout(context);
        ViewGroup.LayoutParams rootLayoutParams = new ViewGroup.LayoutParams(viewWidth, viewHeight);
        root.setLayoutParams(rootLayoutParams);
        LinearLayout control = (LinearLayout) LinearLayout.inflate(context, isSmartWatch2 ? R.layout.smartwatch2_message: R.layout.smartwatch_message, root);
        
        // Initialize the control
        TextView textView = control.findViewById(R.id.sample_control_text);
        textView.setText(msg);

        // Render the View
        control.measure(viewWidth, viewHeight);
        control.layout(0, 0, control.getMeasuredWidth(), control.getMeasuredHeight());
        Canvas canvas = new Canvas(bitmap);
        control.draw(canvas);
        
        displayBitmap(bitmap);
    }    
    
 
    /**
     * Checks if the compass is calibrated.
     * 
     */
    public final boolean isCalibrated()
    {
    	// A stored MagnetMaxX other than 0 counts as calibrated. When nothing is stored, the
    	// in-memory value is used as the fallback.
    	return AppSettings.getFloat(context, "MagnetMaxX", magnetMaxX, calibrationPrefsName) != 0;
    }
    
    @Override
    public final void onDestroy()
    {
        Log.d(TAG, "SmartWatch service onDestroy");
        releaseSensors();
        running = false;
        handler = null;
    }

    
    /*
     * Parameters are in the form "menuText:...,menuText:..."; only the text before each ':' is used.
     */
    public final void setMenus(String menuParams)
    {
        // For example, "Open:1, Close:2" yields two bundles with ids 0 and 1 and texts Open and
        // Close. Each call replaces the array rather than adding to it.
        Log.d(TAG, "Setting menus " + menuParams);
        String[] items = menuParams.split(",");
        menuItems = new Bundle[items.length];
        for(int i = 0; i < items.length; i++)
        {
        	String menuText = items[i].split(":")[0].trim();
            menuItems[i] = new Bundle();
            menuItems[i].putInt("menuItemId", i);
            menuItems[i].putString("menuItemText", menuText);
        }        
    }

    @Override
    public final void onStart()
    {
        Log.d(TAG, "SmartWatch service onStart");
                	
        // Reset on every start, so messages go to callback until a client registers again.
        useCallback = true;
        IntentFilter i = new IntentFilter(appName + "_SWA");
        context.registerReceiver(receiver, i);
        if (useCallback)
        	sendToCallback(24, "", 0, 0);
        else
        	sendToClients(24, "", 0, 0);
        
        // Create the script engine
        scriptEngine = new ScriptEng(context, "");
        String scriptName = AppSettings.getScriptName(context);
        Log.d(TAG, "App name = " + scriptName);
        // Load the built-in watch script, else the user's script
        if (scriptName.equals(BUILT_IN_SCRIPT))
        {
            scriptEngine.load("/assets/sw.js");
            scriptEngine.autoStart = false;
        } else
        {
            // User scripts are loaded from /assets/user/ with spaces replaced by underscores; for
            // example, My Watch becomes My_Watch.js.
            scriptEngine.load("/assets/user/" + scriptName.replace(" ", "_") + ".js");
            scriptEngine.autoStart = false;
        }
    }
    
    /*
     * Set the screen state.
     */
    public final void setScreenState(String state)
    {
    	state = state.toLowerCase();
    	// "on" gives mode 2, "dim" 1, "off" 0, and any other text 3.
    	int mode = state.equals("on") ? 2 : (state.equals("off") ? 0 : (state.equals("dim") ? 1: 3));
    	setScreenMode(mode);
 	    	
    }

    @Override
    public final void onStop()
    {
        Log.d(TAG, "SmartWatch service onStop");
        
        if (useCallback)
        	sendToCallback(25, "", 0, 0);
        else        
        	sendToClients(25, "", 0, 0);
        
        // Pairs with the registration in onStart; sensors are released here as well as in
        // onDestroy.
        context.unregisterReceiver(receiver);
        releaseSensors();
    }
    
    @Override
    public final void onResume()
    {
        Log.d(TAG, "SmartWatch service onResume");
                
        if (!isSmartWatch2)
        {
	        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	        // A partial wake lock is taken only when isSmartWatch2 is false and is released in
	        // onPause. Each resume creates a new lock object.
	        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, appName + "WakeLock");
	        if(wakeLock != null)
	            wakeLock.acquire();
	        else
	            Log.d(TAG, "Failed to get SmartWatch Wake Lock!");
        }
        
        if (useCallback)
        	sendToCallback(21, "", 0, 0);
        else
        	sendToClients(21, "", 0, 0);        
        
        // In client mode with no clients, a forced hello asks the script side to answer or be
        // launched.
        if (!useCallback && !hasClients())
        	sendHello(clientName, true);   
    }

    @Override
    public final void onPause()
    {
        Log.d(TAG, "SmartWatch onPause");
        
        if (useCallback)
        	sendToCallback(22, "", 0, 0);
        else        
        	sendToClients(22, "", 0, 0);
        
        if (!isSmartWatch2 && wakeLock != null)
            wakeLock.release();
    }

    public final void resetService()
    {
        clearDisplay();
    }    
}
