package bralavel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.HeadlessException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class BralaVel2Test {

    private final File logFile = new File(System.getProperty("user.home"), "Desktop/LaunchSupporter.log");
    private String printed;
    private String logged;

    private String readLog() throws Exception {
        return logFile.exists() ? new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Runs the launcher as the program does, keeping what it prints and what it adds to its log file. */
    private void runMain() throws Exception {
        int logLength = readLog().length();
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            BralaVel2.main(new String[0]);
        } finally {
            System.setOut(out);
            printed = bytes.toString();
            logged = readLog().substring(logLength);
        }
    }

    @Test
    public void handsOffToTheSupporterJarOnANewJvm() throws Exception {
        runMain();
        assertTrue(printed, printed.contains("JniorSupporter stand-in running on Java " + System.getProperty("java.version")));
        assertTrue(logged, logged.contains("start jnior supporter launcher"));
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
        System.setProperty("java.version", "1.8.0_292");
        try {
            runMain();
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
