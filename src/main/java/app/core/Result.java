/*
 * Models a two-way outcome as two final subclasses. Callers tell them apart with instanceof and
 * read data or exception from the matching one.
 */
package app.core;

/**
 * Outcome of a lookup (METAR request, stored locations): a Success carrying the data or an Error
 * carrying the exception.
 */
public abstract class Result<T> {

    public static final class Success<T> extends Result<T> {
        public final T data;

        public Success(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }

    public static final class Error<T> extends Result<T> {
        public final Exception exception;

        public Error(Exception exception) {
            this.exception = exception;
        }

        public Exception getException() {
            return exception;
        }
    }
}
