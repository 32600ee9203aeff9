/*
 * Holds one DrmEventListener in a final field fixed at construction.
 */
package app.core;

import android.os.Handler;

public final class ListenerHolder {
    public final DrmEventListener listener;

    public ListenerHolder(Handler handler, DrmEventListener listener) {
        this.listener = listener;
    }
}
