/*
 * Builds ExampleActivity and fires one String through its EventManager. It then prints the
 * fragment's inflated container, injected child fragment, callback result and last event. It is a
 * smoke run with no assertions.
 */
package example.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example under Robolectric and prints what the fragment got: mvn -q test -Dtest=ExampleApp
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        ExampleFragment fragment = (ExampleFragment) activity.getSupportFragmentManager().findFragmentByTag("example");
        // Activity and fragment get the same per-activity EventManager singleton, so the
        // fragment's String listener records this event.
        activity.eventManager.fire("an event from the activity");

        System.out.println("view:     " + fragment.getView().findViewById(R.id.child_container));
        // getResourceEntryName turns the child's container id back into its resource name for
        // printing.
        System.out.println("child:    " + fragment.child + " in " + activity.getResources().getResourceEntryName(fragment.child.getId()));
        System.out.println("callback: " + fragment.greeter.greet("fragment"));
        System.out.println("event:    " + fragment.lastEvent);
    }
}
