/*
 * Holds one message so that a Handler can deliver it to bound clients later. run() always uses
 * sendToClients, whatever useCallback is at that moment.
 */
package unnamed;

final class DelayedMessage implements Runnable
{
    private SmartWatchService service;
    private int messageId;
    private String payload;
    private int arg1;
    private int arg2;
    
    DelayedMessage(SmartWatchService smartWatchService, int msgId, String param1, int param2, int param3)
    {
    	service = smartWatchService;
        messageId = msgId;
        payload = param1;
        arg1 = param2;
        arg2 = param3;
    }

    @Override
    public final void run()
    {
    	service.sendToClients(messageId, payload, arg1, arg2);
    }
}
