/*
 * A Provider that reads a ContextHolder's value, casts it to ValidatedResult and runs
 * ResultChecker.check on it before returning it.
 */
package app.core;

public final class ValidatedResultProvider implements Provider {
  public final ContextHolder provider;

  public ValidatedResultProvider(ResultBuilder resultBuilder, ContextHolder contextHolder) {
    this.provider = contextHolder;
  }

  public static ValidatedResultProvider create(ResultBuilder resultBuilder, ContextHolder contextHolder) {
    return new ValidatedResultProvider(resultBuilder, contextHolder);
  }

  @Override
  public final Object getValue() {
    // A value of any other type fails here with ClassCastException.
    ValidatedResult result = (ValidatedResult)this.provider.getValue();
    ResultChecker.check(result);
    return result;
  }
}
