/*
 * Detects at class load which fragment libraries are present and exposes one Operations object for
 * each. Callers can then treat platform and support fragments through one generic interface. The
 * static block probes by class name. A failed probe leaves that library's fields null and its flag
 * false, so callers check hasNative or hasSupport before using nativeFrag or supportFrag.
 * RoboGuice.ActivityModule reads hasSupport, supportActivity and supportFrag to decide whether to
 * bind the support fragment manager.
 */
package roboguice.fragment;

import android.app.Activity;

/**
 * The fragment operations the library needs, once per fragment library. Each implementation is
 * created only when its library is on the class path.
 */
@SuppressWarnings("rawtypes")
public class FragmentUtil {
    /**
     * Stays null when android.app.Fragment can't be loaded or its implementation can't be built.
     */
    public static Operations nativeFrag = null;
    public static Operations supportFrag = null;
    /**
     * The support FragmentActivity class when present; ActivityModule tests activities against it
     * with isInstance.
     */
    public static Class<?> supportActivity = null;
    public static boolean hasNative = false;
    public static boolean hasSupport = false;

    static {
        // Catching Throwable also swallows errors such as NoClassDefFoundError raised while
        // loading an implementation, leaving that library's flag false.
        try {
            Class.forName("android.app.Fragment");
            nativeFrag = new NativeFragmentUtil();
            // Set last, so it is true only when both the probe and the construction succeeded.
            hasNative = true;
        } catch (Throwable e) {
        }
        try {
            // The probe result is stored before construction, so supportActivity may be set even
            // if SupportFragmentUtil then fails and hasSupport stays false.
            supportActivity = Class.forName("android.support.v4.app.FragmentActivity");
            supportFrag = new SupportFragmentUtil();
            hasSupport = true;
        } catch (Throwable e) {
        }
    }

    /**
     * Frag and FragManager are the fragment and manager types of one library. Each implementation
     * forwards every call to that library's matching method.
     */
    public interface Operations<Frag, FragManager> {
        Class<Frag> fragmentType();

        Class<FragManager> fragmentManagerType();

        Activity getActivity(Frag fragment);

        Frag getParentFragment(Frag fragment);

        Frag findFragmentById(FragManager fragmentManager, int id);

        Frag findFragmentByTag(FragManager fragmentManager, String tag);

        /**
         * Both implementations take containerId but look only by tag, in the parent's child
         * fragment manager.
         */
        Frag findChildFragment(Frag parent, int containerId, String tag);

        /**
         * commit() only schedules the add; the child is attached once the child manager runs its
         * pending transactions.
         */
        void addChildFragment(Frag parent, Frag child, int containerId, String tag);
    }

    /**
     * Platform implementation; it calls getParentFragment and getChildFragmentManager on
     * android.app.Fragment directly.
     */
    static class NativeFragmentUtil implements Operations<android.app.Fragment, android.app.FragmentManager> {
        public Class<android.app.Fragment> fragmentType() {
            return android.app.Fragment.class;
        }

        public Class<android.app.FragmentManager> fragmentManagerType() {
            return android.app.FragmentManager.class;
        }

        public Activity getActivity(android.app.Fragment fragment) {
            return fragment.getActivity();
        }

        public android.app.Fragment getParentFragment(android.app.Fragment fragment) {
            return fragment.getParentFragment();
        }

        public android.app.Fragment findFragmentById(android.app.FragmentManager fragmentManager, int id) {
            return fragmentManager.findFragmentById(id);
        }

        public android.app.Fragment findFragmentByTag(android.app.FragmentManager fragmentManager, String tag) {
            return fragmentManager.findFragmentByTag(tag);
        }

        public android.app.Fragment findChildFragment(android.app.Fragment parent, int containerId, String tag) {
            return parent.getChildFragmentManager().findFragmentByTag(tag);
        }

        public void addChildFragment(android.app.Fragment parent, android.app.Fragment child, int containerId, String tag) {
            parent.getChildFragmentManager().beginTransaction().add(containerId, child, tag).commit();
        }
    }

    /**
     * Building this touches the support classes, so the static block creates it only after
     * FragmentActivity has loaded.
     */
    static class SupportFragmentUtil implements Operations<android.support.v4.app.Fragment, android.support.v4.app.FragmentManager> {
        public Class<android.support.v4.app.Fragment> fragmentType() {
            return android.support.v4.app.Fragment.class;
        }

        public Class<android.support.v4.app.FragmentManager> fragmentManagerType() {
            return android.support.v4.app.FragmentManager.class;
        }

        public Activity getActivity(android.support.v4.app.Fragment fragment) {
            return fragment.getActivity();
        }

        public android.support.v4.app.Fragment getParentFragment(android.support.v4.app.Fragment fragment) {
            return fragment.getParentFragment();
        }

        public android.support.v4.app.Fragment findFragmentById(android.support.v4.app.FragmentManager fragmentManager, int id) {
            return fragmentManager.findFragmentById(id);
        }

        public android.support.v4.app.Fragment findFragmentByTag(android.support.v4.app.FragmentManager fragmentManager, String tag) {
            return fragmentManager.findFragmentByTag(tag);
        }

        public android.support.v4.app.Fragment findChildFragment(android.support.v4.app.Fragment parent, int containerId, String tag) {
            return parent.getChildFragmentManager().findFragmentByTag(tag);
        }

        public void addChildFragment(android.support.v4.app.Fragment parent, android.support.v4.app.Fragment child, int containerId, String tag) {
            parent.getChildFragmentManager().beginTransaction().add(containerId, child, tag).commit();
        }
    }
}
