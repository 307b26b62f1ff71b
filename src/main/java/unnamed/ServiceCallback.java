/*
 * Receives watch events as a message id, one string parameter and two int parameters.
 */
package unnamed;

/** Takes the watch's events in callback mode; public, so that scripts implement it. */
public interface ServiceCallback
{
    void onMessage(int msgId, String param1, int param2, int param3);
}
