/*
 * Support-library dialog fragment base that injects non-view members in onCreate with the hosting
 * activity's injector, injects view members once the view exists, and unregisters itself from the
 * event manager and notification center in onDestroy. Layout and callback fields come from a
 * FragmentHelper.
 */
package roboguice.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import roboguice.RoboGuice;
import roboguice.event.EventManager;
import roboguice.inject.RoboInjector;
import roboguice.notification.NotificationCenter;

public abstract class RoboSupportedDialogFragment extends DialogFragment {

    protected NotificationCenter notificationCenter;

    protected EventManager eventManager;

    private RoboInjector injector;
    private FragmentHelper fragmentHelper = new FragmentHelper(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        injector = RoboGuice.getInjector( getActivity() );
        // Views do not exist yet, so view members wait for onViewCreated.
        injector.injectMembersWithoutViews(this);

        eventManager = injector.getInstance( EventManager.class );
        notificationCenter = injector.getInstance( NotificationCenter.class );
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach precedes onCreate, so callback fields are set before injection, using the
        // activity that was just attached.
        fragmentHelper.bindFragmentCallback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return fragmentHelper.createView(inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This relies on the injector from onCreate, which the lifecycle runs before this
        // callback.
        injector.injectViewMembers( this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventManager.unregisterObserver(this);
        notificationCenter.unregisterObserver(this);
    }

}
