/*
 * Observes session changes of the CRASHLYTICS kind and records each new session id in a
 * SessionKeyStore built over the given FileStorage. readSessionKey and writeSessionKey pass
 * straight through to that store. isEnabled follows the collection flag in CollectionSettings.
 */
package app.core;

public class SessionListener implements SessionObserver {
    public final SessionKeyStore sessionStore;
    public final CollectionSettings settings;

    public SessionListener(CollectionSettings settings, FileStorage storage) {
        this.settings = settings;
        this.sessionStore = new SessionKeyStore(storage);
    }

    @Override
    public void onSessionChanged(SessionObserver.SessionDetails sessionDetails) {
        AppLogger.getLogger().debug("App Quality Sessions session changed: " + sessionDetails);
        // Only the session id from the details is stored; the rest of the details is only logged.
        sessionStore.updateSessionId(sessionDetails.getSessionId());
    }

    @Override
    public SessionObserver.Kind getType() {
        return SessionObserver.Kind.CRASHLYTICS;
    }

    public String readSessionKey(String previousId) {
        return sessionStore.readSessionKey(previousId);
    }

    public void writeSessionKey(String sessionId) {
        sessionStore.writeSessionKey(sessionId);
    }

    @Override
    public boolean isEnabled() {
        return settings.isCollectionEnabled();
    }

}
