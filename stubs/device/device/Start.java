// Stands in for the device (screen, touch, GPS, pushes) with Robolectric as host: the start
// command's entry point. It runs Console through JUnit in this JVM, so that standard input stays
// the terminal's (or the pipe's).
package device;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Console.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
