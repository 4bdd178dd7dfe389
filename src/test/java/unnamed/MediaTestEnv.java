package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.HashMap;
import java.util.Map;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.cldc.file.FileSystem;
import org.microemu.device.DeviceFactory;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test setup for the media tests: a headless 240x320 device (unless one is set), RMS in memory, a memory-card folder with one root "e/" behind
 * file:///, the app folders made by FilePathManager, the server stand-in on 127.0.0.1:14001 and
 * the message dispatcher running.
 */
final class MediaTestEnv {
    static File card;
    private static File root;
    private static RecordStoreManager rms;
    private static boolean ready;

    /** Other test classes may set their own device; each test class here sets this one again. */
    static synchronized void init() throws Exception {
        // Runs on every call because other test classes may replace the emulator and device.
        phone();
        if (!ready) {
            // Started once per JVM; the flag keeps a second init from binding the port again.
            stubserver.MusicServer.start(14001);
            // Another class may already have started the dispatcher.
            if (!MessageDispatcher.getInstance().isAlive()) {
                MessageDispatcher.getInstance().start();
            }
            ready = true;
        }
    }

    /** The device, RMS and memory card alone, for a start that runs the program's own startup. */
    static synchronized void phone() throws Exception {
        // Made once, so every test class shares one card folder and one in-memory RMS.
        if (root == null) {
            rms = new MemoryRecordStoreManager();
            root = Files.createTempDirectory("mediatest").toFile();
            card = new File(root, "e");
            card.mkdirs();
        }
        if (DeviceFactory.getDevice() == null) {
            UiFrameworkTest.device();
        }
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return rms; }
            public Launcher getLauncher() { return null; }
            public String getAppProperty(String key) { return null; }
            public InputStream getResourceAsStream(String name) { return MediaTestEnv.class.getResourceAsStream(name); }
            public void notifyDestroyed(MIDletContext context) { }
            public void destroyMIDletContext(MIDletContext context) { }
            public int checkPermission(String permission) { return 1; }
            public boolean platformRequest(String url) { return false; }
        });
        Map config = new HashMap();
        // The root folder, not the card: its subfolder "e" shows up as the root "e/".
        config.put("fsRoot", root.getAbsolutePath() + "/");
        new FileSystem().registerImplementation(config);
        // Runs after the registration so it finds the card root.
        FilePathManager.findStorageRoot();
    }

    /** The card folder of an app sub folder, e.g. "song". */
    static File dir(String sub) {
        return new File(card, "QQMusic/" + sub);
    }

    /** Writes a mono 8-bit WAV of the given length at 8000 bytes a second. */
    static File writeWav(File file, int millis) throws IOException {
        // 8000 bytes a second is 8 a millisecond: 1000 ms gives 8000 data bytes.
        int n = 8 * millis;
        byte[] b = new byte[44 + n];
        put(b, 0, "RIFF");
        // The RIFF size counts everything after its first 8 bytes: 36 header bytes plus the data.
        le(b, 4, 36 + n);
        put(b, 8, "WAVEfmt ");
        le(b, 16, 16);
        // Format 1 (PCM), one channel, 8000 Hz, 8000 bytes a second, 1-byte frames, 8 bits per
        // sample.
        b[20] = 1;
        b[22] = 1;
        le(b, 24, 8000);
        le(b, 28, 8000);
        b[32] = 1;
        b[34] = 8;
        put(b, 36, "data");
        le(b, 40, n);
        for (int i = 44; i < b.length; i++) {
            // 8-bit PCM is unsigned, so 0x80 is silence.
            b[i] = (byte) 0x80;
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(b);
        out.close();
        return file;
    }

    private static void put(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            // One byte per char, so only ASCII strings are written as given.
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void le(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            // Little-endian, lowest byte first.
            b[at + i] = (byte) (v >> (8 * i));
        }
    }

    /** Waits up to ms for the condition, polling. */
    static boolean waitFor(long ms, Check check) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            try {
                if (check.ok()) {
                    return true;
                }
            } catch (NoSuchFileException e) {
                // a file the program rewrites is between its delete and its create: not yet
            }
            Thread.sleep(50);
        }
        // One last check at the deadline; a NoSuchFileException here is not caught.
        return check.ok();
    }

    interface Check {
        boolean ok() throws Exception;
    }
}
