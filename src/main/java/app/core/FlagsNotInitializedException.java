/*
 * Signals that Flags was read before it was initialized.
 */
package app.core;

public final class FlagsNotInitializedException  extends  Exception {

  public FlagsNotInitializedException(Flags flags) {
    super("Flags were accessed before initialized.");
  }
}
