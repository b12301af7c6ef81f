package com.prirara.reader;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import com.prirara.testing.AppTestRunner;

/**
 * AppTestRunner that gives every test its own sandbox (class loader). The app keeps the signed-in
 * user, the shelf and its database helpers in static fields, bound to the storage folder of the
 * test that set them first; in a shared sandbox they would carry into the next test.
 */
public class ReaderSandboxRunner extends AppTestRunner {

	public ReaderSandboxRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// a class name no code uses makes the configuration, and so the sandbox, this test's own
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass("sandbox.of." + method.getDeclaringClass().getName() + "." + method.getName()).build();
	}
}
