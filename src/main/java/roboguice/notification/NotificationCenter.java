package roboguice.notification;

import roboguice.event.EventManager;

/**
 * An EventManager shared by all the activities of an application.
 */
public class NotificationCenter extends EventManager {
}
