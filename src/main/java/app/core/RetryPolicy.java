/*
 * Keeps the maximum retry count given at construction as an immutable field.
 */
package app.core;

public final class RetryPolicy {
    public final int maxRetries;

    public RetryPolicy(int maxRetries, int intervalSeconds, boolean notify) {
        this.maxRetries = maxRetries;
    }
}
