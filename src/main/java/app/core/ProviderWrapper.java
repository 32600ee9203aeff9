/*
 * Provider that, on each resolve call, reads its ValueSource, casts the value to ServiceDependency
 * and wraps it in a new WrappedService; nothing is cached between calls.
 */
package app.core;

public final class ProviderWrapper implements Provider {
    public final ValueSource source;

    public static ProviderWrapper create(ValueSource supplier) {
        return new ProviderWrapper(supplier);
    }

    public ProviderWrapper(ValueSource supplier) {
        this.source = supplier;
    }

    @Override
    public final Object resolve() {
        return new WrappedService((ServiceDependency) this.source.get());
    }
}
