package unnamed;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** The widget framework: a screen laid out and painted through MainCanvas, and keys routed to the focused row. */
public class UiFrameworkTest {
    static final int FOCUS_DAY = 0x0088df; // list_focus_01 in src/main/sprites/model.txt
    /**
     * The same pixel in the night theme, after the theme shortcut has reloaded the sheets.
     */
    static final int FOCUS_NIGHT = 0x7297a5;

    /** A headless 240x320 MicroEmulator device, RMS in memory, and the sprite sheets loaded. */
    @BeforeClass
    public static void device() throws Exception {
        final RecordStoreManager rms = new MemoryRecordStoreManager();
        // The proxy answers only getRecordStoreManager and getResourceAsStream. Every other
        // MicroEmulator method gets null, which throws NullPointerException where the method
        // returns a primitive.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(UiFrameworkTest.class.getClassLoader(),
            new Class[] {MicroEmulator.class}, (p, m, a) -> "getRecordStoreManager".equals(m.getName()) ? rms
                : "getResourceAsStream".equals(m.getName()) ? UiFrameworkTest.class.getResourceAsStream((String) a[0]) : null));
        EmulatorContext context = new EmulatorContext() {
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return null; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return UiFrameworkTest.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        DeviceImpl device = DeviceImpl.create(context, UiFrameworkTest.class.getClassLoader(), DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class);
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) device.getDeviceDisplay();
        // Both rectangles fix the 240x320 screen that the layout sizes and the pixel index y * 240
        // + x below rely on.
        display.setDisplayRectangle(new Rectangle(0, 0, 240, 320));
        display.setDisplayPaintable(new Rectangle(0, 0, 240, 320));
        DeviceFactory.setDevice(device);
        // MicroEmulator loads images through the current MIDlet's class
        MIDletBridge.setCurrentMIDlet(new MIDlet() {
            protected void startApp() { }
            protected void pauseApp() { }
            protected void destroyApp(boolean unconditional) { }
        });
        // This comes last because the sheets are images and need the device and the current MIDlet
        // set above.
        ResourceManager.loadSheets();
    }

    /** Five list rows under the title bar, with a listener on each row that records the keys it gets. */
    static ContentPanel screen(final StringBuffer keys) {
        ContentPanel screen = new ContentPanel();
        screen.addHeader(MainTitleView.getInstance());
        ScrollableList list = PlayerMenu.createListPanel();
        for (int i = 0; i < 5; i++) {
            IconPanel row = PlayerMenu.createLabel("row " + i, ResourceManager.getCachedBitmap("list_icon_13", true), false);
            row.setTag(new Integer(i));
            row.setListener(new KeyListener() {
                public boolean handle(Component item, int keyCode, int type) {
                    keys.append(item.getTag()).append(':').append(keyCode).append(':').append(type).append(' ');
                    // Only key code 15 (fire in the keys test) counts as handled. Every call is
                    // recorded whatever it returns.
                    return keyCode == 15;
                }
            });
            list.addItem(row);
        }
        screen.setBodyPanel(list);
        // no popup or menu left over from another test above the screen
        Component[] layers = MainCanvas.getPanels(MainCanvas.getInstance());
        for (int i = 1; i < layers.length; i++) {
            layers[i] = null;
        }
        return screen;
    }

    /**
     * Paints the whole canvas into a fresh 240x320 image and returns its pixels row by row, so
     * pixel (x, y) is rgb[y * 240 + x]; for (120, 20) that is 4920.
     */
    static int[] paint(MainCanvas canvas) {
        Image image = Image.createImage(240, 320);
        // Marks the whole canvas to be painted, so every pixel of the new image is drawn.
        MainCanvas.setPendingClip(canvas, MainCanvas.fullClip);
        canvas.paint(image.getGraphics());
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    @Test
    public void laysOutAndPaintsAScreen() {
        MainCanvas canvas = MainCanvas.getInstance();
        ContentPanel screen = screen(new StringBuffer());
        canvas.setMainPanel(screen);
        assertEquals(240, canvas.getWidth());
        ScrollableList body = screen.getBodyPanel();
        // title bar on top, the message bar at the bottom, the list in between
        assertEquals(18, MainTitleView.getInstance().getHeight());
        assertEquals(18, body.getAbsoluteY());
        // 320 - 18 - 21 = 281: the screen less the 18 px title bar and the 21 px message bar.
        assertEquals(320 - 18 - 21, body.getHeight());
        assertEquals(0, body.getFocusIndex());
        Component first = body.itemAt(0);
        Component second = body.itemAt(1);
        assertEquals(24, first.getHeight());
        assertEquals(first.getAbsoluteY() + 24, second.getAbsoluteY());

        int[] rgb = paint(canvas);
        // the focused first row shows the focus bar, the second row does not
        int y1 = first.getAbsoluteY() + 2;
        int y2 = second.getAbsoluteY() + 2;
        // The mask drops the alpha byte that getRGB returns, leaving 0xRRGGBB to compare.
        assertEquals(FOCUS_DAY, rgb[y1 * 240 + 120] & 0xffffff);
        assertTrue((rgb[y2 * 240 + 120] & 0xffffff) != FOCUS_DAY);
    }

    /** Mended fault: a wrapped text was laid out to the full item width and cut off by the borders. */
    @Test
    public void wrappedContentGetsTheAreaInsideTheBorders() {
        PlayerItem item = new PlayerItem("text");
        // Two sets of 3 px on all four sides take 12 px from each dimension, so 200 x 100 leaves
        // 188 x 88.
        item.setPlainBorder(new LayoutBox(new int[] {3, 3, 3, 3}, new int[] {3, 3, 3, 3}, null));
        item.setBounds(0, 0, 200, 100);
        assertEquals(200 - 12, item.getEntry().getWidth());
        assertEquals(100 - 12, item.getEntry().getHeight());
    }

    /** Mended fault: a popup without a set size was given the whole screen width, not its own size. */
    @Test
    public void volumePopupTakesItsOwnSizeAtTheRightEdge() {
        MainCanvas canvas = MainCanvas.getInstance();
        canvas.setMainPanel(screen(new StringBuffer()));
        PlayerMenu.getInstance().showVolumePopup();
        Component popup = canvas.getPopupPanel();
        assertSame(VolumeBar.getInstance(), popup);
        assertEquals(popup.getPreferredWidth(), popup.getWidth());
        assertEquals(popup.getPreferredHeight(), popup.getHeight());
        // Right-aligned: x + width reaches exactly the 240 px screen edge.
        assertEquals(240, popup.getX() + popup.getWidth());
    }

    /** Mended faults: setAlignment always centred, and a panel widget ignored its row count and gap. */
    @Test
    public void alignmentAndPanelRowsFollowTheirArguments() {
        final int[] contentY = new int[1];
        Component item = new Component() {
            public int getPreferredHeight() { return 0; }
            public int getPreferredWidth() { return 0; }
            protected boolean onStateChange(int i) { return false; }
            protected void paintContent(Graphics g, int x, int y, Rect clip) { contentY[0] = y; }
            protected Rect computeBounds() { return null; }
            public boolean processKey(int x, int y) { return false; }
        };
        // a 20 px bottom padding: top alignment leaves it below the content, centring halves it, bottom puts it above
        item.setPlainBorder(new LayoutBox(null, new int[] {0, 0, 0, 20}, null));
        item.setBounds(0, 0, 100, 100);
        Graphics g = Image.createImage(100, 100).getGraphics();
        // Alignments 0, 1 and 2 put the content at y 0, 10 and 20, that is align * 10.
        for (int align : new int[] {2, 0, 1}) {
            item.setAlignment(align);
            item.paint(g, 0, 0, new Rect(0, 0, 100, 100));
            assertEquals(align * 10, contentY[0]);
        }

        TextPainter style = new TextPainter(null, ColorPalette.infoColor);
        ScrollingList rows = new PanelWidget(3, style, 2).getScrollingList();
        // With a 12 px font this is 2 + 3 * (2 + 12) = 44 for the 3 rows and gap of 2 passed
        // above.
        assertEquals(2 + 3 * (2 + style.font.getHeight()), rows.getMinHeight()); // the view height
    }

    @Test
    public void keysGoToTheFocusedRow() {
        MainCanvas canvas = MainCanvas.getInstance();
        StringBuffer keys = new StringBuffer();
        ContentPanel screen = screen(keys);
        canvas.setMainPanel(screen);
        ScrollableList body = screen.getBodyPanel();
        paint(canvas); // as the repaint thread does, which also runs the layout the screen asked for
        int down = canvas.getKeyCode(Canvas.DOWN);
        int fire = canvas.getKeyCode(Canvas.FIRE);
        canvas.keyPressed(down);
        canvas.keyReleased(down);
        assertEquals(1, body.getFocusIndex());
        // Drops whatever the DOWN stroke recorded, so only the fire key's calls are compared.
        keys.setLength(0);
        canvas.keyPressed(fire);
        canvas.keyReleased(fire);
        // the row that now has the focus gets the fire key (15), pressed (0) and released (1)
        assertEquals("1:15:0 1:15:1 ", keys.toString());
        int[] rgb = paint(canvas);
        assertEquals(FOCUS_DAY, rgb[(body.itemAt(1).getAbsoluteY() + 2) * 240 + 120] & 0xffffff);
    }

    /** The theme shortcut (key action 1) reloads the sprite sheets in the night colours, and back. */
    @Test
    public void themeShortcutSwitchesTheSheets() throws Exception {
        MainCanvas canvas = MainCanvas.getInstance();
        ContentPanel screen = screen(new StringBuffer());
        canvas.setMainPanel(screen);
        int y = screen.getBodyPanel().itemAt(0).getAbsoluteY() + 2;
        // Two passes: the first press must give mode 1 and the night colour, the second mode 0 and
        // the day colour. The loop ends after mode 0.
        for (int mode = 1, colour = FOCUS_NIGHT; ; mode = 0, colour = FOCUS_DAY) {
            assertTrue(PlayerMenu.getInstance().onKeyEvent(1, 0));
            assertEquals(mode, Settings.getInstance().getMode());
            // The reload finishes on its own, so sampling while reloading is still true could read
            // the old sheet's colour.
            while (ResourceManager.reloading) {
                Thread.sleep(50);
            }
            assertEquals(colour, paint(canvas)[y * 240 + 120] & 0xffffff);
            if (mode == 0) {
                break;
            }
        }
    }
}
