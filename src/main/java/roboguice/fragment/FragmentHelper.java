/*
 * Gives the fragment base classes two reflective helpers: inflating the layout named by a
 * ContentView annotation on the fragment's class chain, and filling FragmentCallback interface
 * fields with the parent fragment or the hosting activity. The constructor picks the native or
 * support operations by the fragment's runtime type, and both methods then work through that
 * choice.
 */
package roboguice.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

import roboguice.inject.annotation.ContentView;

/**
 * Shared by native and support fragments. The fragment is held as Object, and the matching
 * FragmentUtil.Operations is chosen by its type.
 */
public class FragmentHelper {
    private Object fragment;
    private FragmentUtil.Operations<Object, Object> fUtil;

    public FragmentHelper(Object fragment) {
        this.fragment = fragment;
        if (FragmentUtil.hasNative && FragmentUtil.nativeFrag.fragmentType().isAssignableFrom(fragment.getClass()))
            fUtil = FragmentUtil.nativeFrag;
        // This check runs second, so support wins if both types match; if neither matches, fUtil
        // stays null.
        if (FragmentUtil.hasSupport && FragmentUtil.supportFrag.fragmentType().isAssignableFrom(fragment.getClass()))
            fUtil = FragmentUtil.supportFrag;
    }

    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Walks up from the concrete class and stops before the platform fragment type, so the
        // nearest annotated subclass wins: for MyFrag extends BaseFrag extends Fragment, MyFrag is
        // checked, then BaseFrag.
        for (Class<?> c = fragment.getClass(); c != fUtil.fragmentType(); c = c.getSuperclass()) {
            ContentView annotation = c.getAnnotation(ContentView.class);
            if (annotation != null) {
                // attachToRoot is false because the fragment framework adds the returned view to
                // the container itself.
                return inflater.inflate(annotation.value(), container, false);
            }
        }
        return null;
    }

    public void bindFragmentCallback() {
        Activity activity = fUtil.getActivity(fragment);
        if (fragment == null || activity == null)
            return;
        try {
            // Only fields declared on the concrete class are scanned, not inherited ones.
            for (Field field : fragment.getClass().getDeclaredFields()) {
                FragmentCallback fc = field.getAnnotation(FragmentCallback.class);
                Class<?> fieldClass = field.getType();
                if (fc != null && fieldClass.isInterface()) {
                    field.setAccessible(true);
                    // The parent fragment is preferred; the activity is used only when there is no
                    // parent or the parent lacks the field's interface.
                    Object parent = fUtil.getParentFragment(fragment);
                    if (fieldClass.isInstance(parent))
                        field.set(fragment, parent);
                    else if (fieldClass.isInstance(activity))
                        field.set(fragment, activity);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * RUNTIME retention lets getAnnotation find it through reflection.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface FragmentCallback {
    }
}
