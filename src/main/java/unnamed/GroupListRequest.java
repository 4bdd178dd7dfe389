package unnamed;

public final class GroupListRequest {

  public int mode;

  public String tag;

  public String note;

  public String artist;

  public String album;

  private EncodedField scratch = new EncodedField();

  /**
   * Writes a 4-byte mode and then four strings, returning the bytes written. Only the int is
   * bounds-checked here; string space is left to StringCodec.
   */
  public final int encode(byte[] buff, int len, int boffset) {
    int curPos = 0;
    if (4 > len) {
      throw new ProtocolException("CapProtocolStack:QueryGroupListCS Encode fail: buffer is too short");
    }
    StringCodec.encodeInt(buff, mode, boffset + curPos);
    curPos += 4;
    len -= 4;
    scratch.length = StringCodec.encodeString(buff, tag, len, boffset + curPos);
    curPos += scratch.length;
    len -= scratch.length;
    scratch.length = StringCodec.encodeString(buff, note, len, boffset + curPos);
    curPos += scratch.length;
    len -= scratch.length;
    scratch.length = StringCodec.encodeString(buff, artist, len, boffset + curPos);
    curPos += scratch.length;
    len -= scratch.length;
    scratch.length = StringCodec.encodeString(buff, album, len, boffset + curPos);
    curPos += scratch.length;
    return curPos;
  }
}
