/*
 * Calls the static helpers directly against the Robolectric application context, without a device
 * or backend. Values written through RentlySharedPreference decide what NetworkingUrls and
 * Utility.isOutdatedVersion return on the next call, so the order of writes and asserts matters.
 */
package rocks.keyless.app.android.Utility;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Pattern;

import rocks.keyless.app.android.Networking.NetworkingUrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs rest on: base URL by environment, URL joining, the outdated-version check,
 * the e-mail pattern and time conversion.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void baseUrlFollowsTheEnvironmentFlagAndLoginUrlTheUserType() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = RentlySharedPreference.getInstance(context);

        // The environment flag is stored as a string, and "false" selects the localhost base while
        // "true" selects 127.0.0.1.
        RentlySharedPreference.setEnv(preferences, "false");
        assertEquals("https://localhost:8443", NetworkingUrls.getBaseUrl());
        RentlySharedPreference.setEnv(preferences, "true");
        assertEquals("https://127.0.0.1:8443", NetworkingUrls.getBaseUrl());

        assertEquals("https://127.0.0.1:8443/api/agents", NetworkingUrls.getLoginUrl("agent"));
        assertEquals("https://127.0.0.1:8443/oauth/token", NetworkingUrls.getLoginUrl("occupant"));
        // Activity URLs come back as a bare path with no base, for example device 7 and page 2.
        assertEquals("/api/devices/7/activities?page=2", NetworkingUrls.getDeviceActivity("7", "2"));
    }

    @Test
    public void outdatedOnlyWhenTheInstalledVersionIsBelowTheStoredMinimum() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = RentlySharedPreference.getInstance(context);

        // With no minimum stored, the app never counts as outdated.
        assertFalse(Utility.isOutdatedVersion(context));
        // These asserts hold only while the installed version lies between 0.9 and 1.0.1: a stored
        // minimum of 1.0.1 marks it outdated and 0.9 does not.
        RentlySharedPreference.putUpdateVersion(preferences, "1.0.1", "https://localhost/app", null);
        assertTrue(Utility.isOutdatedVersion(context));
        RentlySharedPreference.putUpdateVersion(preferences, "0.9", "https://localhost/app", null);
        assertFalse(Utility.isOutdatedVersion(context));
    }

    @Test
    public void emailPatternAcceptsAddressesAndRefusesOtherText() {
        // matches() requires the whole string to fit the pattern, so a domain without a dot is
        // refused.
        Pattern pattern = Pattern.compile(Utility.EMAIL_PATTERN);
        assertTrue(pattern.matcher("first.last@mail.example.com").matches());
        assertFalse(pattern.matcher("first.last@example").matches());
        assertFalse(pattern.matcher("no at sign.com").matches());
    }

    @Test
    public void timesConvertBetweenTwelveAndTwentyFourHours() {
        assertEquals("07:30 PM", Utility.convertFrom24to12hour("19:30"));
        assertEquals("00:05", Utility.convertTo24Hour("12:05 AM"));
        // Text that cannot be parsed comes back unchanged instead of throwing.
        assertEquals("not a time", Utility.convertTo24Hour("not a time"));
        assertTrue(Utility.getTimeDifference("09:00 AM", "05:00 PM"));
        // False because the first date-time is later than the second.
        assertFalse(Utility.getDateTimeDifference("02-Jan-2027 10:00 AM", "01-Jan-2027 10:00 AM"));
        assertEquals("01-Jan-2027 12:00 AM", Utility.getProperTime("2027-01-01 00:00:00", 0));
    }
}
