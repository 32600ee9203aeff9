/*
 * Forwards Android lifecycle events to a BillingManager: ON_CREATE calls its onCreate and
 * ON_DESTROY calls its onDestroy, each passing the event's owner. Every other event, and the onAny
 * dispatch, is ignored.
 */
package com.garteno.barometerplus.billing;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

import app.core.BillingManager;

public class BillingClientLifecycle_LifecycleAdapter implements GeneratedAdapter {
    public final BillingManager lifecycle;

    /**
     * The same manager instance receives both the create and the destroy calls for the adapter's
     * whole life.
     */
    public BillingClientLifecycle_LifecycleAdapter(BillingManager lifecycle) {
        super();
        this.lifecycle = lifecycle;
    }

    @Override
    public void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;

        // The onAny pass does nothing, so each event reaches the manager at most once, through its
        // own specific pass.
        if(onAny) {
            return;
        }

        // With a logger present, a call is only made once the logger approves it
        if(event == Lifecycle.Event.ON_CREATE) {
            if(hasLogger) {
                if(!logger.approveCall("create", 1)) {
                    return;
                }

                this.lifecycle.onCreate(source);
                return;
            }

            this.lifecycle.onCreate(source);
            return;
        }

        if(event != Lifecycle.Event.ON_DESTROY) {
            return;
        }

        if(hasLogger) {
            if(!logger.approveCall("destroy", 1)) {
                return;
            }

            this.lifecycle.onDestroy(source);
            return;
        }

        this.lifecycle.onDestroy(source);
    }
}
