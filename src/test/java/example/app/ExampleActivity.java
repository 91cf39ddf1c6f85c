/*
 * Sample activity. On create it fills its @Inject fields and, on first creation only, adds
 * ExampleFragment to the content view under the tag "example". It also serves as the fragment's
 * Greeter callback.
 */
package example.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.inject.Inject;

import roboguice.RoboGuice;
import roboguice.event.EventManager;

/**
 * The README's example: an app's activity that hosts one of the library's fragments.
 */
public class ExampleActivity extends FragmentActivity implements ExampleFragment.Greeter {
    @Inject EventManager eventManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done right after super.onCreate, so eventManager is set before ExampleApp fires through
        // it.
        RoboGuice.getInjector(this).injectMembersWithoutViews(this);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would duplicate it.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ExampleFragment(), "example").commit();
    }

    public String greet(String name) {
        return "hello, " + name;
    }
}
