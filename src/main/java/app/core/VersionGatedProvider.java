/*
 * Provider that picks between two values depending on a list of version strings read from a third
 * source.
 */
package app.core;

import java.util.List;

public final class VersionGatedProvider implements Provider {
    public final ValueSource primarySource;
    public final ValueSource fallbackSource;
    public final ValueSource sdkVersions;

    public VersionGatedProvider(ValueSource primarySource, ValueSource fallbackSource, ValueSource sdkVersions) {
        this.primarySource = primarySource;
        this.fallbackSource = fallbackSource;
        this.sdkVersions = sdkVersions;
    }

    public static VersionGatedProvider create(ValueSource primarySource, ValueSource fallbackSource, ValueSource sdkVersions) {
        return new VersionGatedProvider(primarySource, fallbackSource, sdkVersions);
    }

    @Override
    public final Object resolve() {
        // Both values are fetched on every call, even when the fallback replaces the primary. If
        // the version list contains the string "29" the fallback is returned, otherwise the
        // primary, and either must pass the non-null check.
        Object value = ((PrimaryFactory) this.primarySource).resolve();
        FallbackValue value2 = (FallbackValue) this.fallbackSource.get();
        List list = (List) this.sdkVersions.get();
        if (list.contains("29")) value = value2;
        ResultChecker.checkNotNull(value);
        return value;
    }
}
