/*
 * Native android.app dialog fragment base that injects non-view members with the activity's
 * injector in onCreate, injects views in onViewCreated, and unregisters from the event manager and
 * notification center in onDestroy. A FragmentHelper supplies the layout and the callback fields.
 */
package roboguice.fragment.provided;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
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
 * TargetApi only tells lint that the class needs Honeycomb APIs; it adds no runtime check.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class RoboDialogFragment extends DialogFragment {

    protected NotificationCenter notificationCenter;

    protected EventManager eventManager;

    private RoboInjector injector;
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
        // Callback fields are bound here, before onCreate runs injection.
        fragmentHelper.bindFragmentCallback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null result means no content view is inflated from a layout.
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
        eventManager.unregisterObserver(this);
        notificationCenter.unregisterObserver(this);
    }

}
