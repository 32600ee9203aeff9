/*
 * A Provider whose getValue returns null on every call; create is a static shorthand for the
 * constructor.
 */
package app.core;

public final class NullResultFactory implements Provider {
  public NullResultFactory(RequestBuilder requestBuilder) {
  }

  public static NullResultFactory create(RequestBuilder requestBuilder) {
    return new NullResultFactory(requestBuilder);
  }

  @Override
  public final Object getValue() {
    return null;
  }
}
