/*
 * Loads a per-language string table from the resource /res/<language>.lng into a static Hashtable.
 * load rebuilds the table for the current Settings.language. getText reads it on first use and
 * returns "" for a missing key or after any failure.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Hashtable;

public final class TextResources {
    private static Hashtable table = null;
    private static TextResources instance;

    private TextResources() {
    }

    public static synchronized TextResources getInstance() {
        if (instance == null) instance = new TextResources();
        return instance;
    }

    public static void load() {
        // Replaces the whole table, so keys absent from the new file are gone.
        table = readTable("/res/" + Settings.language + ".lng");
    }

    private static Hashtable readTable(String path) {
        Hashtable tbl = new Hashtable();
        try {
            // The program's own class finds the resource in the program's jar; Object is in the
            // platform's module on newer JVMs.
            Class cls = TextResources.class;
            InputStream stream = cls.getResourceAsStream(path);
            DataInputStream input = new DataInputStream(stream);
            // Reads to the end of the stream, since available() may report less than the whole
            // resource; the data is gzip-compressed key/value UTF pairs.
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int n;
            while ((n = input.read(chunk)) > 0) {
                bao.write(chunk, 0, n);
            }
            byte[] buf = bao.toByteArray();
            input.close();
            buf = GzipInflater.inflate(buf, 0);
            ByteArrayInputStream bai = new ByteArrayInputStream(buf);
            DataInputStream dai = new DataInputStream(bai);
            // Reads pairs until the data ends; a key without a value is dropped, and any read
            // error also ends the loop, keeping the pairs already read.
            for (; ; ) {
                String key = null;
                String value = null;
                try {
                    key = dai.readUTF();
                    value = dai.readUTF();

                    System.out.println(key + ":" + value);

                    tbl.put(key, value);
                } catch (EOFException ex) {
                    break;
                } catch (Exception e) {
                    break;
                }
            }
        } catch (Exception e) {
            Logger.error("TextRes:" + e.toString());
        }
        return tbl;
    }

    public static String getText(String key) {
        String result = "";
        try {
            // Loaded once and reused afterwards, even if it came back empty.
            if (table == null) table = readTable("/res/" + Settings.language + ".lng");
            Object obj = table.get(key);
            if (obj != null) {
                // Missing keys give "".
                result = (String) obj;
            } else System.out.println("TextRes error: if key=" + key + " value=null");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
