/*
 * Provider whose resolve reads the ValueSource anew on each call, casts it to ComponentDependency
 * and returns a fresh WrappedComponent around it.
 */
package app.core;

public final class WrappedComponentFactory implements Provider {
    public final ValueSource source;

    public static WrappedComponentFactory create(ValueSource supplier) {
        return new WrappedComponentFactory(supplier);
    }

    public WrappedComponentFactory(ValueSource supplier) {
        this.source = supplier;
    }

    @Override
    public final WrappedComponent resolve() {
        return new WrappedComponent((ComponentDependency)this.source.get());
    }
}
