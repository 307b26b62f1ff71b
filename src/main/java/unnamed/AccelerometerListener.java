/*
 * Turns each accelerometer reading into a message for the script side. It stores a copy of the
 * axes on the shared service, flips the y axis, and clamps all three axes to ±9.78 in "ori" mode.
 * It then derives pitch and roll by scaling each tilt axis so that 10 maps to 90 degrees.
 * MagnetometerListener also reads the stored accelValues array, so an accelerometer event must
 * arrive before orientation output can start. Messages go out as id 28, either to the callback or
 * to bound clients, throttled by the service's lastSendTime and callbackInterval.
 */
package unnamed;

import android.util.Log;

import java.util.Locale;

final class AccelerometerListener implements SensorListener
{

    private SmartWatchService service;

    AccelerometerListener(SmartWatchService smartWatchService)
    {
        service = smartWatchService;
    }

    @Override
    public final void onSensorChanged(SensorEvent event)
    {
        Log.d(SmartWatchService.TAG, "Listener: Accelerometer Event");

        // The clone keeps the sign flip and clamping below from changing the event's own array.
        service.accelValues = event.values.clone();
        
        // Invert the y-axis
        service.accelValues[1] *= -1;
        
        // When doing orientation, cap the input at +-9.78
        if (service.sensorMode.equals("ori"))
        {
	        if (service.accelValues[0] > 9.78f)
	        	service.accelValues[0] = 9.78f;
	        if (service.accelValues[0] < -9.78f)
	        	service.accelValues[0] = -9.78f;
	        if (service.accelValues[1] > 9.78f)
	        	service.accelValues[1] = 9.78f;
	        if (service.accelValues[1] < -9.78f)
	        	service.accelValues[1] = -9.78f;
	        if (service.accelValues[2] > 9.78f)
	        	service.accelValues[2] = 9.78f;
	        if (service.accelValues[2] < -9.78f)
	        	service.accelValues[2] = -9.78f;
        }
        
        // Invert the x-axis
		String x = String.format(Locale.US, "%.1f", -1 * service.accelValues[0]);  
    	String y = String.format(Locale.US, "%.1f", service.accelValues[1]);
    	String z = String.format(Locale.US, "%.1f", service.accelValues[2]);
    	
    	Log.d(SmartWatchService.TAG, "Accel: x=" + x +  ", y=" + y + ", z=" + z);
    	
        // Calculate pitch and roll from accelerometer
        double roll = -1 * service.accelValues[0] / 10d * 90;
        // Example: a stored y of -4.9 (after inversion) gives pitch = 4.9 / 10 * 90 = 44.1. At the
        // 9.78 clamp the result reaches 88.02, not 90.
        double pitch = -1 * service.accelValues[1] / 10d * 90;

        Log.d(SmartWatchService.TAG, "Pitch=" + String.format("%.1f", pitch) + ", Roll=" + String.format("%.1f", roll));
        // Nothing is sent until message 30 has set a callback name. The elapsed time must be
        // strictly greater than callbackInterval, so with 0 at least one millisecond must pass
        // between sends.
        if(service.callbackName != null && System.currentTimeMillis() - service.lastSendTime > service.callbackInterval)
        {
            String msg;
            if (service.sensorMode.equals("ori"))
            {
            	msg = "{pitch:" + pitch + ",roll:" + roll + ",bearing:0}";
            	if (service.useCallback)
            		service.sendToCallback(28, service.callbackName + "(" + msg + ")", 0, 0);
            	else
            		service.sendToClients(28, service.callbackName + "(" + msg + ")", 0, 0);
            }
            else if (service.sensorMode.equals("acc"))
            {
            	msg = "{x:" + x + ",y:" + y + ",z:" + z + "}";
            	if (service.useCallback)
            		service.sendToCallback(28, service.callbackName + "(" + msg + ")", 0, 0);
            	else
            		service.sendToClients(28, service.callbackName + "(" + msg + ")", 0, 0);
            }
            // The timestamp is refreshed even when sensorMode matches neither branch, so
            // throttling applies either way.
            service.lastSendTime = System.currentTimeMillis();
        }    	
    }
}
