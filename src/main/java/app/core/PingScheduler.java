/*
 * Runs a background watchdog that repeatedly posts a PongTask to the UI thread handler and checks
 * whether that task's flag gets set. start must come first: it stores the executor and logger and
 * reads both delays from FlagStore, and runLoop does nothing until these are set. Each round
 * sleeps one ping interval, may log a missed pong, then polls every retry delay until the flag is
 * set. The started and running flags are shared across threads, so their atomic updates stop
 * configuration or the loop from happening twice.
 */
package app.core;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PingScheduler {
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final AtomicBoolean running = new AtomicBoolean(false);

    public BackgroundExecutor executor;
    public EventLogger logger;

    public long pingIntervalMs = -1;
    public long retryDelayMs = -1;

    public PingScheduler() {}

    public final void start(BackgroundExecutor executor, EventLogger logger) {
        // getAndSet lets only the first call configure; later calls return without replacing the
        // executor, logger or delays.
        if (started.getAndSet(true)) return;

        this.executor = executor;
        this.logger = logger;

        // The -1 field defaults make runLoop return early until start has read real values here.
        this.pingIntervalMs = (long) FlagStore.getInstance().get(Flags.PING_INTERVAL_MS);
        this.retryDelayMs = (long) FlagStore.getInstance().get(Flags.RETRY_DELAY_MS);
    }

    public final void runLoop() {
        if (!started.get() || pingIntervalMs < 0 || retryDelayMs < 0) return;
        // compareAndSet allows one submitted loop; further calls return while running stays true.
        if (!running.compareAndSet(false, true)) return;
        if (executor == null) return;

        executor.submit(() -> {
            while (running.get()) {
                // Each round gets a new flag, so a value set during an earlier round does not
                // carry over.
                AtomicBoolean pongReceived = new AtomicBoolean(false);
                UiThread.HANDLER.post(new PongTask(pongReceived));
                try {
                    Thread.sleep(pingIntervalMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }

                // An event is sent only if the flag is still unset after the full interval, the
                // LOG_MISSED_PONG flag is on and a logger was given.
                if (!pongReceived.get() && (boolean) FlagStore.getInstance().get(Flags.LOG_MISSED_PONG) && logger != null) {
                    LogEvent payload = logger.newEvent();
                    payload.put("action", "paa");
                    payload.send();
                }

                // Wait until the posted task has run before starting the next round
                while (true) {
                    try {
                        Thread.sleep(retryDelayMs);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                    if (pongReceived.get()) break;
                }
            }
        });
    }
}
