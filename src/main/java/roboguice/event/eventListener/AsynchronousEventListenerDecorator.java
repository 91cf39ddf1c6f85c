/*
 * Wraps a listener so that each event starts a new thread that calls it; onEvent returns without
 * waiting.
 */
package roboguice.event.eventListener;

import roboguice.event.EventListener;

/**
 * Runs the listener on a thread of its own, off the thread that fired the event.
 */
public class AsynchronousEventListenerDecorator<T> implements EventListener<T> {

    protected EventListener<T> eventListener;

    public AsynchronousEventListenerDecorator(EventListener<T> eventListener) {
        this.eventListener = eventListener;
    }

    public void onEvent(final T event) {
        new Thread(new Runnable() {
            public void run() {
                // Each event gets its own thread, so two events may reach the listener in either
                // order.
                eventListener.onEvent(event);
            }
        }).start();
    }
}
