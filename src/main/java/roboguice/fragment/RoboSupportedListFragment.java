/*
 * Support-library list fragment base that injects members in onCreate, injects views in
 * onViewCreated and removes itself as an observer in onDestroy. Unlike the plain fragment bases,
 * it falls back to ListFragment's own view when no ContentView layout is found.
 */
package roboguice.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import roboguice.RoboGuice;
import roboguice.event.EventManager;
import roboguice.inject.RoboInjector;
import roboguice.notification.NotificationCenter;

public abstract class RoboSupportedListFragment extends ListFragment {

    protected NotificationCenter notificationCenter;

    protected EventManager eventManager;

    private RoboInjector injector;
    /**
     * The helper chooses the support operations from this instance's runtime type.
     */
    private FragmentHelper fragmentHelper = new FragmentHelper(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        injector = RoboGuice.getInjector( getActivity() );
        // This runs before the view exists; views are injected later, in onViewCreated.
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
        // Inflates the @ContentView layout; without one, ListFragment's default list layout is used.
        final View view = fragmentHelper.createView(inflater, container);
        return view != null ? view : super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The injector field is set in onCreate, which precedes view creation.
        injector.injectViewMembers( this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this fragment as an observer from the managers fetched in onCreate.
        eventManager.unregisterObserver(this);
        notificationCenter.unregisterObserver(this);
    }

}
