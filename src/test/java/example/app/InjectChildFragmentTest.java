/*
 * Robolectric tests check that a parent fragment's child-fragment fields are filled with the
 * children held by its child fragment manager, under both the platform and the support fragment
 * APIs. Each test builds the host activity, takes the parent from its byId field and checks the
 * children by tag and container. It then recreates the activity and checks that the restored
 * parent holds the restored children.
 */
package example.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import example.app.Fixtures.NativeHost;
import example.app.Fixtures.NativeParent;
import example.app.Fixtures.SupportHost;
import example.app.Fixtures.SupportParent;

@RunWith(RobolectricTestRunner.class)
public class InjectChildFragmentTest {

    @Test
    public void platformChildrenAreAddedThenRestored() {
        // setup() takes the activity through create, start and resume, so the parent and its
        // children exist before any field is read.
        ActivityController<NativeHost> controller = Robolectric.buildActivity(NativeHost.class).setup();
        NativeParent parent = controller.get().byId;
        assertSame(parent.getChildFragmentManager().findFragmentByTag("child"), parent.child);
        assertSame(parent.getChildFragmentManager().findFragmentByTag("second"), parent.second);
        // The child was placed into the R.id.child_container view, so its fragment id equals that
        // container id.
        assertEquals(R.id.child_container, parent.child.getId());

        // recreate() destroys the activity and rebuilds it from saved state, so the new parent's
        // fields must point at the children the manager restored, not the old instances.
        NativeParent restored = controller.recreate().get().byId;
        assertNotSame(parent.child, restored.child);
        assertSame(restored.getChildFragmentManager().findFragmentByTag("child"), restored.child);
        assertSame(restored.getChildFragmentManager().findFragmentByTag("second"), restored.second);
        // Exactly two children means injection after restore reused the restored fragments instead
        // of adding new ones beside them.
        assertEquals(2, restored.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void supportChildrenAreAddedThenRestored() {
        // Same checks as the platform test, through the support library's fragment manager.
        ActivityController<SupportHost> controller = Robolectric.buildActivity(SupportHost.class).setup();
        SupportParent parent = controller.get().byId;
        assertSame(parent.getChildFragmentManager().findFragmentByTag("child"), parent.child);
        assertSame(parent.getChildFragmentManager().findFragmentByTag("second"), parent.second);
        assertEquals(R.id.child_container, parent.child.getId());

        SupportParent restored = controller.recreate().get().byId;
        assertNotSame(parent.child, restored.child);
        assertSame(restored.getChildFragmentManager().findFragmentByTag("child"), restored.child);
        assertSame(restored.getChildFragmentManager().findFragmentByTag("second"), restored.second);
        assertEquals(2, restored.getChildFragmentManager().getFragments().size());
    }
}
