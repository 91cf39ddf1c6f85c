/*
 * Fills fields marked @InjectFragment with fragments found by id or tag, then points the found
 * fragment's @FragmentCallback interface fields back at the holder. hear climbs the type and its
 * superclasses and, for each annotated field whose type is a native or support fragment, registers
 * one of two injectors. When the declaring class is an activity or fragment of the same library as
 * the field's type, a FragmentMembersDelayedInjector only queues the request until
 * injectFragments(owner) is called; otherwise a FragmentMembersInjector looks the fragment up at
 * once during Guice member injection. The delayed queue is a static map keyed by owner and guarded
 * by the class lock.
 */
package roboguice.inject;

import android.app.Activity;
import android.util.Log;

import com.google.inject.MembersInjector;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.spi.TypeEncounter;

import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.WeakHashMap;

import roboguice.fragment.FragmentHelper;
import roboguice.fragment.FragmentUtil;
import roboguice.inject.annotation.InjectFragment;

/**
 * Records every fragment request that Guice detects and injects it upon request.
 */
@Singleton
public class InjectFragmentListener extends InjectListener {

    /**
     * Unlike the child-fragment listener, this runs for any encountered type; the declaring class
     * of each field decides how the field is handled.
     */
    public <I> void hear(TypeLiteral<I> injectableType, TypeEncounter<I> typeEncounter) {

        Class<?> injectableClass = injectableType.getRawType();

        while (shouldContinue(injectableClass)) {
            Log.d(this.getClass().getName(), injectableClass.getName());
            for (final Field field : injectableClass.getDeclaredFields()) {
                if (field.isAnnotationPresent(InjectFragment.class)) {
                    if (FragmentUtil.hasNative || FragmentUtil.hasSupport) {
                        // Injectors write to an instance, so static fields are rejected at
                        // encounter time.
                        if (Modifier.isStatic(field.getModifiers()))
                            throw new UnsupportedOperationException("Fragments may not be statically injected");
                        
                        // An annotated field whose type matches neither flag falls through every
                        // branch below and is left without an injector and without an error.
                        final boolean isNativeCall = FragmentUtil.hasNative && FragmentUtil.nativeFrag.fragmentType().isAssignableFrom(field.getType());
                        final boolean isSupportCall = FragmentUtil.hasSupport && FragmentUtil.supportFrag.fragmentType().isAssignableFrom(field.getType());

                        // The declaring class is tested, not the encountered type, so a field
                        // inherited from a base activity is judged by that base. isNativeActivity
                        // is forced false whenever isSupportActivity holds, so a class matching
                        // both is treated as a support activity only.
                        final boolean isSupportActivity = FragmentUtil.hasSupport
                                && FragmentUtil.supportActivity.isAssignableFrom(field.getDeclaringClass());
                        final boolean isNativeActivity = !isSupportActivity
                                && Activity.class.isAssignableFrom(field.getDeclaringClass());
                        final boolean isSupportFragment = FragmentUtil.hasSupport
                                && FragmentUtil.supportFrag.fragmentType().isAssignableFrom(field.getDeclaringClass());
                        final boolean isNativeFragment = FragmentUtil.hasNative
                                && FragmentUtil.nativeFrag.fragmentType().isAssignableFrom(field.getDeclaringClass());
                        if (isSupportActivity && isSupportCall || isNativeActivity && isNativeCall || isSupportFragment && isSupportCall
                                || isNativeFragment && isNativeCall) {
                            // The utilities follow the pair's library: native pairs use the
                            // native ones, support pairs the support ones.
                            typeEncounter.register(new FragmentMembersDelayedInjector<I>(field, field.getAnnotation(InjectFragment.class),
                                    typeEncounter, isNativeCall ? FragmentUtil.nativeFrag : FragmentUtil.supportFrag));
                        } else if (isNativeCall) {
                            // Example: a native fragment field declared in a support activity has
                            // isSupportActivity true, isNativeActivity false and isNativeCall
                            // true, so no pair matches and it gets this immediate injector with
                            // native utilities. The fragment must already be findable when Guice
                            // injects the holder.
                            typeEncounter.register(new FragmentMembersInjector<I>(field, field.getAnnotation(InjectFragment.class),
                                    typeEncounter, FragmentUtil.nativeFrag));
                        } else if (isSupportCall) {
                            typeEncounter.register(new FragmentMembersInjector<I>(field, field.getAnnotation(InjectFragment.class),
                                    typeEncounter, FragmentUtil.supportFrag));
                        }
                    } else {
                        throw new RuntimeException(new ClassNotFoundException("No fragment classes were available"));
                    }
                }
            }
            
            injectableClass = injectableClass.getSuperclass();
        }
    }

