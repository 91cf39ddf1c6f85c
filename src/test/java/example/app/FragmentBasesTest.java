/*
 * Checks that every fragment base, for both libraries, gets @Inject members, a @FragmentCallback,
 * its @ContentView layout and events from both managers. It also checks that FragmentHelper takes
 * the nearest @ContentView up the class chain. The two main tests add a dialog, a list and a plain
 * list fragment next to the host's own fragments. They then run the transactions, fire once and
 * check each fragment through check.
 */
package example.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import example.app.Fixtures.NativeChild;
import example.app.Fixtures.NativeDialog;
import example.app.Fixtures.NativeHost;
import example.app.Fixtures.NativeList;
import example.app.Fixtures.NativeParent;
import example.app.Fixtures.SupportDialog;
import example.app.Fixtures.SupportHost;
import example.app.Fixtures.SupportList;
import example.app.Fixtures.SupportParent;
import roboguice.fragment.FragmentHelper;
import roboguice.fragment.RoboSupportedListFragment;
import roboguice.fragment.provided.RoboListFragment;
import roboguice.inject.annotation.ContentView;

@RunWith(RobolectricTestRunner.class)
public class FragmentBasesTest {

    @Test
    public void platformBasesInjectInflateAndBindCallbacks() {
        NativeHost activity = Robolectric.buildActivity(NativeHost.class).setup().get();
        NativeDialog dialog = new NativeDialog();
        NativeList list = new NativeList();
        PlainList plain = new PlainList();
        // All three go into the content container in one transaction.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, dialog).add(android.R.id.content, list)
                .add(android.R.id.content, plain).commit();
        // Runs it now, so every fragment has passed onCreate and registered before anything is
        // fired.
        activity.getFragmentManager().executePendingTransactions();
        Fixtures.fireBoth(activity);

        NativeParent parent = activity.byId;
        check(activity, parent.callback, parent.injected, parent.getView(), R.id.child_container, parent.received);
        check(activity, dialog.callback, dialog.injected, dialog.getView(), R.id.child_container, dialog.received);
        // For the list the root checked is android.R.id.list, the id the test expects in
        // fragment_list.
        check(activity, list.callback, list.injected, list.getView(), android.R.id.list, list.received);
        // The parent fragment wins over the activity when both implement the callback.
        assertSame(parent, parent.child.callback);
        // Without @ContentView a list fragment keeps the default list layout.
        assertNotNull(plain.getListView());
    }

    @Test
    public void supportBasesInjectInflateAndBindCallbacks() {
        SupportHost activity = Robolectric.buildActivity(SupportHost.class).setup().get();
        SupportDialog dialog = new SupportDialog();
        SupportList list = new SupportList();
        PlainSupportList plain = new PlainSupportList();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, dialog).add(android.R.id.content, list)
                .add(android.R.id.content, plain).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        Fixtures.fireBoth(activity);

        SupportParent parent = activity.byId;
        check(activity, parent.callback, parent.injected, parent.getView(), R.id.child_container, parent.received);
        check(activity, dialog.callback, dialog.injected, dialog.getView(), R.id.child_container, dialog.received);
        check(activity, list.callback, list.injected, list.getView(), android.R.id.list, list.received);
        assertSame(parent, parent.child.callback);
        assertNotNull(plain.getListView());
    }

    public static class PlainList extends RoboListFragment {
    }

    public static class PlainSupportList extends RoboSupportedListFragment {
    }

    /**
     * Its own annotation replaces the inherited fragment_view, so createView's root id is
     * android.R.id.list.
     */
    @ContentView(R.layout.fragment_list)
    static class Overriding extends NativeParent {
    }

    /**
     * No annotation of its own, so NativeParent's fragment_view applies and the root id is
     * child_container.
     */
    static class Inheriting extends NativeParent {
    }

    @Test
    public void nearestContentViewWins() {
        LayoutInflater inflater = LayoutInflater.from(Robolectric.buildActivity(Activity.class).get());
        assertEquals(android.R.id.list, new FragmentHelper(new Overriding()).createView(inflater, null).getId());
        assertEquals(R.id.child_container, new FragmentHelper(new Inheriting()).createView(inflater, null).getId());
        // NativeChild has no @ContentView anywhere in its chain, so no view is created.
        assertNull(new FragmentHelper(new NativeChild()).createView(inflater, null));
    }

    /** The fragment got the activity as callback and @Inject member, its layout, and both managers' events. */
    static void check(Activity activity, Object callback, Object injected, View view, int rootId, List<Object> received) {
        assertSame(activity, callback);
        assertSame(activity, injected);
        // findViewById also matches the view itself, so rootId may be the id of the layout's root.
        assertNotNull(view.findViewById(rootId));
        assertEquals(Arrays.<Object>asList("event", 7), received);
    }
}
