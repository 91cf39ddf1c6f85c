/*
 * Keeps one Guice injector per Application and one RoboInjector per activity, caching each in a
 * map with weak keys so an entry can go once its application or activity is collected. getInjector
 * looks up the activity's injector. On a miss it builds a child of the application injector,
 * configured by ActivityModule. The per-activity bindings (the activity, its fragment managers, an
 * EventManager singleton) therefore sit over the application-wide fragment listeners and the
 * NotificationCenter singleton. getApplicationInjector is reached through getInjector, under the
 * class lock.
 */
package roboguice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.matcher.Matchers;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import roboguice.event.EventManager;
import roboguice.fragment.FragmentUtil;
import roboguice.inject.ContextScopedRoboInjector;
import roboguice.inject.InjectChildFragmentListener;
import roboguice.inject.InjectFragmentListener;
import roboguice.inject.RoboInjector;
import roboguice.notification.NotificationCenter;

/**
 * Hands out one injector per activity. The injectors of an application's activities are children
 * of one application injector, which holds the fragment type listeners and the NotificationCenter.
 */
public class RoboGuice {

    /**
     * Weak keys by application. Each value is the root injector whose singletons, such as
     * NotificationCenter, every activity of that application shares.
     */
    protected static final WeakHashMap<Application, Injector> applicationInjectors = new WeakHashMap<Application, Injector>();
    /**
     * Weak keys by activity. Each value wraps a child injector, so an EventManager singleton bound
     * in that child exists once per activity.
     */
    protected static final WeakHashMap<Context, RoboInjector> injectors = new WeakHashMap<Context, RoboInjector>();

    /**
     * Synchronized so that two threads asking for the same activity can't both miss and build two
     * injectors, which would give the activity two EventManagers.
     */
    public static synchronized RoboInjector getInjector(Context context) {
        RoboInjector injector = injectors.get(context);
        if (injector == null) {
            // Precondition: the context must be an Activity; any other Context fails here with
            // ClassCastException.
            final Activity activity = (Activity) context;
            // The child inherits the parent's bindings, so NotificationCenter resolves to the
            // application's single instance from any activity's injector.
            injector = new ContextScopedRoboInjector(getApplicationInjector(activity.getApplication())
                    .createChildInjector(new ActivityModule(activity)));
            injectors.put(context, injector);
        }
        return injector;
    }

    /**
     * Its caller here, getInjector, holds the class lock while this map is read and filled.
     */
    protected static Injector getApplicationInjector(Application application) {
        Injector injector = applicationInjectors.get(application);
        if (injector == null) {
            injector = Guice.createInjector(new AbstractModule() {
                protected void configure() {
                    // Matchers.any() offers every type this injector meets to both listeners.
                    bindListener(Matchers.any(), new InjectFragmentListener());
                    bindListener(Matchers.any(), new InjectChildFragmentListener());
                    // Singleton at the root gives one NotificationCenter per application;
                    // EventsTest relies on a second activity receiving the 7 fired through the
                    // first.
                    bind(NotificationCenter.class).in(Singleton.class);
                }
            });
            applicationInjectors.put(application, injector);
        }
        return injector;
    }

    /**
     * Binds the activity and its fragment managers through weak references, so that the injector
     * kept for an activity does not keep the activity alive.
     */
    protected static class ActivityModule extends AbstractModule {
        /**
         * Both providers read the activity through this reference on each get(), so after the
         * activity is collected get() yields null.
         */
        protected final WeakReference<Activity> activityRef;

        protected ActivityModule(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        protected void configure() {
            // One provider serves both the Activity and the Context keys, so both resolve to the
            // same activity.
            final Provider<Activity> activityProvider = new Provider<Activity>() {
                public Activity get() {
                    return activityRef.get();
                }
            };
            bind(Activity.class).toProvider(activityProvider);
            bind(Context.class).toProvider(activityProvider);
            // Looked up through the weak reference on each injection rather than captured when the
            // module is configured.
            bind(android.app.FragmentManager.class).toProvider(new Provider<android.app.FragmentManager>() {
                public android.app.FragmentManager get() {
                    return activityRef.get().getFragmentManager();
                }
            });
            // Added only when the support library loaded and this activity is a support
            // FragmentActivity. Example: a plain Activity gets only the platform manager, even
            // when the support library is on the class path.
            if (FragmentUtil.hasSupport && FragmentUtil.supportActivity.isInstance(activityRef.get())) {
                // fragmentManagerType() is read through the raw Operations type, so the raw cast
                // lets bind() take it. The key is the support FragmentManager class.
                bind((Class) FragmentUtil.supportFrag.fragmentManagerType()).toProvider(new Provider<Object>() {
                    public Object get() {
                        return ((android.support.v4.app.FragmentActivity) activityRef.get()).getSupportFragmentManager();
                    }
                });
            }
            // Scoped in the child, so each activity injector has its own EventManager, separate
            // from those of other activities.
            bind(EventManager.class).in(Singleton.class);
        }
    }
}