    /**
     * Pairs one annotated field with the library's operations and fragment manager provider;
     * injectMembers only queues it, and reallyInjectMemberFragments does the lookup when
     * injectFragments is called for the owner.
     */
    static class FragmentMembersDelayedInjector<T> implements MembersInjector<T> {
        /**
         * Maps each owner to the injectors queued for it, one entry per annotated field per
         * injection; weak keys let an owner's queue go once the owner is collected.
         */
        protected static WeakHashMap<Object, ArrayList<FragmentMembersDelayedInjector<?>>> fragmentMembersDelayedInjectors = new WeakHashMap<Object, ArrayList<FragmentMembersDelayedInjector<?>>>();
        protected Field field;
        protected Annotation annotation;
        /**
         * Resolved on each injectMembers call to find the activity to key non-fragment holders
         * under.
         */
        protected Provider<Activity> activityProvider;
        protected FragmentUtil.Operations fragUtils;
        /**
         * Provider for the library's fragment manager type, taken from the encounter; get() is
         * only called when the lookup runs.
         */
        protected Provider fragManager;
        /**
         * The instance queued under each owner, held weakly so that queuing does not keep it
         * alive. All access happens under the class lock.
         */
        protected WeakHashMap<Object, WeakReference<T>> instanceRefs = new WeakHashMap<Object, WeakReference<T>>();

        public FragmentMembersDelayedInjector(Field field, Annotation annotation, TypeEncounter<T> encounter,
                FragmentUtil.Operations<?, ?> utils) {
            this.field = field;
            this.annotation = annotation;
            activityProvider = encounter.getProvider(Activity.class);
            if (utils != null) {
                fragUtils = utils;
                fragManager = encounter.getProvider(utils.fragmentManagerType());
            }
        }

        /**
         * Guice calls this on the holder; nothing is looked up yet. A holder that is itself a
         * fragment of this injector's library is keyed by itself, anything else by the current
         * activity, so an activity and a view injected inside it share one queue. When fragUtils
         * is null every holder is keyed by the activity.
         */
        public void injectMembers(T t) {
            synchronized (FragmentMembersDelayedInjector.class) {
                final Activity currentActivity = activityProvider.get();

                // Fragments are keyed by themselves, everything else by the current activity
                final Object owner = (fragUtils != null && fragUtils.fragmentType().isInstance(t)) ? t : currentActivity;
                // Reached only when the holder is not such a fragment and the provider yields no
                // activity; the request is then dropped.
                if (owner == null)
                    return;
                ArrayList<FragmentMembersDelayedInjector<?>> l = fragmentMembersDelayedInjectors.get(owner);
                if (l == null) {
                    l = new ArrayList<FragmentMembersDelayedInjector<?>>();
                    fragmentMembersDelayedInjectors.put(owner, l);
                }
                l.add(this);
                // One slot per owner per injector: a second holder queued under the same owner
                // replaces the first here, while the list still gains another entry for this
                // injector.
                instanceRefs.put(owner, new WeakReference<T>(t));
            }
        }

