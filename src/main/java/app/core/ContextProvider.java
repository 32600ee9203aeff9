/*
 * Supplies the Context held by an AppModule as a ValueProvider; get and the static provideContext
 * both return it after NullChecks.checkNotNull.
 */
package app.core;

import android.content.Context;

public final class ContextProvider implements ValueProvider {
   public final AppModule module;

   public ContextProvider(AppModule module) {
      this.module = module;
   }

   public static Context provideContext(AppModule module) {
      return (Context)NullChecks.checkNotNull(module.getContext());
   }

   public static ContextProvider create(AppModule module) {
      return new ContextProvider(module);
   }

   @Override
   public Context get() {
      return provideContext(this.module);
   }
}
