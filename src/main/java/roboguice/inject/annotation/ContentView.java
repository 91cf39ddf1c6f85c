/*
 * Kept at runtime so the layout id can be read from the class by reflection; FragmentBasesTest
 * expects the nearest annotated class to win.
 */
package roboguice.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The layout that a fragment base inflates as its view.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {
    int value();
}
