package app.core;

/**
 * Registration state; each with, as and clear method returns a new instance built through
 * toBuilder.
 */
public abstract class PushRegistration {
    /**
     * The default starts in ATTEMPT_MIGRATION with time and expiry 0, so needsRegistration is
     * true.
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
        return getStatus() == RegistrationStore.Status.NOT_GENERATED || getStatus() == RegistrationStore.Status.ATTEMPT_MIGRATION;
    }

    public PushRegistration withNotGenerated() {
        return toBuilder().setStatus(RegistrationStore.Status.NOT_GENERATED).build();
    }

    public PushRegistration asUnregistered(String str) {
        return toBuilder().setFid(str).setStatus(RegistrationStore.Status.UNREGISTERED).build();
    }

    public PushRegistration withRegisterError(String str) {
        return toBuilder().setErrorMessage(str).setStatus(RegistrationStore.Status.REGISTER_ERROR).build();
    }

    /**
     * Updates only token, time and expiry; status and fid are kept.
     */
    public PushRegistration withToken(String str, long j, long j2) {
        return toBuilder().setToken(str).setTime(j).setExpiresAt(j2).build();
    }

    /**
     * Clears only the token; status is kept, so a registered entry stays REGISTERED.
     */
    public PushRegistration clearToken() {
        return toBuilder().setToken(null).build();
    }

    /**
     * The argument order differs from the setter order: j is the expiry, j2 the time, str2 the
     * registration id and str3 the token.
     */
    public PushRegistration withRegistered(String str, String str2, long j, String str3, long j2) {
        return toBuilder().setFid(str).setStatus(RegistrationStore.Status.REGISTERED).setToken(str3).setRegistrationId(str2).setTime(j2).setExpiresAt(j).build();
    }

    public static abstract class Builder {
        public abstract PushRegistration build();

        public abstract Builder setErrorMessage(String str);

        public abstract Builder setExpiresAt(long j);

        public abstract Builder setFid(String str);

        public abstract Builder setRegistrationId(String str);

        public abstract Builder setStatus(RegistrationStore.Status status);

        public abstract Builder setTime(long j);

        public abstract Builder setToken(String str);
    }
}
