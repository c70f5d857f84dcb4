package bralavel;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Sends everything logged in this JVM to the file path + ".log", appended, as well as to the
 * console.
 */
public class AppLogger {

    public static Logger getLogger(String path) {
        File logFile = new File(path + ".log");
        Logger logger = Logger.getLogger(new File(path).getName());
        try {
            logFile.getAbsoluteFile().getParentFile().mkdirs();
            FileHandler handler = new FileHandler(logFile.getPath(), true);
            handler.setFormatter(new SimpleFormatter());
            // on the root logger, so that the reports of the other loggers reach the file too
            Logger.getLogger("").addHandler(handler);
        } catch (IOException ex) {
            logger.log(Level.WARNING, "unable to open the log file " + logFile, ex);
        }
        return logger;
    }
}
