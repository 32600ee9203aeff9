/*
 * Immutable holder pairing a value with an EventSink callback and a string tag.
 */
package app.core;

public final class TaggedValue {
	public final Object value;
	public final EventSink callback;
	public final String tag;

	public TaggedValue(Object value, EventSink callback, String tag) {
		this.value = value;
		this.callback = callback;
		this.tag = tag;
	}
}
