/*
 * Wraps each observer so it fires only while a pending flag is set, and setValue raises that flag.
 * The first wrapped observer to see a value clears the flag atomically, so with several observers
 * only one of them receives each event.
 */
package app.core;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A value holder for one-off events (new purchases): each value set or posted reaches an observer
 * once, and is not handed again to an observer that comes back later (after a rotation or restart).
 */
public class SingleEventValue<T> extends MutableLiveData<T> {

    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
        super.observe(owner, value -> {
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value);
            }
        });
    }

    @Override
    public void setValue(T value) {
        // postValue ends in setValue on the main thread, so posted values raise the flag as well.
        pending.set(true);
        super.setValue(value);
    }
}
