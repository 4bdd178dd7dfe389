package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/** The wire frames: a request written by CapPacket, response frames read by ProtocolStack, gzip bodies. */
public class ProtocolTest {

    private static String readStr(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b, "UTF-8");
    }

    private static void writeStr(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes("UTF-8");
        out.writeInt(b.length);
        out.write(b);
    }

    /** A type-0 (QueryGroupList) response frame holding one song. */
    static byte[] groupListFrame(int total, int mode, String title) throws IOException {
        // Layout: a 4-byte length, byte 2, short 63, type int, five ints with total second and
        // mode fifth, three strings, a record count byte, one record of 12 strings, end byte 3.
        // Each string is a 4-byte length, then UTF-8 bytes.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeByte(2);
        out.writeShort(63);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(total);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(mode);
        for (int i = 0; i < 3; i++) writeStr(out, "");
        out.writeByte(1);
        String[] song = {"http://music.example:14001/a.mp3", "Artist", "Album", title, "", "1234", "Pop", "", "", "200", "", ""};
        for (int i = 0; i < song.length; i++) writeStr(out, song[i]);
        out.writeByte(3);
        byte[] b = body.toByteArray();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        // The length prefix counts its own 4 bytes as well as the body.
        new DataOutputStream(frame).writeInt(b.length + 4);
        frame.write(b);
        return frame.toByteArray();
    }

    @Test
    public void listRequestFrameReadsBackFieldByField() throws IOException {
        SettingsRecord packet = CommandSource.getInstance().createPacket(30, 60, "MUSIC-1", 2, null);
        StringCodec codec = new StringCodec();
        packet.reset();
        packet.encodeBody(codec);
        byte[] buf = new byte[1024];
        int n = codec.request.encode(buf, 1024, 0);

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf, 0, n));
        // The length prefix includes its own four bytes, so it equals the whole encoded size n.
        assertEquals(n, in.readInt());
        assertEquals(2, in.readByte());
        assertEquals(63, in.readShort());
        assertEquals(0, in.readInt()); // kind: QueryGroupList
        assertEquals(UserSession.getInstance().getInfo(), readStr(in));
        assertEquals(UserSession.getInstance().userName, readStr(in));
        assertEquals(30, in.readInt()); // start
        assertEquals(80, in.readInt()); // reset() makes it start + 50
        assertEquals(2, in.readInt()); // mode
        assertEquals("MUSIC-1", readStr(in));
        assertEquals("", readStr(in));
        assertEquals("", readStr(in));
        assertEquals("", readStr(in));
        assertEquals(3, in.readByte());
        assertEquals(0, in.available());
    }

    @Test
    public void gzipBodyIsInflatedAndDecoded() throws IOException {
        byte[] frame = groupListFrame(25, 3, "Song A");
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        GZIPOutputStream z = new GZIPOutputStream(gz);
        z.write(frame);
        z.close();
        // The gzip stream starts at offset 5, after a 5-byte prefix; inflate is given that offset.
        byte[] body = new byte[5 + gz.size()];
        body[0] = 64;
        System.arraycopy(gz.toByteArray(), 0, body, 5, gz.size());

        byte[] inflated = GzipInflater.inflate(body, 5);
        assertArrayEquals(frame, inflated);

        ProtocolStack stack = new ProtocolStack();
        // decode returns the bytes consumed, here the whole frame.
        assertEquals(frame.length, stack.decode(inflated, inflated.length, 0));
        assertEquals(0, stack.type);
        assertEquals(25, stack.groupList.total);
        assertEquals(3, stack.groupList.mode);
        assertEquals(1, stack.groupList.records.size());
        SongInfo song = new SongInfo();
        song.loadFrom((RecordHeader) stack.groupList.records.get(0));
        assertEquals("Song A", song.getName());
        assertEquals(200, song.getHqSize());
    }

    @Test(expected = IOException.class)
    public void bodyThatIsNotGzipIsRefused() throws IOException {
        // From offset 5 the bytes are 0 and 1, not the gzip magic 1f 8b, so inflate must throw.
        byte[] body = {64, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        GzipInflater.inflate(body, 5);
    }

    @Test(expected = ProtocolException.class)
    public void truncatedFrameIsRefused() throws IOException {
        byte[] frame = groupListFrame(25, 3, "Song A");
        // The length prefix claims 20 more bytes than decode is given.
        new ProtocolStack().decode(frame, frame.length - 20, 0);
    }

    @Test(expected = ProtocolException.class)
    public void stringLengthPastTheEndIsRefused() throws IOException {
        byte[] frame = groupListFrame(25, 3, "Song A");
        // the first string of the body (offset 31) claims 1000 bytes
        frame[31 + 2] = 3;
        // With the byte above, the low half of the big-endian string length reads 3 * 256 + 232 =
        // 1000, far past the frame's end.
        frame[31 + 3] = (byte) 232;
        new ProtocolStack().decode(frame, frame.length, 0);
    }

    @Test
    public void unknownTypeDecodesNoBody() {
        // 16 bytes: length 16, byte 2, short 63, type 12, one int, end byte 3; with type 12 no
        // records are read.
        byte[] frame = {0, 0, 0, 16, 2, 0, 63, 0, 0, 0, 12, 0, 0, 0, 0, 3};
        ProtocolStack stack = new ProtocolStack();
        assertEquals(16, stack.decode(frame, frame.length, 0));
        assertEquals(12, stack.type);
        assertEquals(0, stack.groupList.records.size());
    }

    /** Bits written LSB first, as DEFLATE packs them; a Huffman code goes out from its top bit. */
    private static final class Bits {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int acc, n;

        /**
         * Writes the low count bits of value, lowest first, as DEFLATE stores header fields and
         * extra bits.
         */
        Bits put(int value, int count) {
            for (int i = 0; i < count; i++) {
                acc |= ((value >> i) & 1) << n;
                if (++n == 8) {
                    out.write(acc);
                    acc = n = 0;
                }
            }
            return this;
        }

        Bits code(int code, int length) {
            for (int i = length - 1; i >= 0; i--) {
                put(code >> i, 1);
            }
            return this;
        }

        byte[] bytes() {
            // Pads a partial last byte with zero bits.
            if (n > 0) {
                out.write(acc);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void codeLengthRepeatAcrossLiteralAndDistanceLengthsIsInflated() throws IOException {
        // One dynamic block: literals 'a', 'b', end and length 3 take 2-bit codes; distance codes 1
        // and 2 take 1 bit. A single repeat-zero code covers the last two literal/length lengths
        // and the first distance length.
        Bits b = new Bits().put(1, 1).put(2, 2).put(260 - 257, 5).put(3 - 1, 5).put(18 - 4, 4);
        // After the header (BFINAL 1, BTYPE 2 dynamic, 260 literal/length, 3 distance and 18
        // code-length lengths) comes the standard code-length order; with 18 entries sent, its
        // last one, 15, is left out.
        int[] order = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1};
        for (int sym : order) {
            b.put(sym == 1 || sym == 2 || sym == 17 || sym == 18 ? 2 : 0, 3);
        }
        // code-length codes: 1 -> 00, 2 -> 01, 17 -> 10, 18 -> 11
        b.code(3, 2).put(97 - 11, 7).code(1, 2).code(1, 2); // 97 zeros, 'a' and 'b' length 2
        b.code(3, 2).put(138 - 11, 7).code(3, 2).put(19 - 11, 7); // 157 zeros up to 256
        b.code(1, 2).code(1, 2); // end of block and length 3: length 2
        // Code 17 repeats a zero 3 + extra times; these 3 zeros run from the literal/length
        // lengths into the distance lengths, which form one sequence.
        b.code(2, 2).put(0, 3); // 3 zeros: symbols 258 and 259, then distance code 0
        b.code(0, 2).code(0, 2); // distance codes 1 and 2: length 1
        // literal codes: 'a' -> 00, 'b' -> 01, end -> 10, length 3 -> 11; distance 1 -> 0, 2 -> 1
        b.code(0, 2).code(1, 2).code(3, 2).code(0, 1).code(3, 2).code(1, 1).code(2, 2);
        // Decodes as a, b, copy 3 from distance 2 (code 1) giving "ababa", copy 3 from distance 3
        // (code 2) giving "ababaaba", then end.
        byte[] deflate = b.bytes();
        byte[] text = "ababaaba".getBytes("US-ASCII");

        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        // gzip header: magic 1f 8b, method 8 (deflate), no flags, zero time, extra flags 0, OS 255
        // (unknown).
        gz.write(new byte[] {0x1f, (byte) 0x8b, 8, 0, 0, 0, 0, 0, 0, (byte) 0xff});
        gz.write(deflate);
        CRC32 crc = new CRC32();
        crc.update(text);
        // The trailer is CRC-32, then input size, each 4 bytes little-endian.
        for (long v : new long[] {crc.getValue(), text.length}) {
            for (int i = 0; i < 4; i++) {
                gz.write((int) (v >> (8 * i)));
            }
        }
        byte[] stream = gz.toByteArray();
        // the platform's own inflater takes the stream as valid
        byte[] check = new byte[text.length];
        new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(stream))).readFully(check);
        assertArrayEquals(text, check);

        byte[] body = new byte[5 + stream.length];
        body[0] = 64;
        System.arraycopy(stream, 0, body, 5, stream.length);
        assertArrayEquals(text, GzipInflater.inflate(body, 5));
    }

    @Test
    public void frameAtAnOffsetInALargerBufferIsDecoded() throws IOException {
        byte[] frame = groupListFrame(25, 3, "Song A");
        byte[] buf = new byte[7 + frame.length + 9];
        System.arraycopy(frame, 0, buf, 7, frame.length);
        ProtocolStack stack = new ProtocolStack();
        // The second argument is the byte count from offset 7, not an end position.
        assertEquals(frame.length, stack.decode(buf, frame.length, 7));
        assertEquals(0, stack.type);
        assertEquals(25, stack.groupList.total);
        assertEquals(1, stack.groupList.records.size());
    }

    /** A count byte of 130 is 130 entries (not -126), so the frame's trailing strings are read at its end. */
    @Test
    public void inboxCountAbove127IsReadUnsigned() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeByte(2);
        out.writeShort(63);
        out.writeInt(8); // QueryInbox
        out.writeInt(0);
        out.writeInt(1);
        out.writeInt(2);
        out.writeInt(3);
        out.writeByte(130);
        // Each entry is written here as 11 empty strings; read as -126, the count would leave the
        // two trailing strings unfound at the frame's end.
        for (int i = 0; i < 130 * 11; i++) writeStr(out, "");
        writeStr(out, "first");
        writeStr(out, "second");
        out.writeByte(3);
        byte[] b = body.toByteArray();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        new DataOutputStream(frame).writeInt(b.length + 4);
        frame.write(b);
        byte[] f = frame.toByteArray();
        // Consuming the whole frame shows all 130 entries and both trailing strings were read.
        assertEquals(f.length, new ProtocolStack().decode(f, f.length, 0));
    }
}
