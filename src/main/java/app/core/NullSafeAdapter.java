/*
 * Wraps a JSON adapter so null passes through both ways: a JSON null token is consumed by nextNull
 * and its result returned, and a null object is written as a null value. All other reading and
 * writing goes to the delegate.
 */
package app.core;

public final class NullSafeAdapter extends JsonValueAdapter {
    public final JsonValueAdapter delegate;

    public NullSafeAdapter(JsonValueAdapter adapter) {
        this.delegate = adapter;
    }

    @Override
    public Object fromJson(JsonInput input) {
        if (input.peek() == JsonInput.Token.NULL) {
            return input.nextNull();
        }
        return this.delegate.fromJson(input);
    }

    @Override
    public void toJson(JsonOutput output, Object obj) {
        if (obj == null) {
            output.nullValue();
        } else {
            this.delegate.toJson(output, obj);
        }
    }

    @Override
    public String toString() {
        return this.delegate + ".nullSafe()";
    }
}
