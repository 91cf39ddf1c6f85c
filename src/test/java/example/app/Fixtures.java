/*
 * Test fixtures: a host activity, a parent fragment with sibling and child fragment fields, a
 * child, a dialog and a list fragment, once over platform fragments and once over support
 * fragments. Hosts inject plain members, add the parent to the content view plus a tagged child,
 * and run the transactions at once. Only then do they ask for view members, so @InjectFragment
 * fields can find the fragments. Every fragment with a received list registers through listen in
 * onCreate. Tests fire through fireBoth to check that both the activity's EventManager and the
 * application's NotificationCenter reach it.
 */
package example.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.event.EventListener;
import roboguice.event.EventManager;
import roboguice.fragment.FragmentHelper.FragmentCallback;
import roboguice.fragment.RoboSupportedDialogFragment;
import roboguice.fragment.RoboSupportedFragment;
import roboguice.fragment.RoboSupportedListFragment;
import roboguice.fragment.provided.RoboDialogFragment;
import roboguice.fragment.provided.RoboFragment;
import roboguice.fragment.provided.RoboListFragment;
import roboguice.inject.annotation.ContentView;
import roboguice.inject.annotation.InjectChildFragment;
import roboguice.inject.annotation.InjectFragment;
import roboguice.notification.NotificationCenter;

/**
 * An app's activities and fragments, once for each fragment library.
 */
public class Fixtures {

    public interface Callback {
    }

    /** Records the Strings fired on the event manager and the Integers on the notification center. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void listen(Object observer, EventManager eventManager, EventManager notificationCenter, final List<Object> received) {
        // One raw listener serves both event types, so received holds both managers' events in
        // firing order.
        EventListener listener = new EventListener<Object>() {
            public void onEvent(Object event) {
                received.add(event);
            }
        };
        // Strings only from the event manager, Integers only from the notification center; each
        // filter keeps the other's events out.
        eventManager.registerObserver(observer, String.class, listener);
        notificationCenter.registerObserver(observer, Integer.class, listener);
    }

    static void fireBoth(Activity activity) {
        // Always "event" then 7, so a fragment reached by both managers ends with ["event", 7].
        RoboGuice.getInjector(activity).getInstance(EventManager.class).fire("event");
        RoboGuice.getInjector(activity).getInstance(NotificationCenter.class).fire(7);
    }

    public static class NativeHost extends Activity implements Callback {
        /**
         * byId is found by container id and byTag by tag, both filled by injectViewMembers below.
         */
        @InjectFragment(android.R.id.content) NativeParent byId;
        @InjectFragment(tag = "byTag") NativeChild byTag;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Plain @Inject members first; the fragment fields have to wait until the fragments
            // exist.
            RoboGuice.getInjector(this).injectMembersWithoutViews(this);
            if (savedInstanceState == null) {
                // The parent goes into the content container; the child has no container and is
                // added only by tag.
                getFragmentManager().beginTransaction().add(android.R.id.content, new NativeParent()).add(new NativeChild(), "byTag").commit();
                // Runs the commit now; otherwise the fragments would not yet be in the manager
                // when injectViewMembers looks them up.
                getFragmentManager().executePendingTransactions();
            }
            // On recreation the restored fragments are looked up the same way.
            RoboGuice.getInjector(this).injectViewMembers(this, savedInstanceState);
        }
    }

    @ContentView(R.layout.fragment_view)
    public static class NativeParent extends RoboFragment implements Callback {
        /**
         * Resolves through ActivityModule's weak-reference provider to the host activity.
         */
        @Inject Activity injected;
        @FragmentCallback Callback callback;
        /**
         * Finds the host-level "byTag" fragment through the activity's manager, not a child of
         * this fragment.
         */
        @InjectFragment(tag = "byTag") NativeChild sibling;
        /**
         * Two children share one container and are told apart only by tag.
         */
        @InjectChildFragment(container = R.id.child_container, tag = "child") NativeChild child;
        @InjectChildFragment(container = R.id.child_container, tag = "second") NativeChild second;
        final List<Object> received = new ArrayList<Object>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Runs after super.onCreate, which the test relies on to leave eventManager and
            // notificationCenter set.
            listen(this, eventManager, notificationCenter, received);
        }
    }

    public static class NativeChild extends RoboFragment {
        /**
         * The parent implements Callback, so FragmentBasesTest expects the parent here rather than
         * the activity.
         */
        @FragmentCallback Callback callback;
    }

    @ContentView(R.layout.fragment_view)
    public static class NativeDialog extends RoboDialogFragment {
        @Inject Activity injected;
        @FragmentCallback Callback callback;
        final List<Object> received = new ArrayList<Object>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            listen(this, eventManager, notificationCenter, received);
        }
    }

    @ContentView(R.layout.fragment_list)
    public static class NativeList extends RoboListFragment {
        @Inject Activity injected;
        @FragmentCallback Callback callback;
        final List<Object> received = new ArrayList<Object>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            listen(this, eventManager, notificationCenter, received);
        }
    }

    /**
     * NativeHost over the support library. ActivityModule binds the support fragment manager only
     * for FragmentActivity hosts like this one.
     */
    public static class SupportHost extends FragmentActivity implements Callback {
        @InjectFragment(android.R.id.content) SupportParent byId;
        @InjectFragment(tag = "byTag") SupportChild byTag;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            RoboGuice.getInjector(this).injectMembersWithoutViews(this);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SupportParent()).add(new SupportChild(), "byTag").commit();
                // Same reason as in NativeHost: the fragments must be in the manager before the
                // view-member lookup.
                getSupportFragmentManager().executePendingTransactions();
            }
            RoboGuice.getInjector(this).injectViewMembers(this, savedInstanceState);
        }
    }

    @ContentView(R.layout.fragment_view)
    public static class SupportParent extends RoboSupportedFragment implements Callback {
        @Inject Activity injected;
        @FragmentCallback Callback callback;
        /**
         * Looked up by tag in the activity's support manager, where SupportHost added the "byTag"
         * child.
         */
        @InjectFragment(tag = "byTag") SupportChild sibling;
        @InjectChildFragment(container = R.id.child_container, tag = "child") SupportChild child;
        @InjectChildFragment(container = R.id.child_container, tag = "second") SupportChild second;
        final List<Object> received = new ArrayList<Object>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            listen(this, eventManager, notificationCenter, received);
        }
    }

    public static class SupportChild extends RoboSupportedFragment {
        @FragmentCallback Callback callback;
    }

    @ContentView(R.layout.fragment_view)
    public static class SupportDialog extends RoboSupportedDialogFragment {
        @Inject Activity injected;
        @FragmentCallback Callback callback;
        final List<Object> received = new ArrayList<Object>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            listen(this, eventManager, notificationCenter, received);
        }
    }

    /**
     * The support counterpart of NativeList; FragmentBasesTest checks that android.R.id.list
     * appears in its view.
     */
    @ContentView(R.layout.fragment_list)
    public static class SupportList extends RoboSupportedListFragment {
        @Inject Activity injected;
        @FragmentCallback Callback callback;
        final List<Object> received = new ArrayList<Object>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            listen(this, eventManager, notificationCenter, received);
        }
    }
}
