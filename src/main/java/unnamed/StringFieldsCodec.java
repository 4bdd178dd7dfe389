/*
 * Holds eight string fields and moves them to and from a byte buffer in one fixed order: title,
 * artist, album, url, genre, lyric, cover, extra. encode and decode both walk that order through
 * StringCodec. Each field's byte length is added to the offset n and taken from remaining, and
 * both methods return n, the total bytes used. The two orders must stay identical, or decoded
 * values would land in the wrong fields.
 */
package unnamed;

public final class StringFieldsCodec {
  private String title;
  private String artist;
  private String album;
  private String url;
  private String genre;
  private String lyric;
  private String cover;
  private String extra;
  private EncodedField codec = new EncodedField();

  public final int encode(byte[] data, int remaining, int start) {
    int n = 0;
    // Each field is written at start + n, and remaining drops by the same amount. Fields of 5 and
    // 8 bytes, for example, put the third field at start + 13 with remaining lowered by 13.
    this.codec.length = StringCodec.encodeString(data, this.title, remaining, start);
    n += this.codec.length;
    remaining -= this.codec.length;
    this.codec.length = StringCodec.encodeString(data, this.artist, remaining, start + n);
    n += this.codec.length;
    remaining -= this.codec.length;
    this.codec.length = StringCodec.encodeString(data, this.album, remaining, start + n);
    n += this.codec.length;
    remaining -= this.codec.length;
    this.codec.length = StringCodec.encodeString(data, this.url, remaining, start + n);
    n += this.codec.length;
    remaining -= this.codec.length;
    this.codec.length = StringCodec.encodeString(data, this.genre, remaining, start + n);
    n += this.codec.length;
    remaining -= this.codec.length;
    this.codec.length = StringCodec.encodeString(data, this.lyric, remaining, start + n);
    n += this.codec.length;
    remaining -= this.codec.length;
    this.codec.length = StringCodec.encodeString(data, this.cover, remaining, start + n);
    n += this.codec.length;
    remaining -= this.codec.length;
    // remaining is not lowered after the last field, because no field follows it.
    this.codec.length = StringCodec.encodeString(data, this.extra, remaining, start + n);
    n += this.codec.length;
    return n;
  }

  public final int decode(byte[] data, int remaining, int start) {
    int n = 0;
    // decodeString returns a fresh EncodedField holding the value and its byte length, so codec is
    // replaced at each step.
    this.codec = StringCodec.decodeString(data, remaining, start);
    this.title = this.codec.value;
    n += this.codec.length;
    remaining -= this.codec.length;
    this.codec = StringCodec.decodeString(data, remaining, start + n);
    this.artist = this.codec.value;
    n += this.codec.length;
    remaining -= this.codec.length;
    this.codec = StringCodec.decodeString(data, remaining, start + n);
    this.album = this.codec.value;
    n += this.codec.length;
    remaining -= this.codec.length;
    this.codec = StringCodec.decodeString(data, remaining, start + n);
    this.url = this.codec.value;
    n += this.codec.length;
    remaining -= this.codec.length;
    this.codec = StringCodec.decodeString(data, remaining, start + n);
    this.genre = this.codec.value;
    n += this.codec.length;
    remaining -= this.codec.length;
    this.codec = StringCodec.decodeString(data, remaining, start + n);
    this.lyric = this.codec.value;
    n += this.codec.length;
    remaining -= this.codec.length;
    this.codec = StringCodec.decodeString(data, remaining, start + n);
    this.cover = this.codec.value;
    n += this.codec.length;
    remaining -= this.codec.length;
    this.codec = StringCodec.decodeString(data, remaining - 0, start + n);
    this.extra = this.codec.value;
    n += this.codec.length;
    return n;
  }
}
