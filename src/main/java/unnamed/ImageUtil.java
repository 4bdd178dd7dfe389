package unnamed;

/**
 * Four-edge spacing arrays (left, top, right, bottom) as LayoutBox reads them.
 */
public final class ImageUtil {
    public static int[] emptyArray(int n) {
        return new int[] { n, n, n, n };
    }

    public static int[] loadImage(int n) {
        return emptyArray(n);
    }

    public static int[] getBorders(int n) {
        return emptyArray(n);
    }

    public static boolean isSame(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
