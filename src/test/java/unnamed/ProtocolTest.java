package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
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
        int n = codec.header.encode(buf, 1024, 0);

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf, 0, n));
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
        byte[] body = new byte[5 + gz.size()];
        body[0] = 64;
        System.arraycopy(gz.toByteArray(), 0, body, 5, gz.size());

        byte[] inflated = GzipInflater.inflate(body, 5);
        assertArrayEquals(frame, inflated);

        ProtocolStack stack = new ProtocolStack();
        assertEquals(frame.length, stack.decode(inflated, inflated.length, 0));
        assertEquals(0, stack.type);
        assertEquals(25, stack.section0.posX);
        assertEquals(3, stack.section0.posY);
        assertEquals(1, stack.section0.layoutParams.size());
        SongInfo song = new SongInfo();
        song.loadFrom((RecordHeader) stack.section0.layoutParams.get(0));
        assertEquals("Song A", song.getName());
        assertEquals(200, song.getDuration());
    }

    @Test(expected = IOException.class)
    public void bodyThatIsNotGzipIsRefused() throws IOException {
        byte[] body = {64, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        GzipInflater.inflate(body, 5);
    }

    @Test(expected = ProtocolException.class)
    public void truncatedFrameIsRefused() throws IOException {
        byte[] frame = groupListFrame(25, 3, "Song A");
        new ProtocolStack().decode(frame, frame.length - 20, 0);
    }

    @Test(expected = ProtocolException.class)
    public void stringLengthPastTheEndIsRefused() throws IOException {
        byte[] frame = groupListFrame(25, 3, "Song A");
        // the first string of the body (offset 31) claims 1000 bytes
        frame[31 + 2] = 3;
        frame[31 + 3] = (byte) 232;
        new ProtocolStack().decode(frame, frame.length, 0);
    }

    @Test
    public void unknownTypeDecodesNoBody() {
        byte[] frame = {0, 0, 0, 16, 2, 0, 63, 0, 0, 0, 12, 0, 0, 0, 0, 3};
        ProtocolStack stack = new ProtocolStack();
        assertEquals(16, stack.decode(frame, frame.length, 0));
        assertEquals(12, stack.type);
        assertEquals(0, stack.section0.layoutParams.size());
    }
}
