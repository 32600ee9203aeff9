/*
 * Observable wrapper around one float.
 */
package app.core;

import java.util.Observable;

/**
 * The gauge marker's value (AppSettings keeps it as the last saved marker value). Observers, such
 * as BaroView, are told of every change so they can redraw.
 */
public class BarometerSource extends Observable {
    public float value;

    public void setValue(float value) {
        this.value = value;
        // Observable.notifyObservers does nothing unless setChanged was called first. Observers
        // run on the caller's thread on every set, even when the value is unchanged.
        setChanged();
        notifyObservers();
    }

    public float getValue() {
        return value;
    }
}
