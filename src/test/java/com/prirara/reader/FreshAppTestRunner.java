package com.prirara.reader;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import com.prirara.testing.AppTestRunner;

/**
 * AppTestRunner with a sandbox of its own for every test: the app keeps its state in static
 * fields (signed-in user, shelf, database singletons bound to the storage folder of the test that
 * first opened them), which would otherwise carry from one test into the next.
 */
public class FreshAppTestRunner extends AppTestRunner {

	public FreshAppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// An otherwise unused class name makes the configuration, and so the sandbox, unique.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass("sandbox.for." + method.getDeclaringClass().getName() + "." + method.getName())
				.build();
	}
}
