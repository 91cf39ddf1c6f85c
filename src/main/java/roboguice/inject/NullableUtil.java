/*
 * Reports whether a field has no annotation whose simple name is Nullable.
 */
package roboguice.inject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public class NullableUtil {

    /**
     * Any annotation named Nullable, whatever its package, lets the field take null.
     */
    public static boolean notNullable(Field field) {
        // getAnnotations sees only runtime-retained annotations, so a Nullable kept only in class
        // files counts as absent.
        for (Annotation annotation : field.getAnnotations()) {
            if ("Nullable".equals(annotation.annotationType().getSimpleName()))
                return false;
        }
        return true;
    }
}
