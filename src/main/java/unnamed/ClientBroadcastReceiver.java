/*
 * Receives broadcasts from the script side. Any arrival marks the hello as acknowledged and
 * records the time, and sendHello uses that time to hold off repeat hellos for 3 seconds. In
 * callback mode, the Type and Msg extras are forwarded as message 32, each wrapped in escaped
 * quotes by quoteArg.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class ClientBroadcastReceiver extends BroadcastReceiver
{
	private SmartWatchService service;
	
	ClientBroadcastReceiver(SmartWatchService smartWatchService)
    {
		service = smartWatchService;
    }

	
	@Override
    public final void onReceive(Context context, Intent intent)
    {
		service.helloAcked = true;
		service.lastBroadcastTime = System.currentTimeMillis();
		final String action = intent.getAction();
		String type = intent.getExtras().getString("Type");
		String msg = intent.getExtras().getString("Msg");
		Log.d(SmartWatchService.TAG, "BroadcastReceiver:  Action=" + action + " Type=" + type + " Msg="+ msg);
		if (service.useCallback && service.callback != null)
			service.callback.onMessage(32, "(\\\"" + quoteArg(type) + "\\\",\\\"" + quoteArg(msg) + "\\\")", 0,0);
    }

	// Arguments are placed inside a doubly escaped string, so escape them twice
	private static String quoteArg(String s)
	{
		// String.valueOf turns a null extra into the text "null" instead of failing in escapeJs.
		return escapeJs(escapeJs(String.valueOf(s)));
	}

	/**
	 * Escapes backslash, both quote kinds, CR, LF and the two Unicode line separators. For
	 * example, a"b becomes a\"b after one pass, and the second pass in quoteArg makes it a\\\"b.
	 */
	private static String escapeJs(String s)
	{
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\'': sb.append("\\'"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
