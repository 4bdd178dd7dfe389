/*
 * Decodes a session response from a byte buffer into public strings and typed lists, reading the
 * fields strictly in wire order. decode moves a single position forward: each string is read with
 * StringCodec.decodeString, and each list is a one-byte count followed by that many records. Every
 * record is decoded by its own record class and stored in an ItemList that is cleared first. The
 * method returns the total bytes consumed, so a caller can step past this record.
 */
package unnamed;

public final class SessionInfo {

  public String userName;

  public String userId;

  public String accountId;

  public String accountKey;

  public String reservedAccountInfo;

  public String reservedKeyInfo;

  public String userType;

  public String loginMessage;

  public String adsUrl;

  public String reservedAdsInfo;

  public ItemList songList = new ItemList();

  private ItemList albumList = new ItemList();

  private ItemList artistList = new ItemList();

  private ItemList playlistList = new ItemList();

  private ItemList videoList = new ItemList();

  private ItemList radioList = new ItemList();

  public String topicListUrl;

  public String playUrl;

  private ItemList chartList = new ItemList();

  private ItemList tagList = new ItemList();

  public String reservedUrl;

  public String loginUrl;

  public String reservedText;

  public String reservedInfo;

  public String reservedData;

  public String reservedValue;

  public String reservedExtra;

  public String extraParams;

  public String extraData;

  public String nickname;

  public String status;

  public String serverHost;

  /**
   * Reused for every string read. It is reassigned to the object decodeString returns, and inside
   * the list loops its length field also carries each record's length.
   */
  private EncodedField cursor = new EncodedField();

  /**
   * Holds the count of the list being read; all eight lists share it and overwrite it in turn.
   */
  private int listCount;

  /**
   * Expects buff to hold srcLen readable bytes starting at boffset. curPos and srcLen move in
   * step: each field adds its length to one and subtracts it from the other, so srcLen is always
   * what is left after curPos. Only the count bytes are bounds-checked here; string and record
   * bounds are left to the called decoders. Example: with boffset 10, a first string of length 5
   * moves the next read to offset 15 and lowers srcLen by 5.
   */
  public final int decode(byte[] buff, int srcLen, int boffset) {
    int curPos = 0;
    // The layout is eleven strings, six counted lists, two strings, two counted lists, then
    // fifteen strings.
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    userName = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    // This second string is read only to move past it; its value is not stored.
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    userId = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    accountId = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    accountKey = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    reservedAccountInfo = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    reservedKeyInfo = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    userType = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    loginMessage = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    adsUrl = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    reservedAdsInfo = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    // Each list begins with a count byte, so at least one byte must remain; otherwise a
    // ProtocolException is thrown before the buffer is indexed.
    if (1 > srcLen) {
      throw new ProtocolException("CapProtocolStack:GetSessionSC Decode fail: buffer is too short");
    }
    // The count byte is unsigned, 0 to 255.
    listCount = buff[boffset + curPos] & 0xFF;
    curPos++;
    srcLen--;
    // Every list is cleared before it is filled, so a repeated decode replaces the old contents
    // instead of appending to them.
    songList.clear();
    for (int i = 0; i < listCount; i++) {
      // A new record object is made per entry because the list keeps each one. Its reader returns
      // the bytes it used, which moves the position on. A count of 0 leaves the list empty and
      // consumes only the count byte.
      ByteQuadReader listItem = new ByteQuadReader();
      cursor.length = listItem.readQuad(buff, srcLen, boffset + curPos);
      songList.add(listItem);
      curPos += cursor.length;
      srcLen -= cursor.length;
    }

    if (1 > srcLen) {
      throw new ProtocolException("CapProtocolStack:GetSessionSC Decode fail: buffer is too short");
    }
    listCount = buff[boffset + curPos] & 0xFF;
    curPos++;
    srcLen--;
    albumList.clear();
    for (int i = 0; i < listCount; i++) {
      SizeEncoder listItem = new SizeEncoder();
      // The remaining lists follow the same pattern; only the record class and the name of its
      // read method change, for example measureSpan and decodeLength further down.
      cursor.length = listItem.decode(buff, srcLen, boffset + curPos);
      albumList.add(listItem);
      curPos += cursor.length;
      srcLen -= cursor.length;
    }

    if (1 > srcLen) {
      throw new ProtocolException("CapProtocolStack:GetSessionSC Decode fail: buffer is too short");
    }
    listCount = buff[boffset + curPos] & 0xFF;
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
    listCount = buff[boffset + curPos] & 0xFF;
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
    listCount = buff[boffset + curPos] & 0xFF;
    curPos++;
    srcLen--;
    videoList.clear();
    for (int i = 0; i < listCount; i++) {
      AlbumRecord listItem = new AlbumRecord();
      cursor.length = listItem.measureSpan(buff, srcLen, boffset + curPos);
      videoList.add(listItem);
      curPos += cursor.length;
      srcLen -= cursor.length;
    }

    if (1 > srcLen) {
      throw new ProtocolException("CapProtocolStack:GetSessionSC Decode fail: buffer is too short");
    }
    listCount = buff[boffset + curPos] & 0xFF;
    curPos++;
    srcLen--;
    radioList.clear();
    for (int i = 0; i < listCount; i++) {
      SevenFieldDecoder listItem = new SevenFieldDecoder();
      cursor.length = listItem.decode(buff, srcLen, boffset + curPos);
      radioList.add(listItem);
      curPos += cursor.length;
      srcLen -= cursor.length;
    }

    // Two strings sit between the radio list and the chart list, so the read order here must match
    // the wire layout exactly.
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    topicListUrl = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    playUrl = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    if (1 > srcLen) {
      throw new ProtocolException("CapProtocolStack:GetSessionSC Decode fail: buffer is too short");
    }
    listCount = buff[boffset + curPos] & 0xFF;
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
    listCount = buff[boffset + curPos] & 0xFF;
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

    // Fifteen strings follow the tag list. Three of them, the second, sixth and eighth, are read
    // and discarded, and those reads still advance the position.
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    reservedUrl = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    loginUrl = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    reservedText = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    reservedInfo = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    reservedData = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    reservedValue = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    reservedExtra = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    extraParams = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    extraData = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    nickname = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    status = cursor.value;
    curPos += cursor.length;
    srcLen -= cursor.length;
    // The last read does not lower srcLen because nothing follows it; curPos is now the byte
    // length of the whole record.
    cursor = StringCodec.decodeString(buff, srcLen, boffset + curPos);
    serverHost = cursor.value;
    curPos += cursor.length;
    return curPos;
  }
}
