package com.garteno.barometerplus;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Robolectric runner for the main screen: a System.exit called from the app's screens (the
 * signature check's refusal) is recorded instead of ending the JVM, and the screen goes on. The
 * recorded status is the system property "intercepted.exit" (unset: no exit was requested).
 * The whole app is instrumented, so all of it reads one clock, Robolectric's, which each test
 * starts at the machine's time.
 */
public class ExitInterceptingRunner extends RobolectricTestRunner {

    public static final String PROPERTY = "intercepted.exit";

    public ExitInterceptingRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        List<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
        interceptors.add(new ExitInterceptor());
        return interceptors;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("com.garteno.barometerplus")
                .addInstrumentedPackage("app.core")
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        sandbox.bootstrappedClass(android.os.SystemClock.class).getMethod("setCurrentTimeMillis", long.class)
                .invoke(null, System.currentTimeMillis());
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /** Called instead of System.exit(status). */
    public static void recordExit(int status) {
        System.setProperty(PROPERTY, Integer.toString(status));
    }

    public static final class ExitInterceptor extends Interceptor {

        public ExitInterceptor() {
            super(new MethodRef(System.class, "exit"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature methodSignature) {
            return (theClass, value, params) -> {
                recordExit((Integer) params[0]);
                return null;
            };
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            return MethodHandles.lookup().findStatic(ExitInterceptingRunner.class, "recordExit",
                    MethodType.methodType(void.class, int.class));
        }
    }
}
