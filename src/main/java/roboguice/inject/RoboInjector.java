/*
 * The per-activity injector that callers use: typed lookups, plain member injection, and a
 * separate later step for fragment fields.
 */
package roboguice.inject;

import android.os.Bundle;

public interface RoboInjector {

    <T> T getInstance(Class<T> type);

    void injectMembersWithoutViews(Object instance);

    /**
     * Fills the deferred @InjectFragment and @InjectChildFragment fields of the instance.
     */
    void injectViewMembers(Object instance, Bundle savedInstanceState);
}
