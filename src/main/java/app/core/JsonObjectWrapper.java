/*
 * JSON object node backed by an OrderedMap; equality and hashing depend only on that map.
 */
package app.core;

import java.util.Set;

public final class JsonObjectWrapper extends JsonNode {

	public final OrderedMap map = new OrderedMap(false);

	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		// Two wrappers are equal when their maps are equal, regardless of identity.
		return other instanceof JsonObjectWrapper && ((JsonObjectWrapper) other).map.equals(map);
	}

	@Override
	public int hashCode() {
		return map.hashCode();
	}

	public void putEntry(String key, JsonNode value) {
		// A null value is stored as JsonNullValue.INSTANCE, so entries added here never hold Java
		// null.
		map.put(key, value == null ? JsonNullValue.INSTANCE : value);
	}

	public Set entrySet() {
		return map.entrySet();
	}
}
