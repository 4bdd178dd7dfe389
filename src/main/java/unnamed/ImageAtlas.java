/*
 * Parses a binary layout resource that cuts one source image into rectangular views, then builds
 * named ImageGrid frames from transformed, optionally faded crops of those views. The constructor
 * and reloadImage both run loadImages on the same resource, and reloadImage only changes which
 * image is cut. Frames stay in the frames table across reloads and are refilled in place. Crops
 * are shared through imageCache, keyed by view, transform and alpha.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * 图片映射，简化图片操作
 */
 final public class ImageAtlas {

    /**
     * 图片帧
     */
    private Hashtable frames;
    /**
     * 图片帧资源文件
     */
    private String resourcePath;
    /**
     * 裁剪后的图片缓存
     */
    private Hashtable imageCache = new Hashtable();
    /**
     * 图片路径
     */
    private String imageName;

    /**
     * 创建一个图片映射实例
     *
     * @param resourcePath
     * @param imageName
     */
    public ImageAtlas(String resourcePath, String imageName) {
        super();
        this.resourcePath = resourcePath;
        this.imageName = imageName;
        frames = new Hashtable();
        // A missing resource is reported on the console and leaves frames empty.
        loadImages(resourcePath);
    }

    /**
     * 获取图片帧
     *
     * @param frameName
     * @return
     */
    public final ImageGrid getFrame(String frameName) {
        return (ImageGrid) frames.get(frameName);
    }

    /**
     * 重新加载图片
     *
     * @param name
     */
    public final void reloadImage(String name) {
        this.imageName = name;
        // Cached crops come from the previous image, so they are dropped before the new one is
        // cut.
        imageCache.clear();
        loadImages(resourcePath);
    }

    private void loadImages(String path) {
        System.gc();
        DataInputStream in = null;
        try {
            InputStream res = getClass().getResourceAsStream(path);
            if (res == null) {
                throw new IOException(path);
            }
            in = new DataInputStream(res);
        } catch (Exception e) {
            System.out.println("读入图片数据不存在" + this.imageName);
            return;
        }
        try {
            in.readUTF(); // 忽略图片名称
            Image image = Image.createImage(this.imageName);
            if(image==null){
             System.out.println("读入图片不存在"+this.imageName);
                return;
            }
            System.gc();
            // Views: a byte count, then x, y, width and height shorts for each view; cells refer
            // to them by index.
            int viewCount = in.readByte();
            int viewPos[][] = new int[viewCount][];
            for (int i = 0; i < viewCount; ++i) {
                short x = in.readShort(); //x
                short y = in.readShort(); //y
                short w = in.readShort(); //w
                short h = in.readShort(); //h               
                viewPos[i] = new int[]{x, y, w, h};
            }
            // Frames: a UTF name, width, height, x offset and y offset shorts and a cell count
            // byte, then that many cell records.
            int frameCount = in.readByte();
            for (int i = 0; i < frameCount; ++i) {
                String name = in.readUTF();
                short w = in.readShort();
                short h = in.readShort();
                short xOffset = in.readShort(); // xOffsetOfFrame
                short yOffset = in.readShort(); // yOffsetOfFrame
                final byte count = in.readByte();
                ImageGrid frame = null;
                // 不覆盖
                Object old = frames.get(name);
                // A frame name seen before keeps its ImageGrid and is only refilled, so objects
                // returned by getFrame stay valid after a reload.
                if (old == null) {
                    // 新的图片帧
                    frame = new ImageGrid(name, xOffset, yOffset, w, h, count);
                } else {
                    // 缓冲的图片帧
                    frame = (ImageGrid) old;
                    frame.clearCells();
                }
                // Cell: a view index byte, then transform, alpha, scaleX, scaleY, x and y shorts;
                // the two scale values are read only to advance the stream.
                for (int j = 0; j < count; ++j) {
                    byte viewIndex = in.readByte(); // viewIndex
                    short trans = in.readShort(); // transform
                    short alpha = in.readShort(); // alpha
                    in.readShort(); // scaleX
                    in.readShort(); // scaleY
                    short x = in.readShort(); // x
                    short y = in.readShort(); // y
                    Image cell = cropFrame(image, trans, viewPos, viewIndex,
                            alpha);
                    frame.setCell(j, new ImageEntry(cell, x, y));
                }
                // 缓冲
                if (old == null) {
                    frames.put(frame.name, frame);
                }
            }
        } catch (IOException e) {
           // 读取异常则图片读取失败
           e.printStackTrace();
        }
        System.gc();
    }

    private Image cropFrame(Image image, int trans, int[][] region,
            int viewIndex, int alpha) {
        // View 3, transform 0 and alpha 128 give the key "3 0 128", so equal requests from
        // different cells share one Image.
        String key = new StringBuffer().append(viewIndex).append(" ")
                .append(trans).append(" ").append(alpha).toString();
        Object obj = imageCache.get(key);
        if (obj != null) {
            return (Image) obj;
        }
        Image cell = Image.createImage(image, region[viewIndex][0],
                region[viewIndex][1], region[viewIndex][2],
                region[viewIndex][3], trans);
        int w = cell.getWidth();
        int h = cell.getHeight();
        if (alpha < 255) {
            // Fading needs a w*h int buffer, so crops of 100000 pixels or more (e.g. 400x250) are
            // stored unfaded under the alpha-255 key.
            if ((w * h) >= 100000) {
                // 图片过大，不做透明处理，按不透明缓存
                key = new StringBuffer().append(viewIndex).append(" ").append(
                        trans).append(" ").append(255).toString();
            } else {
                System.gc();
                int rgb[] = new int[w * h];
                cell.getRGB(rgb, 0, w, 0, 0, w, h);
                for (int j = 0; j < rgb.length; ++j) {
                    // Caps pixel alpha: with alpha 128 an opaque pixel (255) becomes 129, while a
                    // pixel at 100 is kept.
                    int a = rgb[j] & 0xFF000000;
                    a = a >>> 24;
                    if (alpha < a) {
                        rgb[j] = ((alpha + 1) << 24) | (rgb[j] & 0xFFFFFF);
                    }
                }
                // processAlpha true keeps the per-pixel alpha just written.
                cell = Image.createRGBImage(rgb, w, h, true);
                rgb = null;
                System.gc();
            }
        }
        imageCache.put(key, cell);
        return cell;
    }
}
