/*
 * Static helpers that set and read the value of an AtomicReference by calling its own set and get.
 */
package app.core;

import java.util.concurrent.atomic.AtomicReference;

public abstract class ReferenceHelper {
    public static final void set(AtomicReference atomicReference, Object obj) {
        atomicReference.set(obj);
    }

    public static final Object get(AtomicReference atomicReference) {
        return atomicReference.get();
    }
}
