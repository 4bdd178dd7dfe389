package unnamed;

/**
 * Guesses the encoding of file names and of text read from files (lyrics, ID3 tags).
 */
public final class Charsets {

    /** True when the text holds any character outside 7-bit ASCII. */
    public static boolean hasNonAscii(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // This compares Java chars, so any value above 127 counts, Latin-1 included.
            if (text.charAt(i) > 127) {
                return true;
            }
        }
        return false;
    }

    /** True when the bytes are well-formed UTF-8 (plain ASCII counts as UTF-8). */
    public static boolean isUtf8(byte[] data) {
        if (data == null) {
            return false;
        }
        int i = 0;
        while (i < data.length) {
            int b = data[i] & 0xFF;
            int more;
            if (b < 0x80) {
                more = 0;
            } else if (b >= 0xC2 && b <= 0xDF) {
                more = 1;
            } else if (b >= 0xE0 && b <= 0xEF) {
                more = 2;
            } else if (b >= 0xF0 && b <= 0xF4) {
                more = 3;
            } else {
                return false;
            }
            // The whole sequence must fit. With length 2, a two-byte lead at index 1 fails because
            // 1 + 1 >= 2.
            if (i + more >= data.length) {
                return false;
            }
            for (int k = 1; k <= more; k++) {
                if ((data[i + k] & 0xC0) != 0x80) {
                    return false;
                }
            }
            i += more + 1;
        }
        // An empty array passes, and ASCII-only data passes both this check and isGb2312.
        return true;
    }

    /** True when every non-ASCII byte pair lies in the GB2312 ranges (A1-F7 then A1-FE). */
    public static boolean isGb2312(byte[] data) {
        if (data == null) {
            return false;
        }
        int i = 0;
        while (i < data.length) {
            int b = data[i] & 0xFF;
            if (b < 0x80) {
                i++;
                continue;
            }
            // A lead byte in the last position fails.
            if (b < 0xA1 || b > 0xF7 || i + 1 >= data.length) {
                return false;
            }
            int t = data[i + 1] & 0xFF;
            if (t < 0xA1 || t > 0xFE) {
                return false;
            }
            i += 2;
        }
        return true;
    }
}
