/*
 * Declares a measurement sink: starting and stopping, flushing or clearing its queue, and logging
 * events by numeric codes, with a Payload or as a Bundle.
 */
package app.core;

import android.os.Bundle;

public interface MeasurementSink {
   void start();

   void stop();

   void flushQueue();

   void clearQueue();

   void logEvent(int category, int code, int value, long timestamp, int extra);

   void logEventWithPayload(int category, int code, Payload payload, long timestamp, int extra);

   void logBundle(Bundle bundle);
}
