/*
 * Signal listener that does not handle signals itself: each received signal is wrapped with the
 * stored source and posted to that source's queue.
 */
package app.core;

import java.util.Objects;

public final class EventForwarder extends SignalListener {
    public final SignalSource source;

    public EventForwarder(SignalSource source, SignalHandler handler) {
        Objects.requireNonNull(source);
        this.source = source;
    }

    @Override
    public final void onSignal(Signal event) {
        SignalSource signalSource = this.source;
        SignalSource.getQueue(signalSource).post(SignalSource.wrap(signalSource, event));
    }
}
