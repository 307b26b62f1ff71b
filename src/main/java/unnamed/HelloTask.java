/*
 * Runs 300 ms after a hello broadcast. It launches the requested app if no reply came, or if
 * forceStart is false and the registered client name differs from the path. The built-in script
 * path is loaded into the script engine; any other path starts the activity.
 */
package unnamed;

import java.util.TimerTask;

final class HelloTask extends TimerTask
{
    private SmartWatchService service;
    private boolean forceStart;
    private String appPath;

    HelloTask(SmartWatchService smartWatchService, boolean forceStart, String path)
    {
    	service = smartWatchService;
        this.forceStart = forceStart;
        appPath = path;
    }

    @Override
    public final void run()
    {
    	if (!service.helloAcked || 
    		(!forceStart && !appPath.equals(service.clientName)))
    	{
	    	if (appPath.equals("/assets/sw.js"))
	    		service.scriptEngine.load(appPath);
	    	else
	    		SmartWatchService.launchSmartWatchActivity(service.context, appPath);
    	}
	    	
    }
}
