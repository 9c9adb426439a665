package rocks.keyless.app.android.Utility;

import android.content.Context;
import android.os.PowerManager;

/**
 * Static holder for a single wake lock.
 */

public abstract class WakeLocker {

    /**
     * Only one lock is tracked. A new acquire replaces the previous one.
     */
    private static PowerManager.WakeLock wakeLock = null;

    /**
     * Keeps the CPU running until the lock is released.
     */
    public static void acquire(Context context) {

        try {
            // Any earlier lock is released first, so repeated acquire calls never leave an old
            // lock held.
            releaseIfAquired();

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, "com.example.groupaccounting.WakeLock");
            wakeLock.setReferenceCounted(true);
            wakeLock.acquire();

        } catch (Exception e) {
            // Failures are logged and swallowed. Callers can check isAquired afterwards.
            Utility.printStackTrace(e);
        }
    }

    /**
     * Releases the wake lock.
     */
    public static void release() {
        try {
            if (wakeLock != null) {
                wakeLock.release();
                // Cleared so that isAquired reports false and a second release does nothing.
                wakeLock = null;
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * Check if aquired or not
     */
    public static boolean isAquired() {
        boolean ret = false;
        if (wakeLock != null) {
            ret = wakeLock.isHeld();
        }
        return ret;
    }

    /**
     * If the wake lock is held, then release it.
     */
    public static void releaseIfAquired() {
        if (isAquired()) {
            release();
        }
    }
}
