package app.core;

import java.util.List;

public final class VersionGatedProvider implements Provider {
    public final ValueSource primarySource;
    public final ValueSource fallbackSource;
    public final ValueSource sdkVersions;

    public VersionGatedProvider(ValueSource e1, ValueSource e2, ValueSource e02) {
        this.primarySource = e1;
        this.fallbackSource = e2;
        this.sdkVersions = e02;
    }

    public static VersionGatedProvider create(ValueSource e1, ValueSource e2, ValueSource e02) {
        return new VersionGatedProvider(e1, e2, e02);
    }

    @Override
    public final Object resolve() {
        Object value = ((PrimaryFactory) this.primarySource).resolve();
        FallbackValue value2 = (FallbackValue) this.fallbackSource.get();
        List list = (List) this.sdkVersions.get();
        if (list.contains("29")) value = value2;
        ResultChecker.checkNotNull(value);
        return value;
    }
}
