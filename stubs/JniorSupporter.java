/*
 * Stand-in for the JNIOR Supporter application, another program that is not part of this
 * project. The build packs it as target/JniorSupporter.jar so that the launcher has a jar to
 * hand off to; it only reports that it ran and on which Java.
 */
public class JniorSupporter {

    public static void main(String[] args) {
        System.out.println("JniorSupporter stand-in running on Java " + System.getProperty("java.version"));
    }
}
