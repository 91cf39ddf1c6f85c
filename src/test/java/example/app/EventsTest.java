/*
 * Robolectric tests of the event side: the three modes of the threading decorator, EventManager
 * scoped per activity and NotificationCenter per application, and a removed fragment no longer
 * receiving from either. Each test builds activities through Robolectric and gets everything from
 * RoboGuice.getInjector, so the library's own caches are exercised.
 */
package example.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import example.app.Fixtures.NativeHost;
import example.app.Fixtures.NativeParent;
import roboguice.RoboGuice;
import roboguice.event.EventListener;
import roboguice.event.EventManager;
import roboguice.event.EventThread;
import roboguice.event.eventListener.factory.EventListenerThreadingDecorator;
import roboguice.inject.RoboInjector;
import roboguice.notification.NotificationCenter;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Test
    @SuppressWarnings("unchecked")
    public void decoratorsChooseTheThread() throws Exception {
        // The decorator comes from the activity's injector, so Guice builds it with that
        // activity's bindings.
        EventListenerThreadingDecorator decorator = RoboGuice.getInjector(Robolectric.buildActivity(Activity.class).setup().get())
                .getInstance(EventListenerThreadingDecorator.class);
        // Synchronized because the background delivery appends from another thread.
        final List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());
        // Two deliveries are expected, UI then background; the await below waits for the second.
        final CountDownLatch delivered = new CountDownLatch(2);
        EventListener<Object> listener = new EventListener<Object>() {
            public void onEvent(Object event) {
                threads.add(Thread.currentThread());
                delivered.countDown();
            }
        };
        // CURRENT must return the very same listener, not a wrapper.
        assertSame(listener, decorator.decorate(EventThread.CURRENT, listener));

        decorator.decorate(EventThread.UI, listener).onEvent("ui");
        // The UI post waits in the main looper's queue until it is idled, so nothing has run yet.
        assertTrue(threads.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, exactly one delivery is recorded, on the main looper's thread.
        assertEquals(Arrays.asList(Looper.getMainLooper().getThread()), threads);

        decorator.decorate(EventThread.BACKGROUND, listener).onEvent("background");
        // Waits up to five seconds; threads.get(1) is the background delivery, since the UI one
        // came first.
        assertTrue(delivered.await(5, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), threads.get(1));
    }

    @Test
    public void destroyedFragmentLeavesBothManagers() {
        NativeHost activity = Robolectric.buildActivity(NativeHost.class).setup().get();
        NativeParent parent = activity.byId;
        List<Object> other = new ArrayList<Object>();
        // The test object is the observer for other, next to the parent fragment's own
        // registrations made in its onCreate.
        Fixtures.listen(this, eventManager(activity), notificationCenter(activity), other);
        activity.getFragmentManager().beginTransaction().remove(parent).commit();
        // Runs the removal now, so the fragment is torn down before anything is fired.
        activity.getFragmentManager().executePendingTransactions();

        Fixtures.fireBoth(activity);
        // Expects the fragment's registrations on both managers to be dropped when it was removed.
        assertTrue(parent.received.isEmpty());
        // "event" comes from the activity's EventManager and 7 from the NotificationCenter, in the
        // order fireBoth fires them.
        assertEquals(Arrays.<Object>asList("event", 7), other);
    }

    @Test
    public void eventManagerPerActivityNotificationCenterPerApplication() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        RoboInjector injector = RoboGuice.getInjector(first);
        // The same activity gets the cached injector, and a second activity gets its own.
        assertSame(injector, RoboGuice.getInjector(first));
        assertNotSame(injector, RoboGuice.getInjector(second));

        List<Object> firstReceived = new ArrayList<Object>();
        List<Object> secondReceived = new ArrayList<Object>();
        Fixtures.listen(first, eventManager(first), notificationCenter(first), firstReceived);
        Fixtures.listen(second, eventManager(second), notificationCenter(second), secondReceived);
        // Fires only through first's managers. second still gets 7, since NotificationCenter is
        // application-wide, but not "event", since its EventManager is separate.
        Fixtures.fireBoth(first);
        assertEquals(Arrays.<Object>asList("event", 7), firstReceived);
        assertEquals(Arrays.<Object>asList(7), secondReceived);
    }

    static EventManager eventManager(Activity activity) {
        return RoboGuice.getInjector(activity).getInstance(EventManager.class);
    }

    static NotificationCenter notificationCenter(Activity activity) {
        return RoboGuice.getInjector(activity).getInstance(NotificationCenter.class);
    }
}
