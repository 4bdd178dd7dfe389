import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Build step: turns every src/main/texts/<lang>.txt ("key<TAB>text" a line, # comments, "\n" for a
 * line break) into <lang>.lng, the GZIP stream of writeUTF key/value pairs that TextResources reads.
 * Usage: java build/LngBuilder.java <texts dir> <output dir>
 */
public class LngBuilder {
    public static void main(String[] args) throws Exception {
        File in = new File(args[0]);
        File out = new File(args[1]);
        out.mkdirs();
        File[] files = in.listFiles();
        if (files == null) {
            throw new IllegalArgumentException("no texts folder: " + in);
        }
        for (File f : files) {
            String name = f.getName();
            if (!name.endsWith(".txt")) {
                continue;
            }
            // Cuts the 4-character ".txt": de.txt becomes de.lng.
            File target = new File(out, name.substring(0, name.length() - 4) + ".lng");
            int count = 0;
            // Closing the GZIP stream writes its trailer, so the .lng is complete only when this
            // block ends.
            try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8));
                 DataOutputStream o = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(target)))) {
                String line;
                int lineNo = 0;
                while ((line = r.readLine()) != null) {
                    lineNo++;
                    // Only a # in the first column marks a comment line.
                    if (line.length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    int tab = line.indexOf('\t');
                    // tab <= 0 rejects both a line without a tab (-1) and a line with an empty key
                    // (0).
                    if (tab <= 0) {
                        throw new IllegalArgumentException(f + ":" + lineNo + ": no key<TAB>text");
                    }
                    // writeUTF throws UTFDataFormatException for a string over 65535 encoded
                    // bytes.
                    o.writeUTF(line.substring(0, tab));
                    // Only backslash followed by n becomes a line break. Everything after the
                    // first tab is kept, further tabs included.
                    o.writeUTF(line.substring(tab + 1).replace("\\n", "\n"));
                    count++;
                }
            }
            System.out.println("LngBuilder: " + target + " (" + count + " texts)");
        }
    }
}
