package rocks.keyless.app.android.Utility;

/**
 * English plural forms of the device type names used as JSON keys, e.g. "lock" to "locks",
 * "switch" to "switches", "dimmable_switch" to "dimmable_switches".
 */

public class Inflector {

    public Inflector() {
    }

    public String pluralize(String word) {
        if (word == null || word.length() == 0) {
            return word;
        }
        String lower = word.toLowerCase();
        if (lower.endsWith("s") || lower.endsWith("x") || lower.endsWith("z")
                || lower.endsWith("ch") || lower.endsWith("sh")) {
            return word + "es";
        }
        // A consonant followed by "y" becomes "ies"; a vowel followed by "y" just adds "s".
        if (lower.endsWith("y") && lower.length() > 1 && "aeiou".indexOf(lower.charAt(lower.length() - 2)) < 0) {
            return word.substring(0, word.length() - 1) + "ies";
        }
        return word + "s";
    }
}
