/*
 * Push registration record made of a RegistrationStore.Status plus fid, token, registration id,
 * error message and two times. Each with, as and clear method copies the record through toBuilder,
 * changes some fields and builds a new record. The is and needs methods test only the status.
 */
package app.core;

public abstract class PushRegistration {
    /**
     * Starting record: status ATTEMPT_MIGRATION with expiry and time zero; other fields are not
     * set here.
     */
    public static PushRegistration DEFAULT = defaultBuilder().build();

    public static Builder defaultBuilder() {
        return new AutoPushRegistration.Builder().setExpiresAt(0L).setStatus(RegistrationStore.Status.ATTEMPT_MIGRATION).setTime(0L);
    }

    public abstract long getExpiresAt();

    public abstract String getFid();

    public abstract String getToken();

    public abstract long getTime();

    public abstract RegistrationStore.Status getStatus();

    public abstract String getRegistrationId();

    public abstract String getErrorMessage();

    public abstract Builder toBuilder();

    public boolean isRegistered() {
        return getStatus() == RegistrationStore.Status.REGISTERED;
    }

    public boolean isUnregistered() {
        return getStatus() == RegistrationStore.Status.UNREGISTERED;
    }

    public boolean isRegisterError() {
        return getStatus() == RegistrationStore.Status.REGISTER_ERROR;
    }

    public boolean isAttemptingMigration() {
        return getStatus() == RegistrationStore.Status.ATTEMPT_MIGRATION;
    }

    public boolean needsRegistration() {
        // True for both NOT_GENERATED and ATTEMPT_MIGRATION, so DEFAULT needs registration.
        return getStatus() == RegistrationStore.Status.NOT_GENERATED || getStatus() == RegistrationStore.Status.ATTEMPT_MIGRATION;
    }

    public PushRegistration withNotGenerated() {
        // Only the status changes; fid, token and other fields carry over.
        return toBuilder().setStatus(RegistrationStore.Status.NOT_GENERATED).build();
    }

    public PushRegistration asUnregistered(String fid) {
        return toBuilder().setFid(fid).setStatus(RegistrationStore.Status.UNREGISTERED).build();
    }

    public PushRegistration withRegisterError(String errorMessage) {
        // Sets the error message and REGISTER_ERROR status; fid, token and registration id are
        // kept.
        return toBuilder().setErrorMessage(errorMessage).setStatus(RegistrationStore.Status.REGISTER_ERROR).build();
    }

    public PushRegistration withToken(String token, long time, long expiresAt) {
        // Status is not touched; only token and the two times change.
        return toBuilder().setToken(token).setTime(time).setExpiresAt(expiresAt).build();
    }

    public PushRegistration clearToken() {
        // Only the token is cleared; status, fid and registration id stay.
        return toBuilder().setToken(null).build();
    }

    /**
     * The argument order differs from the setter order.
     */
    public PushRegistration withRegistered(String fid, String registrationId, long expiresAt, String token, long time) {
        // The error message is not cleared, so one left by withRegisterError stays on the
        // registered record.
        return toBuilder().setFid(fid).setStatus(RegistrationStore.Status.REGISTERED).setToken(token).setRegistrationId(registrationId).setTime(time).setExpiresAt(expiresAt).build();
    }

    public static abstract class Builder {
        public abstract PushRegistration build();

        public abstract Builder setErrorMessage(String errorMessage);

        public abstract Builder setExpiresAt(long expiresAt);

        public abstract Builder setFid(String fid);

        public abstract Builder setRegistrationId(String registrationId);

        public abstract Builder setStatus(RegistrationStore.Status status);

        public abstract Builder setTime(long time);

        public abstract Builder setToken(String token);
    }
}
