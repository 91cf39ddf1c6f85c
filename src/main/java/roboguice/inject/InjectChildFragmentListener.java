/*
 * Fills fields marked @InjectChildFragment in fragment classes with child fragments, in two
 * stages. hear runs only for types assignable to the native or support fragment type, climbs the
 * class and its superclasses, checks each annotated field and registers one
 * ChildFragmentMembersDelayedInjector per field. When Guice injects an instance, each injector
 * only queues itself in a static map keyed by that instance. The real work waits for
 * injectChildFragments(parent, bundle), which runs every queued injector for that parent; calling
 * it before member injection finds an empty queue and does nothing.
 */
package roboguice.inject;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.inject.MembersInjector;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.spi.TypeEncounter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.WeakHashMap;

import roboguice.fragment.FragmentUtil;
import roboguice.inject.annotation.InjectChildFragment;

/**
 * Records every child fragment request that Guice detects and injects it upon request.
 */
@Singleton
public class InjectChildFragmentListener extends InjectListener {

    /**
     * Guice calls this for each type it encounters; a type that is not a fragment of either
     * library gets no injector at all. The loop climbs superclasses so annotated fields declared
     * in a base fragment are found too, and stops where shouldContinue returns false.
     */
    public <I> void hear(TypeLiteral<I> injectableType, TypeEncounter<I> typeEncounter) {

        Class<?> injectableClass = injectableType.getRawType();
         // Each library check is guarded by its flag, so fragmentType() is only reached when that
         // library's flag is true.
         final boolean isSupportFrag = FragmentUtil.hasSupport && FragmentUtil.supportFrag.fragmentType().isAssignableFrom(injectableClass);
         final boolean isNativeFrag = FragmentUtil.hasNative && FragmentUtil.nativeFrag.fragmentType().isAssignableFrom(injectableClass);
         if (isNativeFrag || isSupportFrag){
            while (shouldContinue(injectableClass)) {
                Log.d(this.getClass().getName(), injectableClass.getName());
                // getDeclaredFields returns only the fields declared at this level, private ones
                // included, so each level of the hierarchy is scanned on its own pass.
                for (final Field field : injectableClass.getDeclaredFields()) {
                    if (field.isAnnotationPresent(InjectChildFragment.class)) {
                        if (FragmentUtil.hasNative || FragmentUtil.hasSupport) {
                            // The injector writes the field on a parent instance, so a static
                            // field has no instance to write to and is rejected while the type is
                            // being encountered.
                            if (Modifier.isStatic(field.getModifiers()))
                                throw new UnsupportedOperationException("Fragments may not be statically injected");
                            
                            // The field's declared type, not the parent, decides these flags; a
                            // field typed as neither library's fragment throws below.
                            final boolean isNativeChildFrag = FragmentUtil.hasNative && FragmentUtil.nativeFrag.fragmentType().isAssignableFrom(field.getType());
                            final boolean isSupportChildFrag = FragmentUtil.hasSupport && FragmentUtil.supportFrag.fragmentType().isAssignableFrom(field.getType());
                            if (isNativeChildFrag || isSupportChildFrag) {
                                if (isNativeFrag || isSupportFrag){
                                    // A field type that matches both libraries, or a parent
                                    // holding a child of the other library, is rejected so that
                                    // parent and child always come from the same library.
                                    if ( (isNativeChildFrag && isSupportChildFrag) ||
                                         (isSupportFrag && isNativeChildFrag) || (isNativeFrag && isSupportChildFrag) ){
                                    // Example: a support parent with a field typed as a native
                                    // fragment has isSupportFrag and isNativeChildFrag both true,
                                    // so it lands here.
                                    throw new UnsupportedOperationException("field " + field.toString() + " class "+injectableClass.getName()+ " should be assigable from same fragment class"); 
                                    }
                                    else if (isNativeFrag && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        // Native parents get child injectors from SDK 17, where
                                        // child fragments came in. On older platforms the field is
                                        // left unregistered and no error is raised.
                                        typeEncounter.register(new ChildFragmentMembersDelayedInjector<I>(field, field.getAnnotation(InjectChildFragment.class), typeEncounter, FragmentUtil.nativeFrag));
                                    }
                                    else if (isSupportFrag) {
                                        // Parents of both libraries keep scanning, so every
                                        // annotated field gets its own injector.
                                        typeEncounter.register(new ChildFragmentMembersDelayedInjector<I>(field, field.getAnnotation(InjectChildFragment.class), typeEncounter, FragmentUtil.supportFrag));
                                    }
                                } 
                                else {
                                    throw new UnsupportedOperationException("class "+injectableClass.getName()+" should be assigable from fragment");
                                }
                            } else {
                                 throw new UnsupportedOperationException("field " + field.toString() +" should be assigable from fragment");
                             }
                         } else {
                           throw new RuntimeException(new ClassNotFoundException("No fragment classes were available"));
                         }
                    }
                }
                // getSuperclass yields null above the top class, which shouldContinue treats as
                // the end of the walk.
                injectableClass = injectableClass.getSuperclass();
            }
        }
    }

