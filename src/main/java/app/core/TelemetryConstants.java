/*
 * Declares one client telemetry FeatureDescriptor and exposes it as the single element of
 * allFeatures.
 */
package app.core;

/**
 * Feature descriptors for client telemetry.
 */
public abstract class TelemetryConstants {

  public static final FeatureDescriptor clientTelemetry = new FeatureDescriptor("CLIENT_TELEMETRY", 1L);

  public static final FeatureDescriptor[] allFeatures = {
    TelemetryConstants.clientTelemetry
  };
}
