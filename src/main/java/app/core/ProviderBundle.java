/*
 * Builds a TaskRunner from six providers, asking each for a component on every create call. The
 * first, second, fifth and sixth are used through create; the third and fourth are cast to
 * SchedulerHolder and ClockHolder and used through provide.
 */
package app.core;

public final class ProviderBundle implements InstanceFactory {
    public final ContextHolder firstProvider;
    public final ContextHolder secondProvider;
    public final ContextHolder thirdProvider;
    public final ContextHolder fourthProvider;
    public final ContextHolder fifthProvider;
    public final ContextHolder sixthProvider;

    public ProviderBundle(ContextHolder firstProvider, ContextHolder secondProvider, ContextHolder thirdProvider, ContextHolder fourthProvider, ContextHolder fifthProvider, ContextHolder sixthProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
        this.fourthProvider = fourthProvider;
        this.fifthProvider = fifthProvider;
        this.sixthProvider = sixthProvider;
    }

    /**
     * Static factory that forwards to the constructor in the same argument order.
     */
    public static ProviderBundle of(ContextHolder firstProvider, ContextHolder secondProvider, ContextHolder thirdProvider, ContextHolder fourthProvider, ContextHolder fifthProvider, ContextHolder sixthProvider) {
        return new ProviderBundle(firstProvider, secondProvider, thirdProvider, fourthProvider, fifthProvider, sixthProvider);
    }

    @Override
    public final Object create() {
        // The casts fix which slot may hold what: a provider of the wrong kind in any slot fails
        // with ClassCastException only when create runs, not at construction.
        return new TaskRunner((TaskQueue) this.firstProvider.create(), (TaskStore) this.secondProvider.create(), ((SchedulerHolder) this.thirdProvider).provide(), ((ClockHolder) this.fourthProvider).provide(), (EventLogger) this.fifthProvider.create(), (RunnerSettings) this.sixthProvider.create());
    }
}
