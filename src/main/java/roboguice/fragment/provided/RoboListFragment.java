/*
 * Native android.app list fragment base that injects members in onCreate, injects views in
 * onViewCreated and removes itself as an observer in onDestroy. Unlike the other native bases, it
 * keeps ListFragment's own list layout when no ContentView layout is found, and it binds callback
 * fields through a FragmentHelper.
 */
package roboguice.fragment.provided;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ListFragment;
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
 * TargetApi marks the Honeycomb-level API for lint only; nothing is checked at runtime.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class RoboListFragment extends ListFragment {

    protected NotificationCenter notificationCenter;

    protected EventManager eventManager;

    private RoboInjector injector;
    private FragmentHelper fragmentHelper = new FragmentHelper(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        injector = RoboGuice.getInjector( getActivity() );
        // View fields are skipped here because the view is created later.
        injector.injectMembersWithoutViews(this);

        eventManager = injector.getInstance( EventManager.class );
        notificationCenter = injector.getInstance( NotificationCenter.class );
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs before onCreate, so callback fields are bound before member injection.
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
        injector.injectViewMembers( this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both managers were fetched in onCreate from the same injector.
        eventManager.unregisterObserver(this);
        notificationCenter.unregisterObserver(this);
    }

}
