/*
 * Holds the app's shared images in static fields. loadSheets builds the icon and model sprite
 * atlases, then loadImages loads the album and background images. Each path is picked by using the
 * Settings mode as an index into a two-entry array, so the mode must be 0 or 1. getSheetSprite
 * looks names up in the atlases, and getCachedBitmap wraps the result in an ImageWidget,
 * optionally sharing one instance per key.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ResourceManager {
    private static ImageAtlas iconSheet;
    private static ImageAtlas modelSheet;
    private static final String[] defaultIcons = new String[]{"/res/defaultIcon.png","/res/nightIcon.png"};
    private static final String[] defaultModels = new String[]{"/res/defaultModel.png","/res/nightModel.png"};
    private static Hashtable bitmapCache = new Hashtable();
    /**
     * Set to true by startLoading just before a ThemeReloadThread is started.
     */
    public static boolean reloading = false;

    public static void loadSheets() {
        ResourceManager.iconSheet = new ImageAtlas("/res/icon.sp", defaultIcons[Settings.getInstance().getMode()]);
        ResourceManager.modelSheet = new ImageAtlas("/res/model.sp", defaultModels[Settings.getInstance().getMode()]);
        ResourceManager.loadImages();
    }

    public static ImageWidget getCachedBitmap(String key, boolean cache) {
        // With cache false, every call builds a new widget. With cache true, the first widget
        // built for a key is returned on every later call, even after loadSheets replaces the
        // atlases.
        if (!cache) {
            return new ImageWidget(getSheetSprite(key));
        }
        if (bitmapCache.containsKey(key)) {
            return (ImageWidget) bitmapCache.get(key);
        }
        ImageWidget bitmap = new ImageWidget(getSheetSprite(key));
        bitmapCache.put(key, bitmap);
        return bitmap;
    }

    public static void startLoading() {
        ResourceManager.reloading = true;
        new ThemeReloadThread().start();
    }
    private static final String[] defaultAlbums = new String[]{"/res/defaultAlbum.png","/res/nightAlbum.png"};
    private static final String[] defaultBackgrounds = new String[]{"/res/defaultBg.jpg","/res/nightBg.jpg"};
    private static ImageWidget albumBitmap;
    private static ImageWidget backgroundBitmap;

    public static ImageWidget getAlbumBitmap() {
        return albumBitmap;
    }

    public static ImageWidget getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public static void loadImages() {
        // Dropping the old album image before building the new one, and then calling System.gc,
        // lets it be collected before the background image is allocated.
        albumBitmap = null;
        albumBitmap = new ImageWidget(defaultAlbums[Settings.getInstance().getMode()]);
        System.gc();
        Image bitmap = null;
        try {
            bitmap = Image.createImage(defaultBackgrounds[Settings.getInstance().getMode()]);
        } catch (IOException x) {
            x.printStackTrace();
        }
        // Reusing the existing widget through setImage keeps references already handed out by
        // getBackgroundBitmap showing the current image; if createImage failed, bitmap is null and
        // that null is passed on.
        if (backgroundBitmap == null) {
            backgroundBitmap = new ImageWidget(bitmap);
        } else {
            backgroundBitmap.setImage(bitmap);
        }
    }

    /**
     * Looks in modelSheet first and then in iconSheet; it returns null if modelSheet is unset, even
     * when iconSheet is set.
     */
    public static ImageGrid getSheetSprite(String name) {
        if (name == null) {
            return null;
        }
        if (modelSheet == null) {
            return null;
        }
        ImageGrid sprite = modelSheet.getFrame(name);
        if (sprite != null) {
            return sprite;
        }
        if (iconSheet == null) {
            return null;
        }
        sprite = iconSheet.getFrame(name);
        if (sprite != null) {
            return sprite;
        }
        return null;
    }

    static String[] getModelNames() {
        return defaultModels;
    }

    static ImageAtlas getModelSheet() {
        return modelSheet;
    }

    static String[] getIconNames() {
        return defaultIcons;
    }

    static ImageAtlas getIconSheet() {
        return iconSheet;
    }

}
