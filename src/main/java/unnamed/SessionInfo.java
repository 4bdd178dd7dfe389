package unnamed;

/**
 * Decoded reply of a session query. decode has to read fields in the exact order they are on the
 * wire.
 */
public final class SessionInfo {

  public String appId;

  public String userId;

  public String token;

  public String deviceId;

  public String nickname;

  public String region;

  public String language;

  public String platform;

  public String version;

  public String channel;

  public ItemList songList = new ItemList();

  private ItemList albumList = new ItemList();

  private ItemList artistList = new ItemList();

  private ItemList playlistList = new ItemList();

  private ItemList videoList = new ItemList();

  private ItemList radioList = new ItemList();

  public String country;

  public String timezone;

  private ItemList chartList = new ItemList();

  private ItemList tagList = new ItemList();

  public String extra;

  public String signature;

  public String nonce;

  public String cookie;

  public String referer;

  public String userAgent;

  public String host;

  public String path;

  public String query;

  public String fragment;

  public String scheme;

  public String authority;

  private EncodedField cursor = new EncodedField();

  private int listCount;

  /**
   * Each step moves curPos forward and srcLen down by the bytes that step consumed. The return
   * value is the total bytes read from boffset.
   */
  public final int decode(byte[] buff, int srcLen, int boffset) {
    int curPos = 0;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    appId = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    // This string is read only to step past it; its value is thrown away. The other reads with no
    // assignment do the same.
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    userId = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    token = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    deviceId = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    nickname = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    region = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    language = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    platform = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    version = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    channel = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    // Each list is prefixed by a one-byte count, so at least one byte must remain before it is
    // read.
    if (1 > srcLen) {
      throw new ProtocolException("CapProtocolStack:GetSessionSC Decode fail: buffer is too short");
    }
    // The count byte is signed; values 0x80 and up become negative, and the loop then reads no
    // items.
    listCount = buff[boffset + curPos];
    curPos++;
    srcLen--;
    // Lists are cleared before filling, so decoding again replaces the old entries instead of
    // adding to them.
    songList.clear();
    for (int i = 0; i < listCount; i++) {
      ByteQuadReader listItem = new ByteQuadReader();
      // The item's reader returns how many bytes it used, and that number advances the position.
      cursor.length = listItem.readQuad(buff, srcLen, boffset + curPos);
      songList.add(listItem);
      curPos += cursor.length;
      srcLen -= cursor.length;
    }

    if (1 > srcLen) {
      throw new ProtocolException("CapProtocolStack:GetSessionSC Decode fail: buffer is too short");
    }
    listCount = buff[boffset + curPos];
    curPos++;
    srcLen--;
    albumList.clear();
    for (int i = 0; i < listCount; i++) {
      SizeEncoder listItem = new SizeEncoder();
      cursor.length = listItem.encode(buff, srcLen, boffset + curPos);
      albumList.add(listItem);
      curPos += cursor.length;
      srcLen -= cursor.length;
    }

    if (1 > srcLen) {
      throw new ProtocolException("CapProtocolStack:GetSessionSC Decode fail: buffer is too short");
    }
    listCount = buff[boffset + curPos];
    curPos++;
    srcLen--;
    artistList.clear();
    for (int i = 0; i < listCount; i++) {
      ShortRecordDecoder listItem = new ShortRecordDecoder();
      cursor.length = listItem.decode(buff, srcLen, boffset + curPos);
      artistList.add(listItem);
      curPos += cursor.length;
      srcLen -= cursor.length;
    }

    if (1 > srcLen) {
      throw new ProtocolException("CapProtocolStack:GetSessionSC Decode fail: buffer is too short");
    }
    listCount = buff[boffset + curPos];
    curPos++;
    srcLen--;
    playlistList.clear();
    for (int i = 0; i < listCount; i++) {
      LyricTags listItem = new LyricTags();
      cursor.length = listItem.read(buff, srcLen, boffset + curPos);
      playlistList.add(listItem);
      curPos += cursor.length;
      srcLen -= cursor.length;
    }

    if (1 > srcLen) {
      throw new ProtocolException("CapProtocolStack:GetSessionSC Decode fail: buffer is too short");
    }
    listCount = buff[boffset + curPos];
    curPos++;
    srcLen--;
    videoList.clear();
    for (int i = 0; i < listCount; i++) {
      AlbumRecord listItem = new AlbumRecord();
      cursor.length = listItem.decode(buff, srcLen, boffset + curPos);
      videoList.add(listItem);
      curPos += cursor.length;
      srcLen -= cursor.length;
    }

    if (1 > srcLen) {
      throw new ProtocolException("CapProtocolStack:GetSessionSC Decode fail: buffer is too short");
    }
    listCount = buff[boffset + curPos];
    curPos++;
    srcLen--;
    radioList.clear();
    for (int i = 0; i < listCount; i++) {
      RecordDecoder2 listItem = new RecordDecoder2();
      cursor.length = listItem.decode(buff, srcLen, boffset + curPos);
      radioList.add(listItem);
      curPos += cursor.length;
      srcLen -= cursor.length;
    }

    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    country = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    timezone = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    if (1 > srcLen) {
      throw new ProtocolException("CapProtocolStack:GetSessionSC Decode fail: buffer is too short");
    }
    listCount = buff[boffset + curPos];
    curPos++;
    srcLen--;
    chartList.clear();
    for (int i = 0; i < listCount; i++) {
      PayloadSizer listItem = new PayloadSizer();
      cursor.length = listItem.decodeLength(buff, srcLen, boffset + curPos);
      chartList.add(listItem);
      curPos += cursor.length;
      srcLen -= cursor.length;
    }

    if (1 > srcLen) {
      throw new ProtocolException("CapProtocolStack:GetSessionSC Decode fail: buffer is too short");
    }
    listCount = buff[boffset + curPos];
    curPos++;
    srcLen--;
    tagList.clear();
    for (int i = 0; i < listCount; i++) {
      RecordDecoder listItem = new RecordDecoder();
      cursor.length = listItem.decode(buff, srcLen, boffset + curPos);
      tagList.add(listItem);
      curPos += cursor.length;
      srcLen -= cursor.length;
    }

    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    extra = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    signature = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    nonce = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    cookie = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    referer = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    userAgent = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    host = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    path = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    query = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    fragment = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    scheme = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    authority = cursor.value;
    curPos += cursor.length;
    // Returns the total consumed; srcLen is not lowered after the last string because nothing more
    // is read.
    return curPos;
  }
}
