/*
 * Relays event callbacks to two optional receivers that can be replaced at any time. Most events
 * go to an EventDelegate, while load failures, failures with a message and reported errors go to a
 * LoadListener. onLoaded notifies both, delegate first. Every method is synchronized on the
 * instance, so setters and events never interleave. Each event skips its receiver when that
 * receiver is null, and such events are dropped rather than queued.
 */
package app.core;

public final class ForwardingListener extends ListenerBase implements EventSink {
	/**
	 * Null until setDelegate is called; while null, delegate-bound events are lost.
	 */
	public EventDelegate delegate;
	/**
	 * Null until setListener is called; while null, load outcomes are lost.
	 */
	public LoadListener listener;

	@Override
	public final synchronized void onClicked() {
		// Receivers are called while this object's lock is held, so a slow receiver delays every
		// other event and both setters.
		EventDelegate current = delegate;
		if (current != null) current.onClicked();
	}

	@Override
	public final synchronized void onClosed() {
		EventDelegate current = delegate;
		if (current != null) current.onClosed();
	}

	@Override
	public final synchronized void onFailed(int code) {
		LoadListener currentListener = listener;
		if (currentListener != null) currentListener.onLoadFailed(code);
	}

	@Override
	public final synchronized void onImpression() {
		EventDelegate current = delegate;
		if (current != null) current.onImpression();
	}

	@Override
	public final synchronized void onLeftApplication() {
		EventDelegate current = delegate;
		if (current != null) current.onLeftApplication();
	}

	@Override
	public final synchronized void onLoaded() {
		EventDelegate current = delegate;
		if (current != null) current.onLoaded();

		LoadListener currentListener = listener;
		if (currentListener != null) currentListener.onLoadSucceeded();
	}

	@Override
	public final synchronized void onOpened() {
		EventDelegate current = delegate;
		if (current != null) current.onOpened();
	}

	@Override
	public final synchronized void onCompleted() {
		EventDelegate current = delegate;
		if (current != null) current.onCompleted();
	}

	@Override
	public final synchronized void onStarted() {
		EventDelegate current = delegate;
		if (current != null) current.onStarted();
	}

	@Override
	public final synchronized void onStopped() {
		EventDelegate current = delegate;
		if (current != null) current.onStopped();
	}

	@Override
	public final synchronized void onShown() {
		EventDelegate current = delegate;
		if (current != null) current.onShown();
	}

	@Override
	public final synchronized void onInfo(EventInfo info) {
		EventDelegate current = delegate;
		if (current != null) current.onInfo(info);
	}

	@Override
	public final synchronized void onPaused() {
		EventDelegate current = delegate;
		if (current != null) current.onPaused();
	}

	@Override
	public final synchronized void onResumed() {
		EventDelegate current = delegate;
		if (current != null) current.onResumed();
	}

	@Override
	public final synchronized void onEvent(String name, String value) {
		EventDelegate current = delegate;
		if (current != null) current.onEvent(name, value);
	}

	@Override
	public final synchronized void onStatusChanged(int status) {
		EventDelegate current = delegate;
		if (current != null) current.onStatusChanged(status);
	}

	@Override
	public final synchronized void onItemEvent(EventItem item, String value) { }

	@Override
	public final synchronized void onMessage(String message) {
		EventDelegate current = delegate;
		if (current != null) current.onMessage(message);
	}

	@Override
	public final synchronized void onError(ErrorInfo error) {
		EventDelegate current = delegate;
		if (current != null) current.onError(error);
	}

	@Override
	public final synchronized void onDetails(EventDetails details) {
		EventDelegate current = delegate;
		if (current != null) current.onDetails(details);
	}

	@Override
	public final synchronized void setListener(LoadListener newListener) {
		listener = newListener;
	}

	@Override
	public final synchronized void onFailedWithMessage(int code, String message) {
		LoadListener currentListener = listener;
		if (currentListener != null) currentListener.onLoadFailedWithMessage(code, message);
	}

	@Override
	public final synchronized void onErrorReported(ErrorInfo error) {
		LoadListener currentListener = listener;
		if (currentListener != null) currentListener.onLoadError(error);
	}

	public final synchronized void setDelegate(EventDelegate newDelegate) {
		delegate = newDelegate;
	}
}
