/*
 * Factory that builds a new MetadataCollector on each get from six providers.
 */
package app.core;

public final class MetadataProvider implements ValueFactory {
	public final ValueProvider first;
	public final ValueProvider second;
	public final ValueProvider third;
	public final ValueProvider fourth;
	public final ValueProvider fifth;
	public final ValueProvider sixth;

	public MetadataProvider(ValueProvider first, ValueProvider second, ValueProvider third, ValueProvider fourth, ValueProvider fifth, ValueProvider sixth) {
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
		this.fifth = fifth;
		this.sixth = sixth;
	}

	public static MetadataProvider create(
			ValueProvider first,
			ValueProvider second,
			ValueProvider third,
			ValueProvider fourth,
			ValueProvider fifth,
			ValueProvider sixth) {
		return new MetadataProvider(first, second, third, fourth, fifth, sixth);
	}

	@Override
	public final Object get() {
		// first, fifth and sixth are read through get(). second, third and fourth are cast to
		// their module types and asked through their provide methods. Passing any other
		// ValueProvider in those three slots throws ClassCastException on every get.
		return new MetadataCollector(
				(AppContext) first.get(),
				((SettingsModule) second).provideSettings(),
				((ExecutorModule) third).provideExecutor(),
				((QueueModule) fourth).provideQueue(),
				(MetadataStore) fifth.get(),
				(MetadataParser) sixth.get());
	}
}
