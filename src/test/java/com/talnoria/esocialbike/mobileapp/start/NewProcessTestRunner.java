package com.talnoria.esocialbike.mobileapp.start;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a sandbox of its own, as a device starts the app in a new process: no static
 * state of an earlier start (singletons, the activities counted as alive) is carried over.
 */
public class NewProcessTestRunner extends RobolectricTestRunner {

    public NewProcessTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // a class name that exists nowhere makes the configuration, hence the sandbox, the test's own
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }
}
