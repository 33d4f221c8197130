// Test host: starts the app from its LAUNCHER activity under Robolectric (see HostStart).
// Run with `mvn -q test-compile exec:exec`.
package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Launcher {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(HostStart.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
