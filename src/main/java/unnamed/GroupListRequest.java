package unnamed;

public final class GroupListRequest {

  public int groupId;

  public String sessionKey;

  public String userName;

  public String deviceToken;

  public String locale;

  private EncodedField cursor = new EncodedField();

  /**
   * Writes a 4-byte groupId and then four strings, returning the bytes written. Only the int is
   * bounds-checked here; string space is left to StringCodec.
   */
  public final int encode(byte[] buff, int len, int boffset) {
    int curPos = 0;
    if (4 > len) {
      throw new ProtocolException("CapProtocolStack:QueryGroupListCS Encode fail: buffer is too short");
    }
    StringCodec.encodeInt(buff, groupId, boffset + curPos);
    curPos += 4;
    len -= 4;
    cursor.length = StringCodec.encodeString(buff, sessionKey, len, boffset + curPos);
    curPos += cursor.length;
    len -= cursor.length;
    cursor.length = StringCodec.encodeString(buff, userName, len, boffset + curPos);
    curPos += cursor.length;
    len -= cursor.length;
    cursor.length = StringCodec.encodeString(buff, deviceToken, len, boffset + curPos);
    curPos += cursor.length;
    len -= cursor.length;
    cursor.length = StringCodec.encodeString(buff, locale, len, boffset + curPos);
    curPos += cursor.length;
    return curPos;
  }
}
