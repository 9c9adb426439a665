// Stands in for the device (screen, touch, GPS, pushes) with Robolectric as host: the console of
// the start command. It starts the stand-in backend and broker, launches the app through Device
// and reads commands from standard input, one a line, printing after each what the screen shows.
// Its name keeps it out of the normal test run; Start runs it.
package device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Console {

    private static final String HELP = "commands: click ID [TIMES] | longclick ID | type ID TEXT | menu ID | item ID POSITION"
            + " | refresh ID | scroll ID [POSITION] | map click|longclick|drag LAT LNG | back | away | wait [SECONDS] | screen | location LAT LNG | gps on|off | boot | permissions allow|deny | network on|off | bluetooth on|off|none | wifi on|off | ssids NAME... | push KEY=VALUE... | js MODULE METHOD ARGS... | quit";

    @Test
    public void run() throws Exception {
        Backend.startOnce();
        try {
            Device device = new Device();
            try {
                device.launch();
            } catch (Throwable t) {
                error(t);
            }
            print(device.screen());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                if (line.equals("quit")) {
                    break;
                }
                try {
                    print(command(device, line));
                } catch (Throwable t) {
                    error(t);
                }
                try {
                    print(device.screen());
                } catch (Throwable t) {
                    error(t);
                }
            }
        } finally {
            Backend.stop();
        }
    }

    /** Runs one command line; returns what it has to say besides the screen. */
    private static List<String> command(Device device, String line) {
        String[] words = line.split("\\s+");
        String rest = line.substring(words[0].length()).trim();
        switch (words[0]) {
            case "click":
                if (words.length > 2) {
                    device.click(arg(words, 1), Integer.parseInt(words[2]));
                } else {
                    device.click(arg(words, 1));
                }
                break;
            case "longclick":
                device.longClick(arg(words, 1));
                break;
            case "type":
                device.type(arg(words, 1), rest.substring(words[1].length()).trim());
                break;
            case "menu":
                device.menu(arg(words, 1));
                break;
            case "item":
                device.item(arg(words, 1), Integer.parseInt(arg(words, 2)));
                break;
            case "refresh":
                device.refresh(arg(words, 1));
                break;
            case "scroll":
                if (words.length > 2) {
                    device.scroll(arg(words, 1), Integer.parseInt(words[2]));
                } else {
                    device.scroll(arg(words, 1));
                }
                break;
            case "map":
                device.map(arg(words, 1), Double.parseDouble(arg(words, 2)), Double.parseDouble(arg(words, 3)));
                break;
            case "back":
                device.back();
                break;
            case "wait":
                device.sleep(words.length > 1 ? Long.parseLong(words[1]) : 0);
                break;
            case "screen":
                device.waitIdle();
                break;
            case "boot":
                device.boot();
                break;
            case "gps":
                device.gps(!"off".equals(arg(words, 1)));
                break;
            case "permissions":
                device.permissions(!"deny".equals(arg(words, 1)));
                break;
            case "location":
                device.location(Double.parseDouble(arg(words, 1)), Double.parseDouble(arg(words, 2)));
                break;
            case "away":
                device.away();
                break;
            case "network":
                device.network(!"off".equals(arg(words, 1)));
                break;
            case "bluetooth":
                device.bluetooth(arg(words, 1));
                break;
            case "wifi":
                device.wifi(!"off".equals(arg(words, 1)));
                break;
            case "ssids":
                device.ssids(Arrays.copyOfRange(words, 1, words.length));
                break;
            case "push":
                device.push(Device.pairs(rest));
                break;
            case "js":
                return device.js(arg(words, 1), arg(words, 2), Arrays.copyOfRange(words, 3, words.length));
            default:
                throw new IllegalArgumentException("Unknown command " + words[0] + "; " + HELP);
        }
        return new ArrayList<>();
    }

    private static String arg(String[] words, int i) {
        if (i >= words.length) {
            throw new IllegalArgumentException("Missing argument; " + HELP);
        }
        return words[i];
    }

    private static void print(List<String> lines) {
        for (String line : lines) {
            System.out.println(line);
        }
        System.out.flush();
    }

    private static void error(Throwable t) {
        System.out.println("error: " + t);
        for (Throwable cause = t; cause != null; cause = cause.getCause()) {
            if (cause != t) {
                System.out.println("caused by: " + cause);
            }
            for (StackTraceElement e : cause.getStackTrace()) {
                if (e.getClassName().startsWith("rocks.") || e.getClassName().startsWith("device.")) {
                    System.out.println("    at " + e);
                }
            }
        }
        System.out.flush();
    }
}
