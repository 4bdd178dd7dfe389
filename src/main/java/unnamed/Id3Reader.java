package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;

/**
 * Reads the tag of a local song through a FileStore: the ID3v1 block in the last 128 bytes, or,
 * when there is none, the title, artist, album, year, track and genre frames of an ID3v2 header.
 */
public final class Id3Reader
{
    /**
     * Returns null when the file can't be read or carries no tag, so the caller keeps the names it
     * took from the file name.
     */
    public static SongTag readId3(final String path)
    {
        final FileStore session = FileConnectionSupport.createSession();
        try
        {
            session.open(path, Connector.READ);
            final long size = session.fileSize();
            // A file under 128 bytes cannot hold a v1 block, and it is not checked for v2 either.
            if (size < 128L)
            {
                return null;
            }
            final byte[] head = new byte[10];
            SongTag v2 = null;
            InputStream in = session.openInputStream();
            try
            {
                readFully(in, head, 0, 10);
                if (head[0] == 'I' && head[1] == 'D' && head[2] == '3')
                {
                    // The header size is four 7-bit bytes and excludes the 10 header bytes.
                    final int tagSize = ((head[6] & 0x7f) << 21) | ((head[7] & 0x7f) << 14)
                        | ((head[8] & 0x7f) << 7) | (head[9] & 0x7f);
                    // The body is capped at what the file holds after the header, so an oversized
                    // header field does not over-allocate. Header bytes 00 00 02 01 give 2 << 7 |
                    // 1 = 257.
                    final byte[] body = new byte[(int)Math.min(tagSize, size - 10)];
                    readFully(in, body, 0, body.length);
                    // head[3] is the major version: 2, 3 or 4.
                    v2 = readV2(body, head[3]);
                }
            }
            finally
            {
                // This stream is closed here because lastBlock reads from a fresh stream at offset
                // 0.
                in.close();
            }
            // ID3v1 wins when both are present.
            final SongTag v1 = readV1(session, size);
            return v1 != null ? v1 : v2;
        }
        catch (Exception e)
        {
            // Any failure, including a read past the end, returns null.
            Logger.debug("Id3Reader:" + e.toString());
            return null;
        }
        finally
        {
            try
            {
                // Close errors are ignored so they cannot replace the result.
                session.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    private static byte[] lastBlock(final FileStore session, final long size) throws Exception
    {
        final byte[] block = new byte[128];
        final InputStream in = session.openInputStream();
        try
        {
            long left = size - 128L;
            while (left > 0L)
            {
                // skip may move less than asked, so it loops. A zero skip throws instead of
                // looping forever.
                final long n = in.skip(left);
                if (n <= 0L)
                {
                    throw new IOException("skip");
                }
                left -= n;
            }
            readFully(in, block, 0, 128);
        }
        finally
        {
            in.close();
        }
        return block;
    }

    /**
     * ID3v1: "TAG", title 30, artist 30, album 30, year 4, comment 30 (v1.1: a zero at byte 28
     * and the track number at byte 29), genre 1.
     */
    private static SongTag readV1(final FileStore session, final long size) throws Exception
    {
        final byte[] block = lastBlock(session, size);
        if (block[0] != 'T' || block[1] != 'A' || block[2] != 'G')
        {
            return null;
        }
        final SongTag tag = new SongTag();
        tag.setTitle(text(block, 3, 30));
        tag.setArtist(text(block, 33, 30));
        tag.setAlbum(text(block, 63, 30));
        tag.setYear(number(text(block, 93, 4)));
        // v1.1 is chosen only when byte 125 is zero and byte 126 is not. With track 0 the block is
        // read as v1.0.
        if (block[125] == 0 && block[126] != 0)
        {
            tag.setComment(text(block, 97, 28));
            tag.setTrack(block[126] & 0xff);
        }
        else
        {
            tag.setComment(text(block, 97, 30));
        }
        tag.setGenre(block[127] & 0xff);
        return tag;
    }

    /**
     * ID3v2.3/2.4 frames (4-char ids) and v2.2 frames (3-char ids); only the text frames the song
     * lists show are read. Returns null when none of them is present.
     */
    private static SongTag readV2(final byte[] body, final int version)
    {
        final boolean v22 = version == 2;
        final int idLen = v22 ? 3 : 4;
        final int headLen = v22 ? 6 : 10;
        SongTag tag = null;
        int pos = 0;
        // Parsing stops at zero padding, or when a full frame header no longer fits.
        while (pos + headLen <= body.length && body[pos] != 0)
        {
            final String id = new String(body, pos, idLen);
            int len;
            if (v22)
            {
                // The frame size is 3 bytes in v2.2, synchsafe in v2.4 and plain 32-bit in v2.3.
                // Bytes 00 00 01 00 give 256 in v2.3 but 128 in v2.4.
                len = ((body[pos + 3] & 0xff) << 16) | ((body[pos + 4] & 0xff) << 8) | (body[pos + 5] & 0xff);
            }
            else if (version >= 4)
            {
                len = ((body[pos + 4] & 0x7f) << 21) | ((body[pos + 5] & 0x7f) << 14)
                    | ((body[pos + 6] & 0x7f) << 7) | (body[pos + 7] & 0x7f);
            }
            else
            {
                len = ((body[pos + 4] & 0xff) << 24) | ((body[pos + 5] & 0xff) << 16)
                    | ((body[pos + 6] & 0xff) << 8) | (body[pos + 7] & 0xff);
            }
            // headLen includes the two flag bytes of v2.3 and v2.4 frames, which are skipped
            // unread.
            pos += headLen;
            // A zero, negative or overrunning size ends parsing, keeping the frames read so far.
            // This also guarantees frameText has at least its encoding byte.
            if (len <= 0 || pos + len > body.length)
            {
                break;
            }
            final int kind = frameKind(id);
            if (kind != -1)
            {
                if (tag == null)
                {
                    tag = new SongTag();
                }
                final String value = frameText(body, pos, len);
                switch (kind)
                {
                    case 0:
                        tag.setTitle(value);
                        break;
                    case 1:
                        tag.setArtist(value);
                        break;
                    case 2:
                        tag.setAlbum(value);
                        break;
                    case 3:
                        // Only the first four characters are kept, so a v2.4 timestamp yields its
                        // year.
                        tag.setYear(number(value.length() > 4 ? value.substring(0, 4) : value));
                        break;
                    case 4:
                        final int slash = value.indexOf('/');
                        // "3/12" gives track 3.
                        tag.setTrack(number(slash == -1 ? value : value.substring(0, slash)));
                        break;
                    case 5:
                        tag.setGenre(genre(value));
                        break;
                }
            }
            pos += len;
        }
        return tag;
    }

    private static int frameKind(final String id)
    {
        // The row index is the kind number in readV2's switch, so rows must not be reordered.
        final String[][] ids = {
            { "TIT2", "TT2" }, { "TPE1", "TP1" }, { "TALB", "TAL" },
            { "TYER", "TYE" }, { "TRCK", "TRK" }, { "TCON", "TCO" } };
        for (int i = 0; i < ids.length; i++)
        {
            if (ids[i][0].equals(id) || ids[i][1].equals(id))
            {
                return i;
            }
        }
        if ("TDRC".equals(id))
        {
            return 3;
        }
        return -1;
    }

    /**
     * Genre as "(13)", "13" or a name; a name is matched against the English part of
     * SongTag.getGenreName, anything else gives -1.
     */
    private static int genre(String value)
    {
        if (value.startsWith("(") && value.indexOf(')') > 0)
        {
            // Both "(13)" and "(13)Rock" reduce to "13".
            value = value.substring(1, value.indexOf(')'));
        }
        final int code = number(value);
        if (code != -1)
        {
            return code;
        }
        final SongTag probe = new SongTag();
        // Only codes 0 to 17 are compared by name.
        for (int g = 0; g < 18; g++)
        {
            probe.setGenre(g);
            final String name = probe.getGenreName();
            // The split is at the first '-' at index 3 or later. The text before it is compared
            // without regard to case.
            final int dash = name.indexOf('-', 3);
            if ((dash == -1 ? name : name.substring(0, dash)).toLowerCase().equals(value.toLowerCase()))
            {
                return g;
            }
        }
        return -1;
    }

    /**
     * The first byte gives the encoding: 0 ISO-8859-1 (or a local code page), 1 UTF-16 with a BOM,
     * 2 UTF-16BE, 3 UTF-8.
     */
    private static String frameText(final byte[] b, final int off, final int len)
    {
        final int enc = b[off];
        if (enc == 1 || enc == 2)
        {
            int p = off + 1;
            final int end = off + len;
            boolean little = false;
            // For encoding 1, the two bytes after the encoding byte are always skipped. Only FF FE
            // selects little-endian; anything else is read as big-endian.
            if (enc == 1 && p + 1 < end)
            {
                little = (b[p] & 0xff) == 0xff && (b[p + 1] & 0xff) == 0xfe;
                p += 2;
            }
            final StringBuffer sb = new StringBuffer();
            // A trailing odd byte is dropped, and a zero unit ends the text.
            for (; p + 1 < end; p += 2)
            {
                final int c = little ? ((b[p + 1] & 0xff) << 8) | (b[p] & 0xff)
                    : ((b[p] & 0xff) << 8) | (b[p + 1] & 0xff);
                if (c == 0)
                {
                    break;
                }
                // Each 16-bit unit is appended as is, so a surrogate pair stays as two chars.
                sb.append((char)c);
            }
            return sb.toString().trim();
        }
        if (enc == 3)
        {
            try
            {
                // The UTF-8 text ends at the first zero byte, and a decoding failure gives "".
                return new String(b, off + 1, strlen(b, off + 1, len - 1), "UTF-8").trim();
            }
            catch (Exception e)
            {
                return "";
            }
        }
        // Encoding 0 and any unknown encoding value take the single-byte path.
        return text(b, off + 1, len - 1);
    }

    /**
     * Single-byte text ends at the first zero; like LyricLoader, UTF-8 and GB2312 are tried before
     * the platform encoding.
     */
    private static String text(final byte[] b, final int off, final int len)
    {
        final int n = strlen(b, off, len);
        final byte[] data = new byte[n];
        System.arraycopy(b, off, data, 0, n);
        try
        {
            if (Charsets.isUtf8(data))
            {
                return new String(data, "UTF-8").trim();
            }
            if (Charsets.isGb2312(data))
            {
                return new String(data, "GB2312").trim();
            }
        }
        catch (Exception e)
        {
        }
        // The platform default encoding is used when neither check matches or decoding throws.
        return new String(data).trim();
    }

    private static int strlen(final byte[] b, final int off, final int len)
    {
        int n = 0;
        while (n < len && b[off + n] != 0)
        {
            n++;
        }
        return n;
    }

    private static int number(final String s)
    {
        try
        {
            return Integer.parseInt(s.trim());
        }
        catch (Exception e)
        {
            // Returns -1 for anything parseInt rejects, such as "" or "12a".
            return -1;
        }
    }

    private static void readFully(final InputStream in, final byte[] b, int off, int len) throws IOException
    {
        while (len > 0)
        {
            final int n = in.read(b, off, len);
            // A stream that ends early throws instead of leaving the buffer partly filled.
            if (n < 0)
            {
                throw new IOException("EOF");
            }
            off += n;
            len -= n;
        }
    }
}
