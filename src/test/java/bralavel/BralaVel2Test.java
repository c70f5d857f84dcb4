/*
 * Tests the launcher by calling its main through reflection while keeping both what it prints and
 * the text it appends to the shared Desktop log file. One test expects the supporter's message
 * with this JVM's version, first from the normal build and then from the same classes loaded
 * through a folder whose name has a space. The other fakes an old Java version and two javaw files
 * under Program Files, and expects a HeadlessException plus log lines naming the chosen JVM and
 * the version requirement.
 */
package bralavel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.HeadlessException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

public class BralaVel2Test {

    private final File logFile = new File(System.getProperty("user.home"), "Desktop/LaunchSupporter.log");
    private String printed;
    private String logged;

    private String readLog() throws Exception {
        return logFile.exists() ? new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Runs the launcher as the program does, keeping what it prints and what it adds to its log file. */
    private void runMain(Class<?> launcher) throws Exception {
        // The log is appended across runs, so its length before the call marks where this run's
        // text begins; with 500 characters already there, logged becomes substring(500).
        int logLength = readLog().length();
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            launcher.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        } catch (InvocationTargetException e) {
            // Rethrows main's own exception instead of the reflective wrapper, so the second test
            // can catch HeadlessException directly.
            throw (Exception) e.getCause();
        } finally {
            // Runs even when main throws, restoring the console and still filling printed and
            // logged for the assertions after the expected exception.
            System.setOut(out);
            printed = bytes.toString();
            logged = readLog().substring(logLength);
        }
    }

    @Test
    public void handsOffToTheSupporterJarOnANewJvm() throws Exception {
        runMain(BralaVel2.class);
        assertTrue(printed, printed.contains("JniorSupporter stand-in running on Java " + System.getProperty("java.version")));
        assertTrue(logged, logged.contains("start jnior supporter launcher"));

        // the same build, reached through a folder whose path has a space in it
        Path spaced = Paths.get("launcher folder");
        Files.deleteIfExists(spaced);
        // The link points at the parent directory, so "launcher folder/classes" reaches the
        // build's classes folder through a path containing a space.
        Files.createSymbolicLink(spaced, Paths.get(".."));
        URL classes = spaced.resolve("classes").toUri().toURL();
        // Using the system loader's parent keeps BralaVel2 from being delegated to the copy
        // already loaded, so it is defined again from the spaced URL.
        runMain(new URLClassLoader(new URL[]{classes}, ClassLoader.getSystemClassLoader().getParent()).loadClass(BralaVel2.class.getName()));
        assertTrue(printed, printed.contains("JniorSupporter stand-in running on Java"));
    }

    @Test
    public void searchesProgramFilesAndEndsAtTheDialogOnAnOldJvm() throws Exception {
        File skipped = new File("\\Program Files", "Dell/javaw.exe");
        File jdk = new File("\\Program Files", "jdk-17/bin/javaw.exe");
        skipped.getParentFile().mkdirs();
        jdk.getParentFile().mkdirs();
        skipped.createNewFile();
        jdk.createNewFile();
        String version = System.getProperty("java.version");
        // An old version string makes the launcher look for another JVM, and restoring it
        // afterwards keeps other tests unaffected.
        System.setProperty("java.version", "1.8.0_292");
        try {
            runMain(BralaVel2.class);
            fail("expected the dialog");
        } catch (HeadlessException expected) {
        } finally {
            System.setProperty("java.version", version);
        }
        assertTrue(printed, printed.contains("skip Dell"));
        assertFalse(printed, printed.contains("folder: " + skipped.getParent()));
        assertTrue(logged, logged.contains("jvmFile: " + jdk.getPath()));
        assertFalse(logged, logged.contains(skipped.getPath()));
        assertTrue(logged, logged.contains("JNIOR Supporter Requires JVM version 11 or higher"));
    }
}
