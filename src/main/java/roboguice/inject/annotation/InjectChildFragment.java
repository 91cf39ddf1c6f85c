/*
 * Kept at runtime on fields. Fixtures gives two fields one container and different tags, so both
 * children share that container.
 */
package roboguice.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A child fragment of the field's type, added to container() under tag().
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectChildFragment {
    int container();

    String tag() default "";
}