    /**
     * Holds one annotated field together with the parent library's operations; injectMembers only
     * queues it, and reallyInjectMemberChildFragments does the lookup or creation later.
     */
    static class ChildFragmentMembersDelayedInjector<T> implements MembersInjector<T> {
        /**
         * Keyed by parent instance with weak keys, so a parent's queue can be dropped once the
         * parent is collected; every access is made under the class lock.
         */
        protected static WeakHashMap<Object, ArrayList<ChildFragmentMembersDelayedInjector<?>>> childFragmentMembersDelayedInjectors = new WeakHashMap<Object, ArrayList<ChildFragmentMembersDelayedInjector<?>>>();
        protected Field field;
        protected InjectChildFragment annotation;
        protected FragmentUtil.Operations<Object,Object> parentFragUtils;

        public ChildFragmentMembersDelayedInjector(Field field, InjectChildFragment annotation, TypeEncounter<T> encounter, FragmentUtil.Operations<Object,Object> parentFragUtil) {
            this.field = field;
            this.annotation = annotation;
            parentFragUtils = parentFragUtil;
        }

        /**
         * Runs when Guice injects the parent; each annotated field adds one entry. Injecting the
         * same instance again appends the same injector again, so it would later run twice. A null
         * instance queues nothing.
         */
        public void injectMembers(T t) {
            synchronized (ChildFragmentMembersDelayedInjector.class) {
                if (t == null)
                    return;
                ArrayList<ChildFragmentMembersDelayedInjector<?>> l = childFragmentMembersDelayedInjectors.get(t);
                if (l == null) {
                    l = new ArrayList<ChildFragmentMembersDelayedInjector<?>>();
                    childFragmentMembersDelayedInjectors.put(t, l);
                }
                l.add(this);
            }
        }

        /**
         * Without saved state the child is created from the field's declared type and added under
         * the annotation's container id and tag; with saved state the child is looked up by the
         * same id and tag instead of being created again. A null parent does nothing.
         */
        protected void reallyInjectMemberChildFragments(Object parentFragment, Bundle savedInstanceState) {
            if (parentFragment == null)
                return;

            Object childFragment = null;
            try {
                int containerId = annotation.container();
                String tag = annotation.tag();
                if (tag == null) {
                    tag = field.toString();
                }
                if (savedInstanceState != null){
                    childFragment = parentFragUtils.findChildFragment(parentFragment,containerId,tag);
                }
                else {
                    // Class.newInstance needs a concrete type with an accessible no-argument
                    // constructor; an abstract type or a failing constructor ends in the
                    // InstantiationException or IllegalAccessException handlers below.
                    childFragment = field.getType().newInstance();
                    parentFragUtils.addChildFragment(parentFragment,childFragment,containerId,tag);
                }

                // A null child, such as a failed lookup on restore, is only accepted when
                // NullableUtil.notNullable returns false for the field.
                if (childFragment == null && NullableUtil.notNullable(field))
                    throw new NullPointerException(String.format("Can't inject null value into %s.%s when field is not @Nullable", field.getDeclaringClass(), field.getName()));

                // Needed so private fields can be written through reflection.
                field.setAccessible(true);
                field.set(parentFragment, childFragment);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (IllegalArgumentException e2) {
                throw new IllegalArgumentException(String.format("Can't assign %s value %s to %s field %s", parentFragment != null ? parentFragment.getClass() : "(null)", parentFragment, field.getType(), field.getName()), e2);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * The parent calls this when its children should be attached, passing its saved state
         * bundle (or null). Queued injectors run in the order they were added, and the queue is
         * not cleared, so a second call runs them all again. Holding the class lock makes
         * concurrent injectMembers calls wait until this finishes.
         */
        public static void injectChildFragments(Object object, Bundle bundle) {
            synchronized (ChildFragmentMembersDelayedInjector.class) 
            {
                ArrayList<ChildFragmentMembersDelayedInjector<?>> l = childFragmentMembersDelayedInjectors.get(object);
                if (l != null) {
                    for (final ChildFragmentMembersDelayedInjector<?> i : l) {
                        Log.e("injectChildFragments", object.toString());
                        i.reallyInjectMemberChildFragments(object, bundle);
                    }
                }
            }
        }
    }
}
