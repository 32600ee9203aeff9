/*
 * Posts an event string by wrapping it in a primary or secondary handler and launching that
 * handler through Tasks in default mode.
 */
package app.core;

public abstract class EventPoster {

    public static void postPrimary(EventHost callback, String events) {
        PrimaryEventHandler handler = new PrimaryEventHandler(events);
        Tasks.launch(callback, handler, EventHandlerMode.DEFAULT);
    }

    /**
     * Same as postPrimary except that the string goes to a SecondaryEventHandler.
     */
    public static void postSecondary(EventHost callback, String events) {
        SecondaryEventHandler handler = new SecondaryEventHandler(events);
        Tasks.launch(callback, handler, EventHandlerMode.DEFAULT);
    }

}
