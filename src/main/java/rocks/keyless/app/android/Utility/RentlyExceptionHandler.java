package rocks.keyless.app.android.Utility;

/**
 * Exception handler.
 */

public class RentlyExceptionHandler {

    /**
     * This is wrapper for the exception.
     *
     * @param e
     */
    public static void rentlyExceptionHandler(Exception e) {
        Utility.printStackTrace(e);

    }
}
