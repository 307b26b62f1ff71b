/*
 * Computes a compass bearing from magnetometer readings and the accelerometer values stored on the
 * service, then sends pitch, roll and bearing as message 28. Each raw reading passes through
 * magnetometerFilter, and nothing further happens until that filter reports ready. While
 * calibrating, the per-axis minimum and maximum are widened. The reading is then normalised to
 * about -1..1 around the midpoint of that range and passed, together with accelValues, to
 * SensorManager.getRotationMatrix. Any exception, such as accelValues still being null before the
 * first accelerometer event, is logged and the event is dropped.
 */
package unnamed;

import android.hardware.SensorManager;
import android.util.Log;

import java.util.Locale;

final class MagnetometerListener implements SensorListener
{
    private SmartWatchService service;

    MagnetometerListener(SmartWatchService smartWatchService)
    {
        service = smartWatchService;
    }

    @Override
    public final void onSensorChanged(SensorEvent event)
    {
    	try {    	
	        Log.d(SmartWatchService.TAG, "Listener: Magnetometer sensor Event");
	
	        float[] values= event.values;
	         
	        Log.d(SmartWatchService.TAG, "Listener: xraw=" + String.format("%.1f", values[0]) + ", yraw=" + String.format("%.1f", values[1]) + ", zraw="
	                + String.format("%.1f", values[2]));
	        
	        // Everything below uses the array the filter returns, not the raw values.
	        float[] pos = service.magnetometerFilter.calibrate(values);
	        float x = pos[0];
	        float y = pos[1];
	        float z = pos[2];
	        
	        if(service.magnetometerFilter.ready)
	        {
	            if(service.calibrating)
	            {
	            	// Zero doubles as "not yet set", so the first reading after
	            	// setCalibrating(true) seeds both bounds of each axis.
	            	if (x > service.magnetMaxX || service.magnetMaxX == 0)
	            		service.magnetMaxX = x;
	            	if (x < service.magnetMinX || service.magnetMinX == 0)
	            		service.magnetMinX = x;
	            	
	            	if (y > service.magnetMaxY || service.magnetMaxY == 0)
	            		service.magnetMaxY = y;
	            	if (y < service.magnetMinY || service.magnetMinY == 0)
	            		service.magnetMinY = y;
	            	
	            	if (z > service.magnetMaxZ || service.magnetMaxZ == 0)
	            		service.magnetMaxZ = z;
	            	if (z < service.magnetMinZ || service.magnetMinZ == 0)
	            		service.magnetMinZ = z;
	            }
	
	        	// calculate the range
	        	float xrange = (service.magnetMaxX - service.magnetMinX) / 2;
	        	float yrange = (service.magnetMaxY - service.magnetMinY) / 2;
	        	float zrange = (service.magnetMaxZ - service.magnetMinZ) / 2;
	
	                       	
	        	Log.d(SmartWatchService.TAG, "Range: x=" + String.format("%.1f", xrange) + ", y=" + String.format("%.1f", yrange) + ", z=" + 
	        			String.format("%.1f", zrange));
	        	
	            // calculate middlepoint
	            float xmidpoint = (service.magnetMaxX + service.magnetMinX) / 2;
	            float ymidpoint = (service.magnetMaxY + service.magnetMinY) / 2;
	            float zmidpoint = (service.magnetMaxZ + service.magnetMinZ) / 2;
	            
	            Log.d(SmartWatchService.TAG, "Midpoints: xmid=" + String.format("%.1f", xmidpoint) + ", ymid=" + String.format("%.1f", ymidpoint) + ", zmid=" + 
	            		String.format("%.1f", zmidpoint));
	            service.magnetOffsets[0] = (x-xmidpoint) / xrange;
	            service.magnetOffsets[1] = (y-ymidpoint) / yrange;
	            service.magnetOffsets[2] = (z-zmidpoint) / zrange;
	
	            double aRoll = 0;
	            double aPitch = 0;
	
	            Log.d(SmartWatchService.TAG, "Offsets: x=" + String.format("%.2f", service.magnetOffsets[0]) + ", y=" + String.format("%.2f", service.magnetOffsets[1]) + ", z=" + 
	            		String.format("%.2f", service.magnetOffsets[2]));
	    	      	    	    
	        	float[] rotation = new float[9];
	        	float[] inclination = new float[9];
	        	// getRotationMatrix returns false when it cannot build a matrix from the two
	        	// vectors. In that case no message is sent for this event.
	        	if (SensorManager.getRotationMatrix(rotation, inclination, service.accelValues, service.magnetOffsets))
	        	{
		    	    float[] orientation = new float[3];           
		    	    
		            SensorManager.getOrientation(rotation, orientation);
		            float azim = (float)Math.toDegrees(orientation[0]);        	
		            // Wraps the azimuth into 0..360; for example, -90 degrees becomes 270.
		            azim = (azim + 360) % 360;
		           	        
		            Log.d(SmartWatchService.TAG, "Listener: x=" + String.format("%.1f", service.magnetOffsets[0]) + ", y=" + String.format("%.1f", service.magnetOffsets[1]) + ", z=" + 
		            		String.format("%.1f", service.magnetOffsets[2]) + ", azim=" + String.format("%.1f", azim));
		            
		            // Calculate pitch and roll from accelerometer 
		            aRoll = service.accelValues[0] / 10d * 90;
		            aPitch = service.accelValues[1] / 10d * 90;
		
		            Log.d(SmartWatchService.TAG, "Pitch=" + String.format("%.1f", aPitch) + ", Roll=" + String.format("%.1f", aRoll));
		            
		            if(service.callbackName != null && System.currentTimeMillis() - service.lastSendTime > service.callbackInterval)
	                {
		            	String msg = "{" + 
				    		"pitch:" + aPitch + "," +
				    		"roll:" + aRoll + "," +  
				    		"bearing:" + String.format(Locale.US, "%.1f", 360 - azim) +
				    		"}";
		        		if (service.useCallback)
		            		service.sendToCallback(28, service.callbackName + "(" + msg + ")", 0, 0);
		        		else
		            		service.sendToClients(28, service.callbackName + "(" + msg + ")", 0, 0);
	                    // This timestamp is shared with AccelerometerListener, so both sensor
	                    // sources draw on one throttle.
	                    service.lastSendTime = System.currentTimeMillis();
	                }
	        	}
        }
    	} catch (Exception ex)
    	{
    		Log.d(SmartWatchService.TAG, "Exception reading sensors");
    	}
    }
}
