/*
 * Support-library fragment base: onCreate injects members other than views from the activity's
 * injector and keeps the event manager and notification center, onViewCreated injects view
 * members, and onDestroy unregisters this fragment from both.
 */
package roboguice.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import roboguice.RoboGuice;
import roboguice.event.EventManager;
import roboguice.inject.RoboInjector;
import roboguice.notification.NotificationCenter;

public abstract class RoboSupportedFragment extends Fragment {

    protected NotificationCenter notificationCenter;

    protected EventManager eventManager;

    private RoboInjector injector;
    /**
     * The helper is built at field initialisation, so it picks the support operations from this
     * instance's type.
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
        // This runs before onCreate's injection, with getActivity already returning the attached
        // activity.
        fragmentHelper.bindFragmentCallback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null, meaning no view, when no class in the hierarchy carries ContentView.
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
        // Both managers are assigned only in onCreate.
        eventManager.unregisterObserver(this);
        notificationCenter.unregisterObserver(this);
    }

}
