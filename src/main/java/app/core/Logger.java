/*
 * Creates a class's logger, choosing DalvikLogger on a Dalvik VM and JavaLogger elsewhere.
 */
package app.core;

public abstract class Logger {

  public static Logger forClass(final Class aClass) {

    return (System.getProperty("java.vm.name").equalsIgnoreCase("Dalvik")) ? new DalvikLogger(aClass.getSimpleName()) : new JavaLogger(aClass.getSimpleName());
  }

  public abstract void log(String msg);
}
