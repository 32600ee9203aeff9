/*
 * Binder interface with one call that passes a name, an event id and a CallbackData value.
 */
package app.core;

import android.os.IInterface;

public interface IRemoteCallback extends IInterface {
	void send(String name, String eventId, CallbackData value);
}
