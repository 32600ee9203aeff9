/*
 * Implements Config with an empty onFrameRendered, so rendered-frame notifications have no effect.
 */
package app.core;

import android.media.MediaFormat;

/** Ignores every frame callback. */
public final class NoOpFrameRenderer implements Config {
  @Override
  public final void onFrameRendered(long presentationTimeUs, long systemTimeNs, Feature format, MediaFormat formatType) {
  }
}
