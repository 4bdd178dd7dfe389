package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.cldc.file.FileSystem;

import com.tencent.mqqmusic.MQQMusic;

/** The screens as the program joins them: the ring of four screens, Exit from the menu, the file browser and the text inputs. */
public class ScreensTest {
    /**
     * Names of every call the MIDlet makes to the emulator, space-separated; cleared before the
     * step under check.
     */
    static final StringBuffer calls = new StringBuffer();

    @BeforeClass
    public static void device() throws Exception {
        UiFrameworkTest.device();
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        // records the MIDlet's calls to the phone (notifyDestroyed is the quit)
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(ScreensTest.class.getClassLoader(),
            new Class[] {MicroEmulator.class}, (p, m, a) -> {
                // Every call is passed on to the real emulator, so recording does not change
                // behaviour.
                calls.append(m.getName()).append(' ');
                return m.invoke(emulator, a);
            }));
        new MQQMusic();
    }

    @AfterClass
    public static void noMIDlet() {
        // Clears the static MIDlet so later test classes do not find this one.
        MQQMusic.instance = null;
    }

    static void press(int keyCode) {
        // Press and release, as a real key stroke gives.
        MainCanvas.getInstance().keyPressed(keyCode);
        MainCanvas.getInstance().keyReleased(keyCode);
    }

    @Test
    public void leftAndRightAtTheEdgeGoRoundTheFourScreens() {
        MainCanvas canvas = MainCanvas.getInstance();
        AppController.getInstance().showScreen(0);
        assertSame(MainMenu.getInstance(), canvas.getMainPanel());
        // Key codes come from the canvas's mapping of game actions, not fixed numbers.
        int right = canvas.getKeyCode(Canvas.RIGHT);
        int left = canvas.getKeyCode(Canvas.LEFT);
        // the now-playing screen starts on its middle button: one step right, then off the edge
        press(right);
        assertSame(MainMenu.getInstance(), canvas.getMainPanel());
        press(right);
        assertSame(MainScreen.getInstance(), canvas.getMainPanel());
        press(right);
        assertSame(PlayerScreen.getInstance(), canvas.getMainPanel());
        press(right);
        assertSame(PlaylistScreen.getInstance(), canvas.getMainPanel());
        press(right);
        assertSame(MainMenu.getInstance(), canvas.getMainPanel());
        // and the other way round
        press(left);
        assertSame(PlaylistScreen.getInstance(), canvas.getMainPanel());
        press(left);
        assertSame(PlayerScreen.getInstance(), canvas.getMainPanel());
        press(left);
        assertSame(MainScreen.getInstance(), canvas.getMainPanel());
        press(left);
        assertSame(MainMenu.getInstance(), canvas.getMainPanel());
    }

    @Test
    public void exitFromTheMenuAsksFirstThenQuits() {
        MainCanvas canvas = MainCanvas.getInstance();
        AppController.getInstance().showScreen(0);
        MenuItem[] items = MainMenu.getInstance().createMenuItems();
        // Exit is the last menu entry, id 10006; items.length - 1 presses of down reach it from
        // the first entry.
        assertEquals(10006, items[items.length - 1].getId());
        int down = canvas.getKeyCode(Canvas.DOWN);
        press(-6); // the left soft key opens the menu
        for (int i = 1; i < items.length; i++) {
            press(down);
        }
        // Cleared here so only calls from picking Exit and from OK are judged.
        calls.setLength(0);
        press(-6); // picks Exit: a question, no quit yet
        assertNotNull(canvas.getSubPanel());
        assertEquals(-1, calls.toString().indexOf("notifyDestroyed"));
        press(-6); // OK
        assertTrue(calls.toString(), calls.toString().indexOf("notifyDestroyed") >= 0);
    }

    /** FileBrowser:785 - a listing that failed with an empty history kept every later listing from running. */
    @Test
    public void aFailedListingDoesNotStopTheNextOne() throws Exception {
        File root = Files.createTempDirectory("screens").toFile();
        new File(root, "e").mkdirs();
        Map<String, String> fs = new HashMap<String, String>();
        // Roots the emulator's file system in the temp directory, with a trailing slash.
        fs.put("fsRoot", root.getPath() + "/");
        new FileSystem().registerImplementation(fs);
        // Slot 0 takes the first listing thread, slot 1 the next; only invalidate on the first one
        // throws.
        final Thread[] listings = new Thread[2];
        FileBrowser browser = new FileBrowser(new ContentPanel() {
            public void invalidate() {
                if (Thread.currentThread() instanceof PathThread) {
                    listings[listings[0] == null ? 0 : 1] = Thread.currentThread();
                    if (listings[1] == null) {
                        throw new IllegalStateException("the first listing fails");
                    }
                }
            }
        }, (byte) 3);
        try {
            browser.refresh(false);
            assertTrue(MediaTestEnv.waitFor(5000, () -> listings[0] != null));
            // The first listing must have ended with its exception before the second refresh
            // starts.
            listings[0].join(5000);
            browser.refresh(false);
            assertTrue(MediaTestEnv.waitFor(5000, () -> listings[1] != null));
        } finally {
            PlayerMenu.closePanels();
        }
    }

    /** TextInputScreen:55 - the two-argument screen dropped its constraints and size for 2 and 3. */
    @Test
    public void textInputScreenKeepsItsConstraintsAndSize() {
        // numeric: digit keys go into the field, up to the size
        TextInputScreen numbers = new TextInputScreen(TextField.NUMERIC, 10);
        // Keys 1 to 5 type those digits; five fit in the size of 10.
        for (int key = 1; key <= 5; key++) {
            numbers.processKey(key, 0);
        }
        assertEquals("12345", numbers.getEditor().getText());
        // any text: a digit key opens the editor and types nothing into the field
        TextInputScreen words = new TextInputScreen(TextField.ANY, 30);
        assertTrue(words.processKey(5, 0));
        assertEquals("", words.getEditor().getText());
    }

    /** TextInputField:135 - text set with the cursor inside it before layout scrolled past the cursor and threw. */
    @Test
    public void sleepTimerFieldTakesTextBeforeLayout() {
        TextInputField minutes = new InputPanel().getEditor();
        // Cursor 1 sits between the two digits, and no layout has run yet.
        minutes.setText("12", 1);
        assertEquals("12", minutes.getText());
        assertEquals(1, minutes.getCursorPos());
    }
}
