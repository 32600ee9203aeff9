/*
 * Gives a one-element lookahead iterator: subclasses implement computeNext and call endOfData to
 * signal the end. hasNext computes and caches the next value, and next hands it out and resets the
 * state. The states are 1 ready, 2 not ready, 3 done and 4 failed.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class PrefetchIterator implements Iterator<Object> {
    public int state = 2; // STATE_NOT_READY
    public Object nextValue;

    @Override
    public final boolean hasNext() {
        StateChecks.check(state != 4);
        if (state == 0) {
            throw null;
        }
        // state - 1 maps ready (1) to case 0 and done (3) to case 2, while not ready (2) falls
        // through to compute.
        switch (state - 1) {
            case 0:
                return true;
            case 2:
                return false;
        }
        // If computeNext throws, state stays 4, which hasNext checks first on later calls.
        state = 4; // STATE_FAILED
        nextValue = computeNext();
        if (state == 3) return false; // STATE_DONE
        state = 1; // STATE_READY
        return true;
    }

    @Override
    public final Object next() {
        if (!hasNext()) throw new NoSuchElementException();
        state = 2; // STATE_NOT_READY
        Object result = nextValue;
        // Clearing the cache stops the iterator from keeping a reference to an element it has
        // already returned.
        nextValue = null;
        return result;
    }

    public abstract Object computeNext();

    public final Object endOfData() {
        state = 3; // STATE_DONE
        return null;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
