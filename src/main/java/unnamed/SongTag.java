/*
 * Holds song tag metadata and serializes it. writeTo emits five UTF strings and then three ints,
 * and readFrom reads them back in the same order, so the two methods must change together. toBytes
 * wraps writeTo in an in-memory stream. Title, artist and album start from ServerConfig defaults,
 * and year, track and genre start at -1.
 */
package unnamed;

import com.tencent.mqqmusic.ServerConfig;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SongTag implements ByteSource {

  private String title;

  private String artist;

  private String album;

  private String comment;

  private String lyrics;

  private int year = -1;

  private int track = -1;

  private int genre = -1;

  public SongTag() {
    title = ServerConfig.defaultTitle;
    artist = ServerConfig.defaultArtist;
    album = ServerConfig.defaultAlbum;
  }

  /**
   * Genre codes 0 to 17 map to fixed labels. Any other value, including the -1 default and the 18
   * that setGenre stores for negative input, gets the fallback label.
   */
  public final String getGenreName() {
    String name = null;
    switch (genre) {
      case 0:
        name = "Blues-蓝调";
        break;

      case 1:
        name = "ClassicRock-古典摇滚";
        break;

      case 2:
        name = "Country-乡村";
        break;

      case 3:
        name = "Dance-舞曲";
        break;

      case 4:
        name = "Disco-的士高";
        break;

      case 5:
        name = "Funk";
        break;

      case 6:
        name = "Grunge-碾核摇滚";
        break;

      case 7:
        name = "Hip-Hop-嘻哈";
        break;

      case 8:
        name = "Jazz-爵士";
        break;

      case 9:
        name = "Metal-金属";
        break;

      case 10:
        name = "NewAge-新世纪";
        break;

      case 11:
        name = "Oldies-怀旧";
        break;

      case 12:
        name = "Other-其他";
        break;

      case 13:
        name = "Pop-流行";
        break;

      case 14:
        name = "R&B-节奏布鲁斯";
        break;

      case 15:
        name = "Rap-饶舌";
        break;

      case 16:
        name = "Reggae-雷鬼";
        break;

      case 17:
        name = "Rock-摇滚";
        break;

      default:
        name = "未知风格流派";
        break;
    }
    return name;
  }

  public final String getTitle() {
    return title;
  }

  public final void setTitle(String title) {
    if (title == null || title.equals(""))
      title = ServerConfig.emptyTitle;
    this.title = title;
  }

  public final String getArtist() {
    return artist;
  }

  public final void setArtist(String artist) {
    if (artist != null)
      artist.equals("");
    this.artist = artist;
  }

  public final String getAlbum() {
    return album;
  }

  public final void setAlbum(String album) {
    // An empty album falls back to the default album, whereas setTitle and setLyrics fall back to
    // ServerConfig.emptyTitle.
    if (album == null || album.equals(""))
      album = ServerConfig.defaultAlbum;
    this.album = album;
  }

  public final void setComment(String comment) {
    this.comment = comment;
  }

  public final void setLyrics(String lyrics) {
    if (lyrics == null || lyrics.equals(""))
      lyrics = ServerConfig.emptyTitle;
    this.lyrics = lyrics;
  }

  public final void setYear(int year) {
    this.year = year;
  }

  public final void setTrack(int track) {
    this.track = track;
  }

  public final void setGenre(int genre) {
    // Negative codes are stored as 18, which getGenreName reports with the fallback label.
    if (genre < 0)
      genre = 18;
    this.genre = genre;
  }

  /**
   * Expects exactly the layout writeTo produces; a stream that ends early makes DataInputStream
   * throw EOFException partway through, leaving earlier fields already overwritten.
   */
  public final void readFrom(DataInputStream input) throws IOException {
    title = input.readUTF();
    artist = input.readUTF();
    album = input.readUTF();
    comment = input.readUTF();
    lyrics = input.readUTF();
    year = input.readInt();
    track = input.readInt();
    genre = input.readInt();
  }

  public final byte[] toBytes() {
    ByteArrayOutputStream bytes = null;
    try {
      bytes = new ByteArrayOutputStream();
      writeTo(new DataOutputStream(bytes));
      // Any failure prints the stack trace and returns null, so callers must handle a null array.
      return bytes.toByteArray();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public final void writeTo(DataOutputStream out) throws IOException {
    // Null fields are written as empty strings because writeUTF rejects null, so after a round
    // trip such a field reads back as an empty string, not null.
    if (title == null) {
      out.writeUTF("");
    } else {
      out.writeUTF(title);
    }

    if (artist == null) {
      out.writeUTF("");
    } else {
      out.writeUTF(artist);
    }

    if (album == null) {
      out.writeUTF("");
    } else {
      out.writeUTF(album);
    }

    if (comment == null) {
      out.writeUTF("");
    } else {
      out.writeUTF(comment);
    }

    if (lyrics == null) {
      out.writeUTF("");
    } else {
      out.writeUTF(lyrics);
    }

    // Each int is four big-endian bytes, so the record ends with 12 bytes; a year of -1 is written
    // as four 0xFF bytes.
    out.writeInt(year);

    out.writeInt(track);

    out.writeInt(genre);
  }
}
