/*
 * Defers building a fragment delegate until both an Activity and a DelegateCallback have arrived,
 * in either order. attachActivity and createDelegate each store their half and then call
 * tryDeliver. tryDeliver returns early until both are set, and also does nothing once
 * getDelegate() is non-null. On success it hands a new FragmentDelegate to the listener, then adds
 * each queued callback to the delegate and empties the queue.
 */
package app.core;

import android.app.Activity;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public final class ActivityBinder extends LifecycleHelper {
    public final androidx.fragment.app.Fragment host;
    public Activity activity;
    public DelegateCallback listener;
    /**
     * Callbacks queued before a delegate exists; tryDeliver adds each one to the delegate that
     * getDelegate() returns after the listener is notified.
     */
    public final List pendingCallbacks = new ArrayList();

    public ActivityBinder(androidx.fragment.app.Fragment fragment) {
        this.host = fragment;
    }

    public static void attachActivity(ActivityBinder binder, Activity activity) {
        binder.activity = activity;
        binder.tryDeliver();
    }

    @Override
    public final void createDelegate(DelegateCallback callback) {
        this.listener = callback;
        tryDeliver();
    }

    public final void tryDeliver() {
        FragmentDelegate delegate;
        // Any missing half, or an existing delegate, ends the attempt, so repeated calls after
        // success create nothing new.
        if (this.activity == null || this.listener == null || getDelegate() != null) {
            return;
        }
        try {
            Initializer.initialize(this.activity);
            RemoteDelegate remote = RemoteCreator.getCreator(this.activity, null).newFragmentDelegate(Wrapper.wrap(this.activity));
            this.listener.onDelegateCreated(new FragmentDelegate(this.host, remote));
            for (Object pending : this.pendingCallbacks) {
                Checks.checkNotNull(pending);
                delegate = (FragmentDelegate) getDelegate();
                delegate.addCallback(pending);
            }
            // Reached only after every pending callback was added; an UnavailableException skips
            // this, leaving the queue for a later attempt.
            this.pendingCallbacks.clear();
        } catch (RemoteException e) {
            // The checked RemoteException is rethrown unchecked, so callers of attachActivity and
            // createDelegate see a runtime failure.
            throw new RemoteRuntimeException(e);
        } catch (UnavailableException e2) {
        }
    }
}
