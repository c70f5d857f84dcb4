/*
 * Checks the running JVM's major version and, if it is high enough, passes the directory holding
 * this jar to LaunchSupporter.execute. If the version check fails or execute throws, it searches
 * the \Program Files tree breadth-first for javaw.exe and runs the java.exe beside each one with
 * -version. It then relaunches JniorSupporter.jar, from this jar's directory, with the first
 * installation whose major version is high enough. If none qualifies, it shows an HTML error
 * dialog with a clickable link.
 */
package bralavel;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;

public class BralaVel2 {

    /**
     * Minimum major version, checked against both the running JVM and each probed installation.
     */
    private static final int EXPECTED_VERSION = 11;

    private static final Logger LOGGER = AppLogger.getLogger(System.getProperty("user.home") + "/Desktop/LaunchSupporter");

    public static void main(String[] args) {
        LOGGER.info("start jnior supporter launcher");
        String vmInfoString = String.format("%s %s %s", System.getProperty("java.vm.name"), System.getProperty("java.vm.vendor"), System.getProperty("java.version"));
        LOGGER.info(vmInfoString);
        // Going through a URI turns the code source URL into a file system path; its parent
        // directory is what LaunchSupporter.execute receives.
        String currentJarFilePath = new File(URI.create(BralaVel2.class.getProtectionDomain().getCodeSource().getLocation().toString())).getPath();
        LOGGER.info("currentJarFilePath = " + currentJarFilePath);
        File currentJarFile = new File(currentJarFilePath);
        String javaVersion = System.getProperty("java.version");
        String[] versionElements = javaVersion.split("\\.");
        // legacy versions are formatted as 1.x.y, newer ones as x.y.z
        int leadingNumber = Integer.parseInt(versionElements[0]);
        int jvm_version;
        if (leadingNumber == 1) {
            // For example "1.8.0_292" splits into ["1","8","0_292"], so the major version is 8.
            jvm_version = Integer.parseInt(versionElements[1]);
        } else {
            // For example "17.0.2" gives 17; a bare "17" also works because split then returns the
            // whole string as one element.
            jvm_version = leadingNumber;
        }
        try{
            // A JVM below 11, such as 8, throws here and lands in the same fallback as a failure
            // inside LaunchSupporter.execute.
            if (EXPECTED_VERSION > jvm_version) {
                throw new Exception(String.format("JNIOR Supporter Requires JVM version %d or higher", EXPECTED_VERSION));
            }
            LaunchSupporter.execute(currentJarFile.getParentFile());
        } catch (Exception ex) {
            Logger.getLogger(LaunchSupporter.class.getName()).log(Level.SEVERE, "error", ex);
            
            // search the Program Files tree for installed javaw.exe files
            File javaFolder = new File("\\Program Files");
            // Work queue for a breadth-first walk: directories are appended at the end and removed
            // from the front.
            ArrayList<File> folders = new ArrayList<>();
            folders.add(javaFolder);
            ArrayList<File> foundFiles = new ArrayList<>();
            long startTime = System.currentTimeMillis();
            long lastTime = System.currentTimeMillis();
            while (!folders.isEmpty()) {
                File folder = folders.remove(0);
                
                boolean skip = false;
                // A skipped folder's children are never queued, so its whole subtree is left out
                // of the search.
                if (folder.getName().equalsIgnoreCase("android")
                        || folder.getName().equalsIgnoreCase("arduino ide")
                        || folder.getName().equalsIgnoreCase("dell")
                        || folder.getName().equalsIgnoreCase("dotnet")
                        || folder.getName().equalsIgnoreCase("libreoffice")
                        || folder.getName().equalsIgnoreCase("microsoft office")
                        || folder.getName().equalsIgnoreCase("microsoft visual studio")) {
                    skip = true;
                }
                if (skip) {
                    System.out.println("skip " + folder.getName());
                    continue;
                }
                System.out.println("folder: " + folder);
                File[] files = folder.listFiles();
                // listFiles returns null for paths it cannot list, so those folders add nothing.
                if( null != files ){
                    for(File file:files){
                        if( file.isDirectory() ){
                            folders.add(file);
                        }else{
                            if( file.getName().equals("javaw.exe")){
                                foundFiles.add(file);
                                LOGGER.info("jvmFile: " + file.getPath());
                            }
                        }
                    }
                }
                // The timing figures are only printed; they do not limit or stop the search.
                long now = System.currentTimeMillis();
                long delta = now-lastTime;
                System.out.println("delta = " + delta + " total = " + (now-startTime));
                lastTime = now;
            }

            String jvmCommand = null;
            for (File jvmFile : foundFiles) {
                try {
                    System.out.println(jvmFile);
                    LOGGER.info("jvmFile: " + jvmFile.getPath());
                    File parentDirectory = jvmFile.getParentFile();
                    // Only the version probe uses the console java.exe from the same directory;
                    // the relaunch itself uses javaw.exe.
                    File javaFile = new File(parentDirectory.getPath() + "\\java.exe");
                    String cmd = "\"" + javaFile.getPath() + "\" -version";
                    Process probe = Runtime.getRuntime().exec(cmd);
                    // java -version writes to the error stream, and the \A delimiter makes the
                    // Scanner read that whole stream as one token; an empty stream gives "".
                    Scanner s = new Scanner(probe.getErrorStream()).useDelimiter("\\A");
                    String output = s.hasNext() ? s.next() : "";
                    s.close();
                    probe.getInputStream().close();
                    probe.getOutputStream().close();
                    System.out.println("output = " + output);
                    for(String line:output.split("\n")){
                        LOGGER.info(line.trim());
                    }
                    //expected to contain quotes "11.0.12.0
                    Pattern p = Pattern.compile("\\\"(.*)\\\"");
                    Matcher m = p.matcher(output);
                    // Output with no quoted version string rules this candidate out.
                    if (!m.find()) {
                        continue;
                    }
                    String versionString = m.group(1);
                    //expecting versionString to be formatted as x.y.z where x > 1
                    String[] versionParts = versionString.split("\\.");
                    // For example, output openjdk version "17.0.2" yields group "17.0.2" and major
                    // 17, which passes; "1.8.0_292" yields 1 and is skipped.
                    int majorVersion = Integer.parseInt(versionParts[0]);
                    if( EXPECTED_VERSION > majorVersion){
                        continue;
                    }
                    System.out.println("version = " + majorVersion);
                    LOGGER.info("version = " + majorVersion);
                    // toURI decodes escapes such as %20, as does the path logged at startup.
                    String runningJarFile = new File(BralaVel2.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
                    File runningFile = new File(runningJarFile);
                    // The relaunch targets JniorSupporter.jar in the same directory as the running
                    // jar, not the running jar itself.
                    runningJarFile = runningFile.getParent() + File.separator + "JniorSupporter.jar";
                    jvmCommand = "\"" + jvmFile.getPath() + "\" -jar \"" + runningJarFile + "\""; 
                    // The first qualifying installation, in the order the folders were searched,
                    // wins.
                    break;
                } catch (Exception ex2) {
                    // Any failure while probing one candidate is logged and the loop moves on to
                    // the next.
                    LOGGER.log(Level.SEVERE, null, ex2);
                }
            }

            if (null != jvmCommand) {
                try {
                    System.out.println("found a JVM: " + jvmCommand);
                    LOGGER.info("found a JVM: " + jvmCommand);
                    // exec starts the new process without waiting for it, so returning ends this
                    // launcher while the other JVM runs.
                    Runtime.getRuntime().exec(jvmCommand);
                    return;// if successful, then kill this VM
                } catch (Exception ex2) {
                    Logger.getLogger(BralaVel2.class.getName()).log(Level.SEVERE, null, ex2);
                    // Returning after a failed exec means the error dialog is shown only when no
                    // candidate qualified at all.
                    return;
                }
            }

            //if no suitable JVM was found, then fallback to showing the messagebox with hyperlink to the JVM options
            String message = String.format(
                "<html>Unable to launch the JNIOR Supporter"
                + "<br><br>Current JVM: %s"
                + "<br><br>Please update your installed Java or select a newer JVM if you have more than one installed."
                + "<br><br>Here are a list of <a href=\"https://vendor.example/openjdk-options\">JVM options</a></html>.",
                    vmInfoString,
                EXPECTED_VERSION);
            JEditorPane jep = new JEditorPane("text/html", message);

            jep.setEditable(false);  // important (otherwise we can't click or follow links)
            // Makes the pane use the font set below, so together with the label font and panel
            // background the HTML looks like ordinary dialog text.
            jep.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
            jep.setFont(new JLabel().getFont());
            jep.setBackground(new JPanel().getBackground());

            // handle link events
            jep.addHyperlinkListener((HyperlinkEvent e) -> {
                // Only clicks are handled; link hover enter and exit events are ignored.
                if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                    try {
                        // Is the desktop supported?                
                        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                            Desktop.getDesktop().browse(new URI(e.getURL().toString()));
                        } else
                        {
                            throw new RuntimeException("Desktop Browser Not Supported");
                        }
                    } catch (Exception ex1) {
                        // Both a missing browse action and a failed browse end up wrapped here and
                        // thrown out of the listener.
                        throw new RuntimeException("Unable to launch a web broswer and navigate to: " + e.getURL().toString(), ex1);
                    }
                }
            });
            // With a null parent the modal dialog uses a default frame and blocks until the user
            // closes it, after which main returns.
            JOptionPane.showMessageDialog(null,
                    jep,
                    "Unable to launch the JNIOR Supporter",
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
