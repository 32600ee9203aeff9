/*
 * Reports a fixed consent failure when run: it builds a ConsentError with code 1 and the message
 * "No consentInformation.", turns it into a ConsentResult and passes that to the stored failure
 * callback.
 */
package app.core;

public final class ConsentFailureRunnable implements Runnable {
    public final ConsentInfoLoader.FailureCallback callback;

    public ConsentFailureRunnable(ConsentInfoLoader.FailureCallback callback) {
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ConsentResult consentResult = new ConsentError(1, "No consentInformation.").toResult();
        this.callback.onFailure(consentResult);
    }
}
