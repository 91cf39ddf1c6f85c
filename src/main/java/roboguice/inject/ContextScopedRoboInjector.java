/*
 * Adapts one activity's Guice child injector to RoboInjector. Lookups and member injection go
 * straight to Guice, while view members are filled in a later step by the two listeners' delayed
 * injectors.
 */
package roboguice.inject;

import android.os.Bundle;

import com.google.inject.Injector;

/**
 * A RoboInjector over the Guice injector of one activity.
 */
public class ContextScopedRoboInjector implements RoboInjector {

    protected Injector delegate;

    public ContextScopedRoboInjector(Injector delegate) {
        this.delegate = delegate;
    }

    public <T> T getInstance(Class<T> type) {
        return delegate.getInstance(type);
    }

    public void injectMembersWithoutViews(Object instance) {
        delegate.injectMembers(instance);
    }

    public void injectViewMembers(Object instance, Bundle savedInstanceState) {
        // Fragment fields go first, then child fragments, which also get the saved state. The
        // caller must run this once the fragments exist, as Fixtures' hosts do after
        // executePendingTransactions.
        InjectFragmentListener.FragmentMembersDelayedInjector.injectFragments(instance);
        InjectChildFragmentListener.ChildFragmentMembersDelayedInjector.injectChildFragments(instance, savedInstanceState);
    }
}
