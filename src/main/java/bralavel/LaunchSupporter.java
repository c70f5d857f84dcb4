package bralavel;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Hands off to JniorSupporter.jar inside the running JVM.
 */
public class LaunchSupporter {

    public static void execute(File folder) throws Exception {
        File jar = new File(folder, "JniorSupporter.jar");
        String mainClass;
        try (JarFile jarFile = new JarFile(jar)) {
            Manifest manifest = jarFile.getManifest();
            mainClass = null == manifest ? null : manifest.getMainAttributes().getValue(Attributes.Name.MAIN_CLASS);
        }
        if (null == mainClass) {
            throw new Exception("no Main-Class in " + jar);
        }
        // not closed: the supporter keeps loading its classes after main returns
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()});
        loader.loadClass(mainClass).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
    }
}
