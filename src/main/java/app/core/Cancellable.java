package app.core;

/**
 * Contract for something released by one dispose call.
 */
public interface Cancellable {
    void dispose();
}
