/*
 * Detects once whether the device reports a file-connection API version, by checking three system
 * properties in order and remembering the index of the first one that is set; isSupported and
 * createSession both run that detection lazily before answering.
 */
package unnamed;

public final class FileConnectionSupport {
    /**
     * Stays -1 when none of the properties is present.
     */
    private static int versionIndex = -1;
    private static final String[] fileConnectionProps =
            {"microedition.io.file.FileConnection.version","com.motorola.io.FileConnection.version","com.motorola.io.file.FileConnection.version"};
    private static boolean detected = false;
    private static synchronized void detect() {
        for (int i = 0; i < fileConnectionProps.length; i++) {
            if (System.getProperty(fileConnectionProps[i]) != null) {
                versionIndex = i;
                break;
            }
        }
        detected = true;
    }

    public static boolean isSupported() {
        if (!detected) {
            FileConnectionSupport.detect();
        }
        return versionIndex != -1;
    }

    public static FileStore createSession() {
        if (!detected) {
            FileConnectionSupport.detect();
        }
        return new FileStore();
    }

}
