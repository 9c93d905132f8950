/*
 * The start command (start.sh): the app as its users meet it. It starts the web-service stand-in,
 * launches the launcher activity Z0_UserPin under Robolectric, prints what the screen shows, and
 * then takes one command a line from standard input, printing the screen after each.
 */
package quavadex.start;

import quavadex.ProgramFiles.Z0_UserPin;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;

/**
 * Runs under the Robolectric runner so that activities, views and toasts work inside a plain JVM;
 * the one test method holds the whole interactive session.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Printed at start and for any unknown command word.
     */
    static final String HELP = "Commands: type <field id, or dialog> <text> | click <id or text> | item <row number> | select <spinner id> <entry number>\n"
            + "  | menu help | menu home | back | swipe | dialog <button text> | wait <seconds> | restart | notification <n> | offline | quit\n";

    /**
     * Runs this class's test through JUnitCore, so the Robolectric runner sets up the Android
     * environment before the session starts, and prints the trace of each failure.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only when the session test finished without a failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost(!"off".equals(System.getProperty("standin")));
        System.out.println(host.standIn != null ? "Stand-in web service on 127.0.0.1:" + host.standIn.port() + " (the app's proxy)"
                : "Stand-in web service not running");
        System.out.print(HELP);
        host.launch(Z0_UserPin.class);
        System.out.print(host.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The session ends at end of input, at a line that trims to "quit", or when no activity is
        // left on top.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            // The limit of 3 keeps the rest of the line whole as the third word, so "type 503 More
            // practice tests" gives "type", "503" and "More practice tests".
            String[] w = line.trim().split(" +", 3);
            if (w[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                switch (w[0]) {
                    // Without a third word the field is typed with an empty string, which clears
                    // it.
                    case "type": host.type(w[1], w.length > 2 ? w[2] : ""); break;
                    // Takes everything after "click " rather than w[1], so button text with
                    // spaces, such as "click Very useful", reaches the host whole.
                    case "click": host.click(line.trim().substring(6)); break;
                    case "item": host.item(Integer.parseInt(w[1])); break;
                    case "select": host.select(w[1], Integer.parseInt(w[2])); break;
                    case "menu": host.menu(w[1]); break;
                    case "back": host.back(); break;
                    case "swipe": host.swipe(); break;
                    // Takes the text after "dialog " for the same reason as click.
                    case "dialog": host.dialogButton(line.trim().substring(7)); break;
                    case "wait": host.advance(Duration.ofSeconds(Long.parseLong(w[1]))); break;
                    // Simulates a new process and then opens the launcher activity again, as a
                    // cold start would.
                    case "restart": host.newProcess(); host.launch(Z0_UserPin.class); break;
                    case "notification": host.tapNotification(Integer.parseInt(w[1])); break;
                    case "offline": host.standIn.stop(); break;
                    // continue skips the closed-app check and the screen print, because no command
                    // ran.
                    default: System.out.print(HELP); continue;
                }
            } catch (Exception e) {
                System.out.println("Could not do that: " + e);
            }
            // The top is null once the last activity has finished, for example after going back
            // from the launcher.
            if (host.top() == null) {
                System.out.println("== the app is closed");
                break;
            }
            System.out.print(host.screen());
        }
        host.stop();
    }
}
