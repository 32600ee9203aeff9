/*
 * Factory that builds a new ScheduledTask on each get from the default clock, a task runner and
 * config values.
 */
package app.core;

public final class TripleProvider implements ValueFactory {
	public final ValueProvider second;
	public final ValueProvider third;

	public TripleProvider(ValueProvider first, ValueProvider second, ValueProvider third) {
		this.second = second;
		this.third = third;
	}

	public static TripleProvider create(ValueProvider first, ValueProvider second, ValueProvider third) {
		return new TripleProvider(first, second, third);
	}

	@Override
	public final Object get() {
		// The clock comes from DefaultClock.instance() rather than from a provider.
		Clock clock = DefaultClock.instance();
		// second and third must be RunnerModule and ValuesModule; otherwise each get throws
		// ClassCastException.
		TaskRunner runner = ((RunnerModule) second).provideRunner();
		ConfigValues values = ((ValuesModule) third).get();
		return new ScheduledTask(clock, runner, values);
	}
}
