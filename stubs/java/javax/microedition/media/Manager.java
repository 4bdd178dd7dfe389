package javax.microedition.media;

import java.io.IOException;

/**
 * Stand-in for the phone's audio player manager (MicroEmulator's Manager answers
 * createPlayer(String) with null, and these machines have no sound device). It goes ahead of
 * MicroEmulator on the run and test classpaths. createPlayer opens file:/// locators through the
 * FileConnection (JSR-75) and returns a SilentPlayer, which plays nothing and keeps media time
 * by the clock. Only the members the program calls are here.
 */
public final class Manager {

    private Manager() {
    }

    /** The audio types the stand-in accepts: WAV and MP3. */
    public static String[] getSupportedContentTypes(String protocol) {
        return new String[] {"audio/x-wav", "audio/mpeg"};
    }

    /** A player for a file:/// locator; any other locator is refused. */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("locator is null");
        }
        if (!locator.startsWith("file://")) {
            throw new MediaException("unsupported locator: " + locator);
        }
        return new SilentPlayer(locator);
    }
}
