/*
 * Turns a response into an already completed AsyncResult by mapping it through the held
 * ResponseMapper. Exceptions thrown by the mapping propagate to the caller.
 */
package app.core;

import org.json.JSONException;

public final class ResultConverter implements AsyncConverter {
    public final ResponseMapper converter;

    public ResultConverter(ResponseMapper converter) {
        this.converter = converter;
    }

    @Override
    public final AsyncResult convert(Object response) throws ConversionException, ResponseException, JSONException {
        return AsyncResults.completed(this.converter.map(response));
    }
}
