/*
 * Completes a CompletableResult from one network response. A string response, or null, fails it
 * with ResponseException (carrying the text when there is one); a JSON response is decoded through
 * the parser's decoder and set as the result. completion.finish runs in a finally block on every
 * path, including after an ignored exception.
 */
package app.core;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonResponseCallback implements ResponseCallback {
    public final ResponseParser parser;
    public final Completion completion;
    public final CompletableResult taskSource;

    public JsonResponseCallback(ResponseParser parser, Completion completion, CompletableResult taskSource) {
        Objects.requireNonNull(parser);
        this.parser = parser;
        this.completion = completion;
        this.taskSource = taskSource;
    }

    @Override
    public final void onResponse(String response) {
        // An IllegalStateException raised while setting the failure is ignored; finish still runs
        // below.
        try {
            if (response == null) {
                this.taskSource.setException(new ResponseException());
            } else {
                this.taskSource.setException(new ResponseException(response));
            }
        } catch (IllegalStateException unused) {
        } finally {
            this.completion.finish();
        }
    }

    @Override
    public final void onJsonResponse(JSONObject response) {
        try {
            // A JSONException from decoding becomes the task's failure; an IllegalStateException
            // from setting the result is ignored.
            this.taskSource.setResult(ResponseParser.getDecoder(this.parser).decode(response));
        } catch (IllegalStateException unused) {
        } catch (JSONException e) {
            this.taskSource.setException(e);
        } finally {
            this.completion.finish();
        }
    }
}
