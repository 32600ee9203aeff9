/*
 * Unchecked exception that carries an HTTP response along with its status code and message. The
 * exception text is built as "HTTP <code> <message>", for example "HTTP 404 Not Found".
 */
package app.core;

import java.util.Objects;

public class HttpException extends RuntimeException {
    public final int code;
    public final String message;
    /**
     * transient keeps the response out of Java serialization, so after deserialization it is null
     * while code and message remain.
     */
    public final transient HttpResponse response;

    public HttpException(HttpResponse response) {
        // getMessage runs before any field is set, so a null response fails there with "response
        // == null".
        super(getMessage(response));
        this.code = response.code();
        this.message = response.message();
        this.response = response;
    }

    public static String getMessage(HttpResponse response) {
        Objects.requireNonNull(response, "response == null");
        return "HTTP " + response.code() + " " + response.message();
    }
}
