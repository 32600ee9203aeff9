/*
 * SignalCollectorBase subclass that keeps its own reference to the collector it also passes to the
 * base. On each impression, it calls that collector's get.
 */
package app.core;

public final class SignalCollector extends SignalCollectorBase {
	public final Collector collector;

	public SignalCollector(Reporter reporter, ZoneWatcher zoneWatcher, Monitor monitor, SignalSensor sensor, SensorListener sensorListener, SignalHandler handler, Updater updater, EventHandler eventHandler, Notifier notifier, Tracker tracker, Collector collector) {
		super(reporter, zoneWatcher, monitor, sensor, sensorListener, handler, updater, eventHandler, notifier, tracker, collector);
		this.collector = collector;
	}

	@Override
	public final void onImpression() {
		// The value returned by get is discarded.
		collector.get();
	}
}
