import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Build step: turns the plain-text sprite descriptions in src/main/sprites into the resources the
 * program loads from /res/. A file with a "sheet" line becomes a sprite sheet: its sprites are
 * packed into a day and a night PNG and listed in a .sp frame table in the format ImageAtlas reads
 * (UTF image name; byte view count, then x, y, w, h shorts per view; byte frame count, then per
 * frame UTF name, shorts w, h, xOffset, yOffset, byte cell count, and per cell byte view index and
 * shorts transform, alpha, scaleX, scaleY, x, y). "image" lines become single placeholder images.
 * All images are blank flat shapes.
 * Usage: java build/SpriteBuilder.java <sprites dir> <output dir>
 */
public class SpriteBuilder {
    /**
     * Fixed sheet width for shelf packing; the height follows from the rows.
     */
    private static final int SHEET_WIDTH = 256;

    /**
     * One sprite line. x and y are set by the packing, day and night are hex RGB, and alpha is
     * decimal with a default of 255.
     */
    static final class Sprite {
        String name;
        int w, h, x, y;
        String shape;
        int day, night, alpha;
    }

    public static void main(String[] args) throws Exception {
        File in = new File(args[0]);
        File out = new File(args[1]);
        out.mkdirs();
        File[] files = in.listFiles();
        if (files == null) {
            throw new IllegalArgumentException("no sprites folder: " + in);
        }
        for (File f : files) {
            if (f.getName().endsWith(".txt")) {
                build(f, out);
            }
        }
    }

    /**
     * Image lines are written as soon as they are read. Sprite lines are used only if the file has
     * a sheet line, and a later sheet line replaces an earlier one.
     */
    private static void build(File f, File out) throws Exception {
        String[] sheet = null;
        List<Sprite> sprites = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
            String line;
            int lineNo = 0;
            while ((line = r.readLine()) != null) {
                lineNo++;
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                // After trim, split gives no empty first token, so p[0] is the keyword or the
                // sprite name.
                String[] p = line.split("\\s+");
                // sheet <frame table> <day image> <night image>.
                if (p[0].equals("sheet") && p.length == 4) {
                    sheet = p;
                } else if (p[0].equals("image") && p.length == 6) {
                    int w = Integer.parseInt(p[2]);
                    int h = Integer.parseInt(p[3]);
                    // JPEG holds no alpha channel, so .jpg files are drawn into an RGB image.
                    BufferedImage img = new BufferedImage(w, h, p[1].endsWith(".jpg") ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g = img.createGraphics();
                    draw(g, p[4], 0, 0, w, h, Integer.parseInt(p[5], 16));
                    g.dispose();
                    write(img, new File(out, p[1]));
                } else if (p.length == 6 || p.length == 7) {
                    Sprite s = new Sprite();
                    s.name = p[0];
                    s.w = Integer.parseInt(p[1]);
                    s.h = Integer.parseInt(p[2]);
                    s.shape = p[3];
                    s.day = Integer.parseInt(p[4], 16);
                    s.night = Integer.parseInt(p[5], 16);
                    s.alpha = p.length == 7 ? Integer.parseInt(p[6]) : 255;
                    sprites.add(s);
                } else {
                    throw new IllegalArgumentException(f + ":" + lineNo + ": cannot read: " + line);
                }
            }
        }
        if (sheet == null) {
            return;
        }
        // Counts and view indices are written with writeByte. Staying at 127 or below keeps them
        // positive even when read back as signed bytes.
        if (sprites.size() > 127) {
            throw new IllegalArgumentException(f + ": more than 127 sprites in one sheet");
        }
        // shelf packing: left to right, a new row when the sheet width is used up
        int x = 0, y = 0, rowHeight = 0;
        // Example: widths 100, 100, 100 put the third sprite at x 0 on the next row, since 200 +
        // 100 > 256. y then grows by the tallest sprite of the first row.
        for (Sprite s : sprites) {
            if (x + s.w > SHEET_WIDTH) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            s.x = x;
            s.y = y;
            x += s.w;
            rowHeight = Math.max(rowHeight, s.h);
        }
        // A sheet with no sprites gives height 0, and BufferedImage throws for that.
        int height = y + rowHeight;
        // Theme 0 draws day colours into sheet[2] and theme 1 draws night colours into sheet[3].
        // Positions match, so one frame table serves both images.
        for (int theme = 0; theme < 2; theme++) {
            BufferedImage img = new BufferedImage(SHEET_WIDTH, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            for (Sprite s : sprites) {
                draw(g, s.shape, s.x, s.y, s.w, s.h, theme == 0 ? s.day : s.night);
            }
            g.dispose();
            write(img, new File(out, sheet[2 + theme]));
        }
        try (DataOutputStream o = new DataOutputStream(new FileOutputStream(new File(out, sheet[1])))) {
            // Only the day image name is stored in the table.
            o.writeUTF(sheet[2]);
            o.writeByte(sprites.size());
            for (Sprite s : sprites) {
                o.writeShort(s.x);
                o.writeShort(s.y);
                o.writeShort(s.w);
                o.writeShort(s.h);
            }
            // Frame i uses view i, so views and frames keep the same order.
            o.writeByte(sprites.size());
            for (int i = 0; i < sprites.size(); i++) {
                Sprite s = sprites.get(i);
                o.writeUTF(s.name);
                o.writeShort(s.w);
                o.writeShort(s.h);
                o.writeShort(0); // xOffset
                o.writeShort(0); // yOffset
                o.writeByte(1); // one cell: the whole view
                o.writeByte(i); // view index
                o.writeShort(0); // transform: none
                o.writeShort(s.alpha);
                o.writeShort(100); // scaleX
                o.writeShort(100); // scaleY
                o.writeShort(0); // x
                o.writeShort(0); // y
            }
        }
    }

    private static void draw(Graphics2D g, String shape, int x, int y, int w, int h, int rgb) {
        // new Color(int) ignores the top byte, so shapes are always opaque. Sprite alpha reaches
        // only the frame table.
        Color c = new Color(rgb);
        Color edge = c.brighter();
        // brighter() turns black into a near-black only, and it leaves colours such as FFFFFF or
        // FF0000 unchanged. Both cases get a grey edge.
        if (rgb == 0 || edge.getRGB() == c.getRGB()) {
            edge = new Color(0x606060);
        }
        switch (shape) {
            case "fill":
                g.setColor(c);
                g.fillRect(x, y, w, h);
                break;
            case "box":
                g.setColor(c);
                g.fillRect(x, y, w, h);
                g.setColor(edge);
                // w - 1 and h - 1 because drawRect covers one pixel more than its size.
                g.drawRect(x, y, w - 1, h - 1);
                break;
            case "round":
                g.setColor(c);
                g.fillOval(x, y, w, h);
                break;
            default:
                throw new IllegalArgumentException("unknown shape " + shape);
        }
    }

    private static void write(BufferedImage img, File target) throws Exception {
        String name = target.getName();
        // The format name is the text after the last dot. ImageIO.write returns false when it has
        // no writer for it.
        if (!ImageIO.write(img, name.substring(name.lastIndexOf('.') + 1).replace("jpg", "jpeg"), target)) {
            throw new IllegalStateException("no image writer for " + target);
        }
    }
}
