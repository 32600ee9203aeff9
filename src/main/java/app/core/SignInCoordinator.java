package app.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.Set;

/**
 * Runs a sign-in client and passes its results to the sign-in callbacks.
 */
public final class SignInCoordinator extends SignInCallbackStub implements ApiClient.ConnectionCallbacks, ApiClient.OnConnectionFailedListener {
    public static final ApiSpec.ClientBuilder DEFAULT_FACTORY = SignInApi.CLIENT_BUILDER;
    private final Set scopes;
    private final Context context;
    private final Handler handler;
    private final ClientConfig settings;
    private final ApiSpec.ClientBuilder factory;
    public SignInClient client;
    public SignInCallbacks callbacks;

    /**
     * Uses the default client factory; the client settings must not be null.
     */
    public SignInCoordinator(Context context, Handler handler, ClientConfig clientSettings) {
        this.context = context;
        this.handler = handler;
        this.settings = (ClientConfig) Checks.checkNotNull(clientSettings, "ClientSettings must not be null");
        this.scopes = clientSettings.getScopes();
        this.factory = DEFAULT_FACTORY;
    }

    /**
     * Replaces any running client with a new one and starts the sign-in for the given callbacks
     */
    public final void startSignIn(SignInCallbacks callbacks) {
        // Only one client runs per coordinator, because the previous one is disconnected before it
        // is replaced.
        SignInClient previous = this.client;
        if (previous != null) {
            previous.disconnect();
        }
        // Set before buildClient, which receives these settings. The value is this coordinator's
        // identity hash.
        this.settings.setSessionId(System.identityHashCode(this));
        // This object is passed as both the connection callbacks and the failure listener, so the
        // client reports back through onConnected and onConnectionFailed.
        this.client = (SignInClient) this.factory.buildClient(this.context, this.handler.getLooper(), this.settings, this.settings.getSignInOptions(), this, this);
        // Assigned before connect() so results that arrive after connecting can reach these
        // callbacks.
        this.callbacks = callbacks;
        Set set = this.scopes;
        // With null or empty scopes the client is built but never connected, and an
        // EmptyScopesTask is posted instead.
        if (set != null) {
            if (!set.isEmpty()) {
                this.client.connect();
                return;
            }
        }
        this.handler.post(new EmptyScopesTask(this));
    }

    /**
     * Disconnects the current client, if any
     */
    public final void disconnect() {
        SignInClient current = this.client;
        if (current != null) {
            current.disconnect();
        }
    }

    /**
     * Passes a connection failure to the callbacks
     */
    @Override
    public final void onConnectionFailed(ConnectionStatus connectionResult) {
        // callbacks is null until startSignIn has run.
        this.callbacks.onSignInFailed(connectionResult);
    }

    /**
     * Passes a suspended connection to the callbacks
     */
    @Override
    public final void onConnectionSuspended(int cause) {
        this.callbacks.onConnectionSuspended(cause);
    }

    /**
     * Starts the sign-in once the client is connected
     */
    @Override
    public final void onConnected(Bundle connectionHint) {
        this.client.signIn(this);
    }

    /**
     * Handles the sign-in response on the handler's thread
     */
    @Override
    public final void onSignInResultReceived(SignInResponse signInResponse) {
        // Posted so the callbacks run on the handler's looper thread instead of the calling
        // thread.
        SignInResultTask task = new SignInResultTask(this, signInResponse);
        this.handler.post(task);
    }

    public static SignInCallbacks getCallbacks(SignInCoordinator signInCoordinator) {
        return signInCoordinator.callbacks;
    }

    /**
     * Reports the sign-in response to the callbacks and disconnects the client
     */
    public static void onSignInResult(SignInCoordinator signInCoordinator, SignInResponse signInResponse) {
        // Success needs both statuses: the response's own, and then that of its account response,
        // which must be present once the first succeeds.
        var connectionResult = signInResponse.getStatus();
        if (connectionResult.isSuccess()) {
            AccountResponse resolveAccountResponse = (AccountResponse) Checks.checkNotNull(signInResponse.getAccountResponse());
            connectionResult = resolveAccountResponse.getStatus();
            if (connectionResult.isSuccess()) {
                signInCoordinator.callbacks.onSignInSucceeded(resolveAccountResponse.getAccountAccessor(), signInCoordinator.scopes);
            } else {
                String concat = String.valueOf(connectionResult);
                Exception exception = new Exception();
                // Logged with a fresh Exception to capture the stack, since the outer status
                // reported success.
                Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: ".concat(concat), exception);
                signInCoordinator.callbacks.onSignInFailed(connectionResult);
            }
        } else {
            signInCoordinator.callbacks.onSignInFailed(connectionResult);
        }
        // Disconnects on every outcome, after the callbacks have been told.
        signInCoordinator.client.disconnect();
    }
}
