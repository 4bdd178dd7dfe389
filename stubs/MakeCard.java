import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Fills the run's memory card (a folder that MicroEmulator's JSR-75 file system shows as a root)
 * with a few short songs and one lyric file: java stubs/MakeCard.java FOLDER
 * Each song is a generated tone in a WAV body, named .mp3 and ending in an ID3v1 tag, so the scan
 * reads its title, artist, album and genre. Nothing here is committed audio.
 */
public class MakeCard {
    // file name, title, artist, album, year, genre (ID3v1 code), track, tone in Hz
    static final String[][] SONGS = {
        {"Morning Light", "Morning Light", "Anna Lee", "First Light", "2008", "13", "1", "440"},
        {"River Song", "River Song", "Anna Lee", "First Light", "2008", "13", "2", "494"},
        {"Night Drive", "Night Drive", "The Wires", "Roads", "2011", "17", "1", "392"},
        {"Blue Hour", "Blue Hour", "Sam Reed", "Evenings", "2015", "8", "3", "523"},
    };

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java stubs/MakeCard.java FOLDER");
            System.exit(2);
        }
        File dir = new File(args[0], "music");
        dir.mkdirs();
        for (String[] s : SONGS) {
            try (OutputStream out = new FileOutputStream(new File(dir, s[0] + ".mp3"))) {
                out.write(wav(Integer.parseInt(s[7]), 10));
                out.write(id3v1(s[1], s[2], s[3], s[4], Integer.parseInt(s[6]), Integer.parseInt(s[5])));
            }
        }
        try (OutputStream out = new FileOutputStream(new File(dir, "Morning Light.lrc"))) {
            out.write(("[ti:Morning Light]\n[ar:Anna Lee]\n[al:First Light]\n[offset:0]\n"
                + "[00:00.00]Morning Light\n[00:02.00]the sun comes up over the hill\n"
                + "[00:04.50]the kettle sings, the street is still\n[00:07.00]and the day begins again\n")
                .getBytes("UTF-8"));
        }
        System.out.println("memory card ready: " + dir.getAbsolutePath());
    }

    /** 8 kHz, 16-bit mono PCM: a tone that steps up a fifth every second and fades at the end. */
    static byte[] wav(int hz, int seconds) {
        int rate = 8000, n = rate * seconds;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.writeBytes("RIFF".getBytes());
        le(b, 36 + 2 * n, 4);
        b.writeBytes("WAVEfmt ".getBytes());
        le(b, 16, 4); le(b, 1, 2); le(b, 1, 2); le(b, rate, 4); le(b, 2 * rate, 4); le(b, 2, 2); le(b, 16, 2);
        b.writeBytes("data".getBytes());
        le(b, 2 * n, 4);
        for (int i = 0; i < n; i++) {
            double f = hz * ((i / rate) % 2 == 0 ? 1.0 : 1.5);
            double fade = Math.min(1.0, (n - i) / (double) rate);
            le(b, (int) (6000 * fade * Math.sin(2 * Math.PI * f * i / rate)), 2);
        }
        return b.toByteArray();
    }

    /** The 128-byte ID3v1.1 block: TAG, title, artist, album, year, comment, 0, track, genre. */
    static byte[] id3v1(String title, String artist, String album, String year, int track, int genre) {
        byte[] t = new byte[128];
        put(t, 0, "TAG", 3);
        put(t, 3, title, 30);
        put(t, 33, artist, 30);
        put(t, 63, album, 30);
        put(t, 93, year, 4);
        put(t, 97, "generated tone", 28);
        t[126] = (byte) track;
        t[127] = (byte) genre;
        return t;
    }

    static void put(byte[] t, int off, String s, int max) {
        byte[] b = s.getBytes();
        System.arraycopy(b, 0, t, off, Math.min(b.length, max));
    }

    static void le(ByteArrayOutputStream b, int v, int bytes) {
        for (int i = 0; i < bytes; i++) b.write(v >> (8 * i));
    }
}
