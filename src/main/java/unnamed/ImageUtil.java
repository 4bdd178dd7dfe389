package unnamed;

/**
 * Four-edge spacing arrays (left, top, right, bottom) as LayoutBox reads them.
 */
public final class ImageUtil {
    /**
     * All four edges get the same value; every call returns a new array.
     */
    public static int[] edges(int n) {
        return new int[] { n, n, n, n };
    }

    public static int[] spacing(int n) {
        return edges(n);
    }

    public static int[] insets(int n) {
        return edges(n);
    }

    public static boolean isSame(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
