package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import com.tencent.mqqmusic.MQQMusic;

/** The screens as the program joins them: the ring of four screens, and Exit from the menu. */
public class ScreensTest {
    static final StringBuffer calls = new StringBuffer();

    @BeforeClass
    public static void device() throws Exception {
        UiFrameworkTest.device();
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        // records the MIDlet's calls to the phone (notifyDestroyed is the quit)
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(ScreensTest.class.getClassLoader(),
            new Class[] {MicroEmulator.class}, (p, m, a) -> {
                calls.append(m.getName()).append(' ');
                return m.invoke(emulator, a);
            }));
        new MQQMusic();
    }

    @AfterClass
    public static void noMIDlet() {
        MQQMusic.instance = null;
    }

    static void press(int keyCode) {
        MainCanvas.getInstance().keyPressed(keyCode);
        MainCanvas.getInstance().keyReleased(keyCode);
    }

    @Test
    public void leftAndRightAtTheEdgeGoRoundTheFourScreens() {
        MainCanvas canvas = MainCanvas.getInstance();
        AppController.getInstance().showScreen(0);
        assertSame(MainMenu.getInstance(), canvas.getMainPanel());
        int right = canvas.getKeyCode(Canvas.RIGHT);
        int left = canvas.getKeyCode(Canvas.LEFT);
        // the now-playing screen starts on its middle button: one step right, then off the edge
        press(right);
        assertSame(MainMenu.getInstance(), canvas.getMainPanel());
        press(right);
        assertSame(MainScreen.getInstance(), canvas.getMainPanel());
        press(right);
        assertSame(PlayerScreen.relayout2(), canvas.getMainPanel());
        press(right);
        assertSame(PlaylistScreen.getInstance(), canvas.getMainPanel());
        press(right);
        assertSame(MainMenu.getInstance(), canvas.getMainPanel());
        // and the other way round
        press(left);
        assertSame(PlaylistScreen.getInstance(), canvas.getMainPanel());
        press(left);
        assertSame(PlayerScreen.relayout2(), canvas.getMainPanel());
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
        assertEquals(10006, items[items.length - 1].getId());
        int down = canvas.getKeyCode(Canvas.DOWN);
        press(-6); // the left soft key opens the menu
        for (int i = 1; i < items.length; i++) {
            press(down);
        }
        calls.setLength(0);
        press(-6); // picks Exit: a question, no quit yet
        assertNotNull(canvas.getSubPanel());
        assertEquals(-1, calls.toString().indexOf("notifyDestroyed"));
        press(-6); // OK
        assertTrue(calls.toString(), calls.toString().indexOf("notifyDestroyed") >= 0);
    }
}
