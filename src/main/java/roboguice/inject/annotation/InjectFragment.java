/*
 * Kept at runtime on fields. The default of -1 selects the tag lookup, so @InjectFragment(tag =
 * "byTag") searches by tag and @InjectFragment(android.R.id.content) by id.
 */
package roboguice.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A fragment found by id when value() is 0 or more, else by tag().
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectFragment {
    int value() default -1;

    String tag() default "";
}
