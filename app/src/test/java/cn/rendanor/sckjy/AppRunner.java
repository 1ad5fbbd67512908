/*
 * Runs the app under Robolectric as a single JUnit test and drives it from text commands, one per
 * line, each passed to an AppDriver. main sets the run property so the test's assumption holds,
 * runs the class through JUnitCore, prints failure traces and exits explicitly. The test starts
 * the backend first and the driver second, then reports once before reading any command. After
 * each command that succeeds, report prints new toasts and recorded intents, clears the intents
 * and renders the top window, so each report shows only what happened since the previous one.
 */
package cn.rendanor.sckjy;

import android.content.Intent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app under Robolectric, on the backend stand-in, for a person to drive it
 * (mvn -q test -Prun). Commands come from stdin, or from the file named by -Dsckjy.script; after each
 * the window on top is rendered to target/run/screen.png, and the toasts shown and the intents that no
 * activity of the app handles are printed. Only runs when -Dsckjy.run=true.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    /**
     * Help text only, printed on READY and with unknown-command errors; the actual parsing is the
     * switch in run.
     */
    private static final String COMMANDS = "tap X Y | click ID | text ID WORDS | key ENTER|BACK"
            + " | swipe X1 Y1 X2 Y2 | back | dump | shot NAME | quit";

    public static void main(String[] args) {
        // Without this the Assume in run would skip the test, JUnit would count it as ignored, and
        // the process would exit 0 having done nothing.
        System.setProperty("sckjy.run", "true");
        Result r = JUnitCore.runClasses(AppRunner.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Robolectric's main-thread executor and the libraries' thread pools are not daemons
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // A failed assumption marks the test skipped, not failed, so an ordinary test run passes
        // over it.
        Assume.assumeTrue("set -Dsckjy.run=true to start the app", Boolean.getBoolean("sckjy.run"));
        // Set before the app starts so its layouts are inflated for this screen; the default is a
        // 360x640dp xhdpi screen.
        RuntimeEnvironment.setQualifiers(System.getProperty("sckjy.qualifiers", "w360dp-h640dp-xhdpi"));
        File outDir = new File(System.getProperty("sckjy.out", "target/run"));
        System.out.println("backend " + AppDriver.startBackend());
        AppDriver app = new AppDriver().start();
        report(app, new File(outDir, "screen.png"));
        System.out.println("READY  (" + COMMANDS + ")");

        String script = System.getProperty("sckjy.script", "");
        // A non-empty script property selects that file; otherwise commands are read from stdin,
        // both decoded as UTF-8.
        BufferedReader in = !script.isEmpty()
                ? new BufferedReader(new FileReader(script, StandardCharsets.UTF_8))
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // isClosed is checked before each read, so the loop ends without waiting for input once
        // the app has closed; it also ends at end of input.
        while (!app.isClosed() && (line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # produce no report and no screenshot.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // At most three parts, so WORDS keeps its spaces: "text et_a hello world" gives
            // ["text", "et_a", "hello world"].
            String[] p = line.split("\\s+", 3);
            try {
                switch (p[0]) {
                    case "quit":
                        System.out.println("BYE");
                        return;
                    case "tap":
                        // A missing or non-numeric argument throws here; the catch below prints it
                        // as ERR and the loop reads the next line.
                        app.tap(Float.parseFloat(p[1]), Float.parseFloat(p[2]));
                        break;
                    case "click":
                        app.click(p[1]);
                        break;
                    case "text":
                        app.text(p[1], p.length > 2 ? p[2] : "");
                        break;
                    case "key":
                        app.key(p[1]);
                        break;
                    case "swipe":
                        // Re-split without a limit, since the three-part split would leave "X2 Y2"
                        // joined inside p[2].
                        String[] q = line.split("\\s+");
                        app.swipe(Float.parseFloat(q[1]), Float.parseFloat(q[2]),
                                Float.parseFloat(q[3]), Float.parseFloat(q[4]));
                        break;
                    case "back":
                        app.back();
                        break;
                    case "dump":
                        System.out.print(app.dump());
                        break;
                    case "shot":
                        // shot only lets pending work run; the rendering is done by the shared
                        // report call below, under the given name.
                        app.settle();
                        break;
                    default:
                        System.out.println("ERR unknown command: " + p[0] + "  (" + COMMANDS + ")");
                        // continue skips the report, so an unknown command writes no image.
                        continue;
                }
                // Stops before report, so nothing is rendered once the app has closed.
                if (app.isClosed()) {
                    System.out.println("the app has closed");
                    break;
                }
                // "shot login" writes login.png in the output directory; every other command, and
                // shot without a name, overwrites screen.png.
                report(app, new File(outDir, p[0].equals("shot") && p.length > 1 ? p[1] + ".png" : "screen.png"));
            } catch (Exception e) {
                System.out.println("ERR " + e);
            }
        }
    }

    /**
     * Prints toasts not yet seen, then recorded intents with their MIME type when set, renders the
     * window, and ends with OK, the top activity's class name and whether a dialog is up.
     */
    private static void report(AppDriver app, File png) throws Exception {
        for (String toast : app.newToasts()) {
            System.out.println("TOAST " + toast);
        }
        for (Intent intent : app.foreignIntents) {
            System.out.println("INTENT (no activity of the app handles it) " + intent
                    + (intent.getType() != null ? " type=" + intent.getType() : ""));
        }
        // Cleared after printing so the same intent is not printed again by the next report.
        app.foreignIntents.clear();
        app.render(png);
        System.out.println("OK " + app.top().getClass().getSimpleName()
                + (app.dialog() != null ? " + dialog" : "") + "  " + png.getAbsolutePath());
    }
}
