// Test host: the Robolectric runner every test and the launcher use. It starts the backend
// replacement server (stubs/server) once per JVM and keeps the server's classes out of
// Robolectric's sandbox, so every sandbox talks to that one server.
package host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import backend.Backend;

public class HerbuyRunner extends RobolectricTestRunner {

	public HerbuyRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		Backend.start();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Robolectric normally loads classes afresh in each sandbox; here the backend classes are
		// not, so all sandboxes share its static state.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("backend").build();
	}
}
