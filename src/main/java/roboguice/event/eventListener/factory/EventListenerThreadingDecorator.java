/*
 * Wraps an event listener so it runs on the thread its EventThread value names: UI gets a
 * decorator bound to a Handler from the injected provider, BACKGROUND gets an asynchronous
 * decorator, and any other value returns the listener unwrapped.
 */
package roboguice.event.eventListener.factory;

import android.os.Handler;

import com.google.inject.Inject;
import com.google.inject.Provider;

import roboguice.event.EventListener;
import roboguice.event.EventThread;
import roboguice.event.eventListener.AsynchronousEventListenerDecorator;
import roboguice.event.eventListener.UIThreadEventListenerDecorator;

/**
 * Decorates a listener according it's threading
 */
public class EventListenerThreadingDecorator {

    /**
     * This stays null until injection, and get() is called once for each UI decoration.
     */
    @Inject protected Provider<Handler> handlerProvider;

    public EventListener decorate( EventThread threadType, EventListener eventListener ) {
        switch (threadType) {
            case UI:
                return new UIThreadEventListenerDecorator( eventListener, handlerProvider.get() );
            case BACKGROUND:
                return new AsynchronousEventListenerDecorator( eventListener );
            default:
                return eventListener;
        }
    }

}
