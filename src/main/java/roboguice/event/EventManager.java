/*
 * Keeps a list of observer, event class and listener registrations. On fire it walks them in
 * registration order and calls each listener whose class accepts the event. Copy-on-write storage
 * lets listeners register or unregister while a fire is in progress without disturbing the walk.
 */
package roboguice.event;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers fired events to the listeners registered for the event's class or a supertype of it.
 * One EventManager serves each activity.
 */
public class EventManager {

    /**
     * Each iteration runs over a snapshot, so an unregister during fire lets the current pass
     * finish over the old list.
     */
    protected final CopyOnWriteArrayList<Registration> registrations = new CopyOnWriteArrayList<Registration>();

    public <T> void registerObserver(Object observer, Class<T> eventClass, EventListener<T> listener) {
        registrations.add(new Registration(observer, eventClass, listener));
    }

    @SuppressWarnings("unchecked")
    public void fire(Object event) {
        // A matching listener runs on the firing thread. An Integer reaches listeners registered
        // for Integer, Number or Object, but not String. A null event matches nothing.
        for (Registration registration : registrations) {
            if (registration.eventClass.isInstance(event))
                registration.listener.onEvent(event);
        }
    }

    /**
     * Drops every listener that the observer registered.
     */
    public void unregisterObserver(Object observer) {
        // Compares by identity, so equals overrides play no part. Snapshot iteration lets remove
        // run inside the loop without ConcurrentModificationException.
        for (Registration registration : registrations) {
            if (registration.observer == observer)
                registrations.remove(registration);
        }
    }

    protected static class Registration {
        protected final Object observer;
        protected final Class<?> eventClass;
        @SuppressWarnings("rawtypes")
        protected final EventListener listener;

        protected Registration(Object observer, Class<?> eventClass, EventListener<?> listener) {
            this.observer = observer;
            this.eventClass = eventClass;
            this.listener = listener;
        }
    }
}
