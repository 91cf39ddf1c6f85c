/*
 * Base for the Guice type listeners here, which call shouldContinue to decide when their
 * superclass walk stops, so fields declared in library and framework classes are never scanned.
 */
package roboguice.inject;

import com.google.inject.spi.TypeListener;

/**
 * Base type listener that walks the class hierarchy of injectable types.
 */

public abstract class InjectListener implements TypeListener {

    /**
     * Returns false for null, Object, and names starting with the listed prefixes; it is a plain
     * prefix test, so a name beginning androidx also stops the walk.
     */
    protected boolean shouldContinue(Class<?> rawType) {
        if (rawType == null) {
            return false;
        } else if (rawType.getName().startsWith("java.lang")) {
            return false;
        } else if (rawType.getName().startsWith("java.util")) {
            return false;
        } else if (rawType.getName().startsWith("com.google.inject")) {
            return false;
        } else if (rawType.getName().startsWith("com.android")) {
            return false;
        } else if (rawType.getName().startsWith("android")) {
            return false;
        } else if (rawType.getName().startsWith("roboguice")) {
            return false;
        } else if (rawType == null) {
            return false;
        } else if (rawType == Object.class) {
            return false;
        }
        return true;
    }
}
