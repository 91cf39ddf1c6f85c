/*
 * Sample support fragment with annotations for layout, callback and child fragment. In onCreate it
 * registers a String listener on eventManager, a field provided by its base class, and keeps the
 * latest event in lastEvent.
 */
package example.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import roboguice.event.EventListener;
import roboguice.fragment.FragmentHelper.FragmentCallback;
import roboguice.fragment.RoboSupportedFragment;
import roboguice.inject.annotation.ContentView;
import roboguice.inject.annotation.InjectChildFragment;

@ContentView(R.layout.fragment_view)
public class ExampleFragment extends RoboSupportedFragment {

    public interface Greeter {
        String greet(String name);
    }

    @FragmentCallback Greeter greeter;
    @InjectChildFragment(container = R.id.child_container, tag = "child") Fragment child;
    String lastEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate, which leaves eventManager usable. The fragment itself is
        // the observer, so unregisterObserver(this) drops this listener.
        eventManager.registerObserver(this, String.class, new EventListener<String>() {
            public void onEvent(String event) {
                lastEvent = event;
            }
        });
    }
}
