/*
 * Robolectric tests cover fragment-field injection through RoboGuice's injector on activities,
 * fragments and plain injected objects, for both fragment APIs. Fields are resolved by id or tag
 * against the activity's fragment manager. Fragments can also be injected in two steps: members
 * without views first, then view members. The last test checks which fields injection refuses, by
 * the exception class wrapped as the cause.
 */
package example.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.FragmentManager;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import javax.annotation.Nullable;

import example.app.Fixtures.NativeChild;
import example.app.Fixtures.NativeHost;
import example.app.Fixtures.SupportHost;
import roboguice.RoboGuice;
import roboguice.fragment.RoboSupportedFragment;
import roboguice.fragment.provided.RoboFragment;
import roboguice.inject.RoboInjector;
import roboguice.inject.annotation.InjectChildFragment;
import roboguice.inject.annotation.InjectFragment;

@RunWith(RobolectricTestRunner.class)
public class InjectFragmentTest {

    @Test
    public void platformFieldsOfActivityAndFragment() {
        NativeHost activity = Robolectric.buildActivity(NativeHost.class).setup().get();
        FragmentManager fragments = activity.getFragmentManager();
        // byId is found under android.R.id.content, so it was added to the activity's content
        // view.
        assertSame(fragments.findFragmentById(android.R.id.content), activity.byId);
        assertSame(fragments.findFragmentByTag("byTag"), activity.byTag);
        // A fragment's own field is resolved by tag through the activity's manager and gets the
        // same instance as the activity's field.
        assertSame(activity.byTag, activity.byId.sibling);
        // The fragment found for a fragment's field calls back that fragment.
        assertSame(activity.byId, activity.byTag.callback);

        // Two fragments of one class are injected before either has its view: each gets its field.
        RoboInjector injector = RoboGuice.getInjector(activity);
        // Twin instances are never attached to a manager. They exist only to be injected by hand.
        Twin first = new Twin();
        Twin second = new Twin();
        injector.injectMembersWithoutViews(first);
        injector.injectMembersWithoutViews(second);
        // No view is passed because these fragments have none. Their fragment fields are still
        // filled at this second step.
        injector.injectViewMembers(first, null);
        injector.injectViewMembers(second, null);
        assertSame(activity.byTag, first.sibling);
        assertSame(activity.byTag, second.sibling);
    }

    public static class Twin extends RoboFragment {
        @InjectFragment(tag = "byTag") NativeChild sibling;
    }

    @Test
    public void supportFieldsOfActivityAndFragment() {
        SupportHost activity = Robolectric.buildActivity(SupportHost.class).setup().get();
        android.support.v4.app.FragmentManager fragments = activity.getSupportFragmentManager();
        assertSame(fragments.findFragmentById(android.R.id.content), activity.byId);
        assertSame(fragments.findFragmentByTag("byTag"), activity.byTag);
        assertSame(activity.byTag, activity.byId.sibling);
        assertSame(activity.byId, activity.byTag.callback);
    }

    /**
     * Holder is neither an activity nor a fragment. Its fields are filled when the injector
     * creates it in getInstance.
     */
    static class Holder {
        @InjectFragment(tag = "byTag") NativeChild found;
        @Nullable @InjectFragment(tag = "none") NativeChild missing;
    }

    @Test
    public void otherInjectedObjectIsFilledAtInjection() {
        NativeHost activity = Robolectric.buildActivity(NativeHost.class).setup().get();
        Holder holder = RoboGuice.getInjector(activity).getInstance(Holder.class);
        assertSame(activity.byTag, holder.found);
        assertNull(holder.missing);
    }

    static class NotNullable {
        @InjectFragment(tag = "none") NativeChild missing;
    }

    static class Static {
        /**
         * A static fragment field is refused with an UnsupportedOperationException cause.
         */
        @InjectFragment(tag = "byTag") static NativeChild found;
    }

    static class Mixed extends RoboSupportedFragment {
        /**
         * The field's type is a platform fragment, but Mixed extends a support-library fragment.
         */
        @InjectChildFragment(container = R.id.child_container) NativeChild child;
    }

    @Test
    public void refusedFields() {
        final RoboInjector injector = RoboGuice.getInjector(Robolectric.buildActivity(NativeHost.class).setup().get());
        assertCause(NullPointerException.class, new ThrowingRunnable() {
            public void run() {
                injector.getInstance(NotNullable.class);
            }
        });
        assertCause(UnsupportedOperationException.class, new ThrowingRunnable() {
            public void run() {
                injector.getInstance(Static.class);
            }
        });
        // A support parent may not hold a platform child.
        assertCause(UnsupportedOperationException.class, new ThrowingRunnable() {
            public void run() {
                injector.injectMembersWithoutViews(new Mixed());
            }
        });
    }

    /**
     * Failures arrive wrapped in a RuntimeException. Only the exact class of its cause is
     * compared, so a subclass of the expected cause fails the check.
     */
    static void assertCause(Class<?> cause, ThrowingRunnable runnable) {
        assertEquals(cause, assertThrows(RuntimeException.class, runnable).getCause().getClass());
    }
}
