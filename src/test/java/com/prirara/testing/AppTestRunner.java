package com.prirara.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for the app: android-all carries stripped org.apache.http classes that would
 * shadow httpclient's, so that package is left to the test class path, as is the stand-in server.
 * Every test gets a sandbox (class loader) of its own, as a fresh process of the app: the app keeps
 * the signed-in user, the shelf and its database helpers in static fields.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("com.prirara.stubserver.")
                // a class name no code uses makes the configuration, and so the sandbox, this test's own
                .doNotAcquireClass("sandbox.of." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }
}
