/*
 * Wraps a listener so that each event is posted to the given Handler as a Runnable and delivered
 * later on that handler's looper thread.
 */
package roboguice.event.eventListener;

import android.os.Handler;

import roboguice.event.EventListener;

/**
 * Runs the listener through the handler, on the handler's looper.
 */
public class UIThreadEventListenerDecorator<T> implements EventListener<T> {

    protected EventListener<T> eventListener;
    protected Handler handler;

    public UIThreadEventListenerDecorator(EventListener<T> eventListener, Handler handler) {
        this.eventListener = eventListener;
        this.handler = handler;
    }

    /**
     * Returns before the listener runs; in EventsTest nothing is recorded until the main looper is
     * idled.
     */
    public void onEvent(final T event) {
        handler.post(new Runnable() {
            public void run() {
                eventListener.onEvent(event);
            }
        });
    }
}
