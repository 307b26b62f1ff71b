/*
 * Immutable touch taken from the host's TOUCH_EVENT intent: an action code and display
 * coordinates.
 */
package unnamed;

/** A touch on the watch's display: action 0 down, 2 up. */
final class TouchEvent
{
    final int action;
    final int x;
    final int y;

    TouchEvent(int action, int x, int y)
    {
        this.action = action;
        this.x = x;
        this.y = y;
    }
}
