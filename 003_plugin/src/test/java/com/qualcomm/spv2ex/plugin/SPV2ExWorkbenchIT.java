/*
 * Drives the plug-in's commands and HTTP API from outside the workbench. Every step is a child
 * process, either the host script or xdotool, given the shared env map. Results come back as the
 * script's replies, the workbench console, its log file and the URLs the browser script records.
 * The tests build on each other's state, which is why name order matters: p1 starts the server, p2
 * toggles it, p6 writes the file whose text p7 searches for, and pa moves the HTTP port that pb
 * expects after a restart. Most checks poll with await, because the console, log and windows
 * change after a command returns.
 */
package com.qualcomm.spv2ex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The plug-in's jobs in a real Eclipse workbench (../shared/eclipse-host) with the built bundle and the RSE
 * stand-in: one host start for all, driven with `eclipse-host send`, in the order of the methods' names.
 * The external browser of the workbench runs `firefox URL`; a firefox on the host's PATH records the URL.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SPV2ExWorkbenchIT
{
    /**
     * Absolute, so paths passed to the host script or written into the browser script mean the
     * same file whatever the working directory of those processes.
     */
    static final File DIR = new File("target/eclipse-it").getAbsoluteFile();
    /**
     * Path of the host script, given as a system property and run through bash.
     */
    static final String HOST = System.getProperty("eclipse.host");
    static final String BUNDLE = "spv2ex.plugin";
    /**
     * A new workspace for each test run; start() reuses it, so preferences stored in one session
     * are still there after the restart in pb.
     */
    static final File WORKSPACE = new File(DIR, "workspace-" + System.currentTimeMillis());
    /**
     * A copy of this JVM's environment plus the host settings, the browser's PATH and later
     * DISPLAY; spawn hands it to every child process.
     */
    static Map<String, String> env;
    static String display;
    static File log;
    /**
     * The plug-in's HTTP port: set in setUp, moved by pa, and used by get(path, ...).
     */
    static int port;

    @BeforeClass
    public static void setUp() throws Exception
    {
        File bin = new File(DIR, "bin");
        bin.mkdirs();
        File firefox = new File(bin, "firefox");
        // The browser script appends its first argument, the URL, to opened.txt; its folder goes
        // first on PATH, so the workbench finds it before any other browser.
        Files.writeString(firefox.toPath(), "#!/bin/sh\necho \"$1\" >> " + new File(DIR, "opened.txt") + "\n");
        firefox.setExecutable(true);
        env = new ProcessBuilder().environment();
        // Settings read by the host script: a folder of its own and a port that was free when
        // chosen.
        env.put("ECLIPSE_HOST_DIR", new File(DIR, "host").getPath());
        env.put("ECLIPSE_HOST_PORT", "" + freePort());
        env.put("PATH", bin + File.pathSeparator + env.get("PATH"));
        start();
        // The port preference is set right after the host starts, before p1's first command starts
        // the bundle and its server.
        port = freePort();
        send("pref", BUNDLE, "portPreference", "" + port);
    }

    /** Starts the host with the kept workspace, as an installed Eclipse starts: the bundle is not started. */
    static void start() throws Exception
    {
        String out = "";
        // eclipse-host start at times looks for the workbench before its java runs and gives up at once,
        // leaving that java running: it is stopped and started again.
        for (int i = 0; i < 3 && !out.contains("\nlog "); i++)
        {
            if (i > 0)
                run(new ProcessBuilder("bash", HOST, "stop"));
            Process p = spawn(new ProcessBuilder("bash", HOST, "start", "--data", WORKSPACE.getPath(),
                    System.getProperty("plugin.jar"), System.getProperty("rse.jar")));
            // All output is read before waitFor, so the script cannot stall on a full pipe.
            out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            p.waitFor();
        }
        for (String line : out.split("\n"))
        {
            if (line.startsWith("display "))
                display = line.substring(8);
            if (line.startsWith("log "))
                log = new File(line.substring(4));
        }
        assertTrue(out, out.contains("\nlog "));
        env.put("DISPLAY", display); // later commands (xdotool) go to the host's display
    }

    @AfterClass
    public static void stop() throws Exception
    {
        run(new ProcessBuilder("bash", HOST, "stop"));
    }

    static Process spawn(ProcessBuilder pb) throws IOException
    {
        pb.environment().putAll(env);
        // The error stream is merged, so one read collects everything and the child cannot block
        // on unread error output.
        pb.redirectErrorStream(true);
        return pb.start();
    }

    static String run(ProcessBuilder pb) throws IOException, InterruptedException
    {
        Process p = spawn(pb);
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // When the exit code is not 0, the output becomes the failure message.
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    static String send(String... words) throws Exception
    {
        List<String> cmd = new ArrayList<>(Arrays.asList("bash", HOST, "send"));
        cmd.addAll(Arrays.asList(words));
        return run(new ProcessBuilder(cmd));
    }

    static void xdotool(String... args) throws Exception
    {
        List<String> cmd = new ArrayList<>(Arrays.asList("xdotool"));
        cmd.addAll(Arrays.asList(args));
        run(new ProcessBuilder(cmd));
        // The pause gives the workbench time to act on the keys before the next step.
        Thread.sleep(300);
    }

    static int freePort() throws IOException
    {
        // Binding port 0 yields a free port, which is released at once; it is free only at that
        // moment.
        try (ServerSocket s = new ServerSocket(0))
        {
            return s.getLocalPort();
        }
    }

    /** Polls what until it contains expected (output arrives asynchronously); returns the last text. */
    static String await(Callable<String> what, String expected) throws Exception
    {
        String text = "";
        // At most 60 calls, 250 ms apart after the first, about 15 seconds; the last text is
        // returned so callers can check more in it.
        for (int i = 0; i < 60 && !text.contains(expected); i++)
        {
            if (i > 0)
                Thread.sleep(250);
            text = what.call();
        }
        assertTrue("expected [" + expected + "] in:\n" + text, text.contains(expected));
        return text;
    }

    static String console() throws Exception
    {
        return send("consoles");
    }

    static String log() throws IOException
    {
        return Files.readString(log.toPath());
    }

    static String get(int httpPort, String path, String... params) throws IOException
    {
        StringBuilder url = new StringBuilder("http://127.0.0.1:" + httpPort + path);
        // params are name and value pairs: the first pair follows ?, the rest follow &, and only
        // the values are URL-encoded. For example, get("/spv2ex/console", "msg", "new port") asks
        // for /spv2ex/console?msg=new+port.
        for (int i = 0; i < params.length; i += 2)
            url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        // With nothing listening this throws ConnectException, which p2 expects after the server
        // stops.
        try (InputStream in = new URL(url.toString()).openStream())
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String get(String path, String... params) throws IOException
    {
        return get(port, path, params);
    }

    static String error(String name, String message)
    {
        // Built by plain concatenation, so it matches only names and messages containing nothing
        // JSON would escape.
        return "{\"status\":\"error\",\"errors\":[{\"" + name + "\":\"" + message + "\"}]}";
    }

    static final String OK = "{\"status\":\"ok\"}";

    static String enableServer() throws Exception
    {
        // The trimmed reply to the command: "done", or "pending" while a modal dialog it opened is
        // still up, as p2 and pa show.
        return send("exec", "spv2ex.plugin.commands.enableServer").trim();
    }

    @Test
    public void p1_firstCommandStartsTheBundleWhichMakesTheRseProfileAndHost() throws Exception
    {
        // The bundle is installed but not yet active; running its command activates it, as the
        // ACTIVE state below confirms.
        assertTrue(send("info", BUNDLE).contains("spv2ex.plugin 1.0.0 STARTING"));
        assertEquals("done", enableServer());
        await(SPV2ExWorkbenchIT::console, "SPV2Ex server started on port " + port);
        assertTrue(get("/spv2ex/info").contains("\"status\":\"ok\""));
        assertTrue(send("info", BUNDLE).contains("spv2ex.plugin 1.0.0 ACTIVE"));
        // On starting, the bundle must log the RSE profile and the host for localhost:8001.
        await(SPV2ExWorkbenchIT::log, "RSE stand-in: created profile SPV (active)");
        await(SPV2ExWorkbenchIT::log, "RSE stand-in: created host SPV - localhost:8001 at localhost");
    }

    @Test
    public void p2_enableServerStopsAndReportsAPortInUse() throws Exception
    {
        // The server is on from p1, so this run of the toggle stops it.
        assertEquals("done", enableServer());
        await(SPV2ExWorkbenchIT::console, "SPV2Ex server stopped.");
        try
        {
            get("/spv2ex/info");
            fail("the server still answers");
        }
        catch (ConnectException expected)
        {
        }

        // Holding the port makes the next start fail. The command stays pending on a modal SPV2Ex
        // dialog, which is closed before the console shows the already-bound message; the port is
        // released again before the next toggle.
        try (ServerSocket taken = new ServerSocket(port))
        {
            assertEquals("pending", enableServer());
            await(() -> send("shells"), "SPV2Ex\tmodal");
            assertEquals("closed SPV2Ex", send("close-dialog").trim());
            await(SPV2ExWorkbenchIT::console, Messages.EnableServerHandler_ServerAlreadyBound);
        }
        // The toggle went back, so the next execution starts the server.
        assertEquals("done", enableServer());
        assertTrue(get("/spv2ex/info").contains("\"status\":\"ok\""));
    }

    @Test
    public void p3_httpApiAnswersInfoJsonpAndConsole() throws Exception
    {
        String info = get("/spv2ex/info");
        // The api, plug-in and Eclipse versions are matched exactly; only the timestamp varies, as
        // digits, a dot and digits.
        assertTrue(info, info.matches("\\{\"api\":\\{\"id\":\"spv2ex\",\"version\":1\\.1\\},\"plugin\":\"1\\.0\\.0\","
                + "\"eclipse\":\"4\\.31\\.100\",\"timestamp\":\\d+\\.\\d+,\"status\":\"ok\"\\}"));
        // With jsonp=cb, the same JSON comes back wrapped as cb(...);.
        String jsonp = get("/spv2ex/info", "jsonp", "cb");
        assertTrue(jsonp, jsonp.startsWith("cb({\"api\":") && jsonp.endsWith(",\"status\":\"ok\"});"));

        assertEquals(OK, get("/spv2ex/console", "msg", "hello from the API"));
        await(SPV2ExWorkbenchIT::console, "\nhello from the API\n");
        // console without msg is rejected as BADARGS.
        assertEquals(error("BADARGS", "Bad or missing arguments."), get("/spv2ex/console"));
    }

    @Test
    public void p4_consoleAndLoggingGoThroughThePlugin() throws Exception
    {
        assertTrue(console().contains("--- console: SPV2Ex\n"));
        String log = log();
        // The HTTP engine's messages reach the workbench log with the plug-in's id, and no line
        // with SLF4J's own prefix appears.
        assertTrue(log, log.contains("!ENTRY spv2ex.plugin 1 0 "));
        assertTrue(log, log.contains("com.qualcomm.spv.httpd.HTTPEngine: Started HTTP server on port " + port));
        assertFalse(log, log.contains("SLF4J:"));
    }

    @Test
    public void p5_openFileOpensAnEditorAtTheLine() throws Exception
    {
        File file = new File(DIR, "a.txt");
        Files.writeString(file.toPath(), "one\ntwo\nthree\nfour\n");
        assertEquals(OK, get("/spv2ex/openFile", "file", file.getPath(), "line", "3", "msg", "look"));
        await(() -> send("editors"), "a.txt\t" + file.getPath() + "\t3");
        await(SPV2ExWorkbenchIT::console, "\nlook\n");

        File missing = new File(DIR, "missing.txt");
        // A missing path gives NOTFOUND and a console note; a folder gives BADARGS.
        assertEquals(error("NOTFOUND", "File does not exist"), get("/spv2ex/openFile", "file", missing.getPath()));
        await(SPV2ExWorkbenchIT::console, "File not found: " + missing);
        assertEquals(error("BADARGS", "Not a regular file."), get("/spv2ex/openFile", "file", DIR.getPath()));
    }

    @Test
    public void p6_openWorkspaceFileFindsTheFileByItsName() throws Exception
    {
        // Creates proj/src/deep/b.txt in the workspace; its second line holds the word p7 searches
        // for.
        send("workspace-file", "proj", "src/deep/b.txt", "alpha\\nbeta needle\\ngamma\\n");
        // Only the file name counts in the lookup: some/dir/b.txt finds /proj/src/deep/b.txt, and
        // a name with no match gives NOTFOUND.
        assertEquals(OK, get("/spv2ex/openWorkspaceFile", "file", "some/dir/b.txt", "line", "2"));
        await(() -> send("editors"), "b.txt\t/proj/src/deep/b.txt\t2");
        assertEquals(error("NOTFOUND", "File does not exist"),
                get("/spv2ex/openWorkspaceFile", "file", "some/dir/nothere.txt"));
    }

    @Test
    public void p7_searchShowsTheSearchView() throws Exception
    {
        // Only the opening of the search view is checked, not what the search finds.
        assertEquals(OK, get("/spv2ex/search", "text", "needle"));
        await(() -> send("views"), "org.eclipse.search.ui.views.SearchView");
    }

    @Test
    public void p8_browsersOpenTheTargetUrls() throws Exception
    {
        File opened = new File(DIR, "opened.txt");
        assertEquals("done", send("exec", "spv2ex.plugin.commands.launchSPVBrowser").trim());
        assertEquals("done", send("exec", "spv2ex.plugin.commands.launchOProfileBrowser").trim());
        // Waits until the browser script has recorded the /oprofile URL; both commands target
        // localhost:8000.
        String urls = await(() -> opened.exists() ? Files.readString(opened.toPath()) : "",
                "http://localhost:8000/oprofile\n");
        assertTrue(urls, urls.contains("http://localhost:8000/plotx\n"));

        // "[bad" makes an invalid URL, which is reported on the console. The empty value set
        // afterwards brings back localhost, which p9's expected host name depends on.
        send("pref", BUNDLE, "targetHostPreference", "[bad");
        send("exec", "spv2ex.plugin.commands.launchSPVBrowser");
        await(SPV2ExWorkbenchIT::console, "Could not launch the browser for http://[bad:8000/plotx");
        send("pref", BUNDLE, "targetHostPreference", "");
    }

    @Test
    public void p9_startShellTriesTheSystemViewAndUsesTheTargetHost() throws Exception
    {
        // The SSH port preference reaches the RSE host. The system view cannot be opened, which is
        // logged, and the host entry then shows localhost:2200 with ssh port 2200.
        send("pref", BUNDLE, "targetSSHPortPreference", "2200");
        assertEquals("done", send("exec", "spv2ex.plugin.commands.startSPVShell").trim());
        await(SPV2ExWorkbenchIT::log, "Could not open view org.eclipse.rse.ui.view.systemView");
        await(SPV2ExWorkbenchIT::log, "RSE stand-in: host SPV - localhost:2200 ssh port 2200 user root");
    }

    @Test
    public void pa_preferencePageRejectsALowPortAndStoresTheSettings() throws Exception
    {
        // The preferences dialog is modal, so the command stays pending while the dialog is driven
        // with keys on the host's display.
        assertEquals("pending", send("exec", "org.eclipse.ui.window.preferences",
                "preferencePageId=spv2ex.plugin.preferences.Preferences").trim());
        await(() -> send("shells"), "Preferences\tmodal");
        // The port field has the focus; Enter presses the default button, Apply and Close.
        xdotool("key", "ctrl+a");
        xdotool("type", "80");
        xdotool("key", "Return");
        // A port of 80 is rejected, so the dialog is still open.
        assertTrue(send("shells").contains("Preferences\tmodal"));

        int newPort = freePort();
        xdotool("key", "ctrl+a");
        xdotool("type", "" + newPort);
        for (String value : new String[] { "127.0.0.1", "8100", "22" })
        {
            xdotool("key", "Tab", "ctrl+a");
            xdotool("type", value);
        }
        xdotool("key", "Return");
        await(() -> send("shells").contains("modal") ? "open" : "closed", "closed");
        // Closing stores the settings, and the RSE host follows the new target host and SSH port.
        await(SPV2ExWorkbenchIT::log, "RSE stand-in: host SPV - 127.0.0.1:22 ssh port 22 user root");

        enableServer(); // off, on the old port
        // The second toggle starts the server on the stored port.
        enableServer();
        await(SPV2ExWorkbenchIT::console, "SPV2Ex server started on port " + newPort);
        assertEquals(OK, get(newPort, "/spv2ex/console", "msg", "new port"));
        // Later tests address the server on the new port.
        port = newPort;
    }

    @Test
    public void pb_afterARestartEnableServerIsOffAndItsFirstRunStartsTheServer() throws Exception
    {
        // Stopped with the server on. After start with the same workspace, the bundle is again not
        // started, and the first toggle turns the server on at pa's port, so the enabled state did
        // not carry over.
        run(new ProcessBuilder("bash", HOST, "stop")); // with the server on
        start();
        assertTrue(send("info", BUNDLE).contains("spv2ex.plugin 1.0.0 STARTING"));
        assertEquals("done", enableServer());
        await(SPV2ExWorkbenchIT::console, "SPV2Ex server started on port " + port);
    }
}
