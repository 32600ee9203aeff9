/*
 * A Provider that builds a new ContextResource on every get() from its holder's context. The
 * holder must also be a ContextSupplier, or the cast fails.
 */
package app.core;

public final class ContextFactory implements Provider {
    public final ContextHolder holder;

    public ContextFactory(ContextHolder holder) {
        this.holder = holder;
    }

    public static ContextFactory create(ContextHolder holder) {
        return new ContextFactory(holder);
    }

    @Override
    public final ContextResource get() {
        return new ContextResource(((ContextSupplier) holder).getContext());
    }
}
