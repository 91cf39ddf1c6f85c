/*
 * Callback that EventManager invokes for each fired event matching the registered class.
 */
package roboguice.event;

public interface EventListener<T> {

    void onEvent(T event);
}