        /**
         * Called from injectFragments, which only visits injectors found in this owner's list,
         * each of which stored a reference under that owner in injectMembers. If the holder has
         * been collected, nothing is written.
         */
        protected void reallyInjectMemberFragments(Object owner) {
            final T t = instanceRefs.get(owner).get();
            if (t == null)
                return;

            Object fragment = null;
            try {
                final InjectFragment annotation = (InjectFragment) this.annotation;

                final int id = annotation.value();
                // A non-negative value selects lookup by id; any negative value switches to the
                // annotation's tag. Example: value 5 looks up id 5, value -1 looks up by tag.
                if (id >= 0)
                    fragment = fragUtils.findFragmentById(fragManager.get(), id);
                else
                    fragment = fragUtils.findFragmentByTag(fragManager.get(), annotation.tag());

                if (fragment == null && NullableUtil.notNullable(field))
                    throw new NullPointerException(String.format("Can't inject null value into %s.%s when field is not @Nullable", field.getDeclaringClass(), field.getName()));

                // Lets private fields be written through reflection.
                field.setAccessible(true);
                field.set(t, fragment);
                // Only fields declared directly on the fragment's class are scanned, not its
                // superclasses. Example: a fragment field of interface type Listener marked
                // @FragmentCallback gets the holder when the holder implements Listener; if it
                // does not, the field is left unchanged.
                if (fragment != null) {
                    final Field[] fields = fragment.getClass().getDeclaredFields();
                    for (final Field fragmentField : fields) {
                        final Annotation cb = fragmentField.getAnnotation(FragmentHelper.FragmentCallback.class);
                        final Class<?> ft = fragmentField.getType();
                        if ((cb != null) && ft.isInterface()) {
                            fragmentField.setAccessible(true);
                            if (ft.isInstance(t)) {
                                fragmentField.set(fragment, t);
                            }
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (IllegalArgumentException e2) {
                throw new IllegalArgumentException(String.format("Can't assign %s value %s to %s field %s", fragment != null ? fragment.getClass() : "(null)", fragment, field.getType(), field.getName()), e2);
            }
        }

        /**
         * The owner calls this once its fragments can be found; queued injectors run in the order
         * they were added. The queue is not cleared, so a second call repeats every lookup. An
         * owner with nothing queued is a no-op.
         */
        public static void injectFragments(Object owner) {
            synchronized (FragmentMembersDelayedInjector.class) {
                final ArrayList<FragmentMembersDelayedInjector<?>> l = fragmentMembersDelayedInjectors.get(owner);
                if (l != null) {
                    for (final FragmentMembersDelayedInjector<?> i : l)
                        i.reallyInjectMemberFragments(owner);
                }
            }
        }
    }

    /**
     * Same lookup and callback wiring as the delayed injector, but done directly inside Guice's
     * member injection, with no queue and no owner.
     */
    static class FragmentMembersInjector<T> implements MembersInjector<T> {
        protected Field field;
        protected Annotation annotation;
        protected Provider<Activity> activityProvider;
        protected FragmentUtil.Operations fragUtils;
        protected Provider fragManager;

        public FragmentMembersInjector(Field field, Annotation annotation, TypeEncounter<T> encounter,
                FragmentUtil.Operations<?, ?> utils) {
            this.field = field;
            this.annotation = annotation;
            activityProvider = encounter.getProvider(Activity.class);
            if (utils != null) {
                fragUtils = utils;
                fragManager = encounter.getProvider(utils.fragmentManagerType());
            }
        }

        /**
         * The fragment manager provider is resolved during the holder's own injection, so the
         * fragment must already be registered with that manager at that moment.
         */
        public void injectMembers(T t) {

            Object fragment = null;
            try {
                final InjectFragment annotation = (InjectFragment) this.annotation;

                final int id = annotation.value();
                if (id >= 0)
                    fragment = fragUtils.findFragmentById(fragManager.get(), id);
                else
                    fragment = fragUtils.findFragmentByTag(fragManager.get(), annotation.tag());

                if (fragment == null && NullableUtil.notNullable(field))
                    throw new NullPointerException(String.format("Can't inject null value into %s.%s when field is not @Nullable", field.getDeclaringClass(), field.getName()));

                field.setAccessible(true);
                field.set(t, fragment);
                if (fragment != null) {
                    final Field[] fields = fragment.getClass().getDeclaredFields();
                    for (final Field fragmentField : fields) {
                        final Annotation cb = fragmentField.getAnnotation(FragmentHelper.FragmentCallback.class);
                        final Class<?> ft = fragmentField.getType();
                        if ((cb != null) && ft.isInterface()) {
                            fragmentField.setAccessible(true);
                            if (ft.isInstance(t)) {
                                fragmentField.set(fragment, t);
                            }
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (IllegalArgumentException e2) {
                throw new IllegalArgumentException(String.format("Can't assign %s value %s to %s field %s", fragment != null ? fragment.getClass() : "(null)", fragment, field.getType(), field.getName()), e2);
            }
        }
    }
}
