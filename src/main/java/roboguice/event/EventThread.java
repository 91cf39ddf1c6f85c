/*
 * Per EventsTest, CURRENT leaves the listener as is, UI defers to the main looper, and BACKGROUND
 * uses another thread.
 */
package roboguice.event;

/**
 * The thread an event listener runs on, as EventListenerThreadingDecorator applies it.
 */
public enum EventThread {
    UI,
    BACKGROUND,
    CURRENT
}
