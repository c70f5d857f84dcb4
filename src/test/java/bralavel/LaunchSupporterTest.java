/*
 * Checks that execute fails with an IOException when the folder holds no JniorSupporter.jar to
 * open.
 */
package bralavel;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

public class LaunchSupporterTest {

    @Test(expected = IOException.class)
    public void executeThrowsWithoutASupporterJar() throws Exception {
        File empty = new File("empty");
        empty.mkdirs();
        LaunchSupporter.execute(empty);
    }
}
