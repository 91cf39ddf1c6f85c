/*
 * Native android.app fragment base: onCreate injects non-view members from the hosting activity's
 * injector and keeps the event manager and notification center, onViewCreated injects view
 * members, and onDestroy unregisters this fragment from both. A FragmentHelper handles the layout
 * and the callback fields.
 */
package roboguice.fragment.provided;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import roboguice.RoboGuice;
import roboguice.event.EventManager;
import roboguice.fragment.FragmentHelper;
import roboguice.inject.RoboInjector;
import roboguice.notification.NotificationCenter;

/**
 * This annotation only silences lint for the Honeycomb fragment API and adds no version check.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class RoboFragment extends Fragment {

    protected NotificationCenter notificationCenter;

    protected EventManager eventManager;

    private RoboInjector injector;
    /**
     * The helper selects the native operations because this instance matches the android.app
     * fragment type.
     */
    private FragmentHelper fragmentHelper = new FragmentHelper(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        injector = RoboGuice.getInjector( getActivity() );
        injector.injectMembersWithoutViews(this);

        eventManager = injector.getInstance( EventManager.class );
        notificationCenter = injector.getInstance( NotificationCenter.class );
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        fragmentHelper.bindFragmentCallback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Null is returned when no class up to Fragment carries ContentView.
        return fragmentHelper.createView(inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        injector.injectViewMembers( this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These managers come from onCreate and stay null if it never ran.
        eventManager.unregisterObserver(this);
        notificationCenter.unregisterObserver(this);
    }

}
