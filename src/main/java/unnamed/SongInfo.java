/*
 * A record for one song, folder or playlist entry, filled from a RecordHeader by loadFrom or from
 * a stream by read, and saved by write or toBytes. After each load, normalize works out whether
 * the item is local and sets its display name and high-quality flag. The local and high-quality
 * flags decide whether getPath, getLength and getFileName use hqUrl and hqSize or path and size.
 * equals and hashCode both depend on getFileName.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.tencent.mqqmusic.ServerConfig;

public final class SongInfo implements ByteSource {
  private String name;
  private String title;
  private String path;
  private String hqUrl;
  private String artist;
  private boolean local = false;
  private boolean highQuality = false;
  private String album;
  private byte flags = 0;
  /**
   * Holds "1" or "0" and is stored in the stream; normalize derives highQuality from it, so a
   * value other than "1" means standard quality.
   */
  private String flagText;
  private long size;
  private String tag;
  private String key;
  /**
   * Defaults to 3, which isFolder treats as a folder.
   */
  private int type = 3;
  private String note = "";
  private SongTag extraInfo;
  private long hqSize;
  private String extra1;
  private String extra2;
  private String extra3;
  public String displayName;

  public SongInfo() {
    flags = 0;
  }

  public final boolean isLocal() {
    return local;
  }

  public final boolean isHighQuality() {
    return highQuality;
  }

  public final void setHighQuality(boolean highQuality) {
    this.highQuality = highQuality;
    flagText = this.highQuality ? "1" : "0";
  }

  /**
   * Copies identity, location, size and quality fields. The target keeps its own note, extraInfo,
   * flagText and extra fields.
   */
  public final void copyTo(SongInfo target) {
    target.name = name;
    target.title = title;
    target.path = path;
    target.hqUrl = hqUrl;
    target.artist = artist;
    target.local = local;
    target.highQuality = highQuality;
    target.album = album;
    target.size = size;
    target.tag = tag;
    target.hqSize = hqSize;
    target.key = key;
    target.type = type;
    target.displayName = displayName;
  }

  public final void loadFrom(RecordHeader source) {
    // Each source string is trimmed, so a null one throws NullPointerException.
    path = source.streamUrl.trim();
    hqUrl = source.hqUrl.trim();
    name = source.songName.trim();
    // Runs after path, hqUrl and name are set and before title, because it may replace name with
    // hqUrl. flagText is not set here, so highQuality keeps whatever flagText already held.
    normalize();
    title = source.songTitle.trim();
    artist = source.artistName.trim();
    try {
      if (source.streamSize != null
          && !source.streamSize.equals("")) {
        // A number that fails to parse ends the try: size stays as it was and hqSize is not
        // parsed, but album is still set.
        size = Long.parseLong(source.streamSize);
      }
      if (source.hqSize != null
          && !source.hqSize.equals("")) {
        hqSize = Long.parseLong(source.hqSize);
      }
    } catch (Exception e) {
    }
    album = source.albumName.trim();
  }

  /**
   * An item counts as local when path has under two characters and hqUrl has at least two; then
   * hqUrl serves as the display name and name.
   */
  private void normalize() {
    // For example, path "" with hqUrl "a.mp3" makes the item local, with "a.mp3" as both display
    // name and name.
    if ((path == null || path.length() < 2) && hqUrl != null
        && hqUrl.length() > 1) {
      tag = "1";
      local = true;
      displayName = hqUrl;
      name = hqUrl;
    } else {
      local = false;
      displayName = path;
    }
    if (flagText == null) {
      flagText = "";
    }
    highQuality = flagText.equals("1");
  }

  public final void setType(int value) {
    type = value;
  }

  public final void setNote(String value) {
    note = value;
  }

  public final String getNote() {
    return note;
  }

  public final int getType() {
    return type;
  }

  public final boolean isSingle() {
    return type == 1;
  }

  public final boolean isFolder() {
    return type == 3;
  }

  public final boolean isFile() {
    return type == 2;
  }

  public final boolean isPlaylist() {
    return type == 5;
  }

  public final String getName() {
    return name == null ? "" : name;
  }

  public final String getTitle() {
    return title == null || title.length() == 0
        ? ServerConfig.unknownTitle
        : title;
  }

  /**
   * Folders with extra info take its title; an empty result falls back to the trimmed title, then
   * to a configured default.
   */
  public final String getDisplayTitle() {
    String result;
    try {
      // A null title reaches title.trim(), throws, and is caught, which gives the unknown-title
      // default.
      result = isFolder() && extraInfo != null ? extraInfo
          .getTitle() : null;
      if (result == null || "".equals(result.trim())) {
        result = title.trim();
      }
      if (result == null || result.equals("")) {
        result = ServerConfig.unknownTitle;
      }
    } catch (Exception e) {
      result = ServerConfig.unknownTitle;
    }
    if (result == null) {
      result = "";
    }
    return result;
  }

  public final void setTitle(String value) {
    if (value == null || value.equals("")) {
      title = ServerConfig.unknownTitle;
    } else {
      title = value.trim();
    }
  }

  /**
   * Local or high-quality items report the high-quality size, others the standard size.
   */
  public final long getLength() {
    return local || highQuality ? hqSize : size;
  }

  public final long getHqSize() {
    return hqSize;
  }

  public final String getArtist() {
    if (isFolder() && extraInfo != null) {
      // Both getters write back into the field: the folder's extra info replaces it, and a blank
      // artist becomes a single space, which is also what write later stores.
      artist = extraInfo.getArtist();
    }
    if (artist == null || artist.trim().equals("")) {
      artist = " ";
    }
    return artist;
  }

  public final void setArtist(String value) {
    if (value == null || value.equals("")) {
      artist = ServerConfig.unknownArtist;
    } else {
      artist = value.trim();
    }
  }

  public final String getAlbum() {
    if (isFolder() && extraInfo != null) {
      album = extraInfo.getAlbum();
    }
    if (album == null || album.trim().equals("")) {
      album = ServerConfig.unknownAlbum;
    }
    return album;
  }

  public final String getHqUrl() {
    return hqUrl;
  }

  public final String getPath() {
    return local || highQuality ? hqUrl : path;
  }

  public final String getKey() {
    return key;
  }

  public final void setKey(String value) {
    key = value;
  }

  public final void setExtraInfo(SongTag value) {
    extraInfo = value;
  }

  public final SongTag getExtraInfo() {
    return extraInfo;
  }

  /**
   * Uses the name with the extension from hqUrl or path; if that value is empty the key is
   * returned.
   */
  public final String getFileName() {
    // Given name "Song" and path "x/y.mp3", the result is "Song.mp3"; with no dot it is just
    // "Song". The key, which may be null, is returned only when the chosen location is blank.
    String value = local || highQuality ? hqUrl : path;
    String extension = "";
    if (value == null || value.trim().equals("")) {
      return key;
    }
    int index = value.lastIndexOf('.');
    if (index != -1) {
      extension = value.substring(index);
    }
    return new StringBuffer().append(getName()).append(extension)
        .toString();
  }

  /**
   * Fields must be read in the same order write stores them; the extra-info flag is present only
   * for folders.
   */
  public final void read(DataInputStream input) throws IOException {
    name = input.readUTF();
    title = input.readUTF();
    path = input.readUTF();
    artist = input.readUTF();
    album = input.readUTF();
    key = input.readUTF();
    size = input.readLong();
    type = input.readInt();
    note = input.readUTF();
    if (isFolder()) {
      boolean hasExtra = input.readBoolean();
      if (hasExtra) {
        extraInfo = new SongTag();
        extraInfo.readFrom(input);
      } else {
        extraInfo = null;
      }
    } else {
      extraInfo = null;
    }
    // If the stream ends before these trailing fields, the exception is printed, the values read
    // so far are kept, and normalize still runs.
    try {
      hqUrl = input.readUTF();
      tag = input.readUTF();
      hqSize = input.readLong();
      flagText = input.readUTF();
      extra1 = input.readUTF();
      extra2 = input.readUTF();
      extra3 = input.readUTF();
    } catch (Exception e) {
      e.printStackTrace();
    }
    normalize();
  }

  /**
   * Returns null when writing fails.
   */
  public final byte[] toBytes() {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      write(new DataOutputStream(bytes));
      return bytes.toByteArray();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public final void write(DataOutputStream stream) throws IOException {
    // Null fields are replaced with "" in the object itself before writing, because writeUTF needs
    // a string.
    if (name == null) {
      name = "";
    }
    stream.writeUTF(name);
    if (title == null) {
      title = "";
    }
    stream.writeUTF(title);
    if (path == null) {
      path = "";
    }
    stream.writeUTF(path);
    if (artist == null) {
      artist = "";
    }
    stream.writeUTF(artist);
    if (album == null) {
      album = "";
    }
    stream.writeUTF(album);
    if (key == null) {
      key = "";
    }
    stream.writeUTF(key);
    stream.writeLong(size);
    stream.writeInt(type);
    if (note == null) {
      note = "";
    }
    stream.writeUTF(note);
    // The presence flag and extra info are written only for folders, which matches read.
    if (isFolder()) {
      stream.writeBoolean(extraInfo != null);
      if (extraInfo != null) {
        extraInfo.writeTo(stream);
      }
    }
    if (hqUrl == null) {
      hqUrl = "";
    }
    stream.writeUTF(hqUrl);
    if (tag == null) {
      tag = "";
    }
    stream.writeUTF(tag);
    stream.writeLong(hqSize);
    if (flagText == null) {
      flagText = "";
    }
    stream.writeUTF(flagText);
    if (extra1 == null) {
      extra1 = "";
    }
    stream.writeUTF(extra1);
    if (extra2 == null) {
      extra2 = "";
    }
    stream.writeUTF(extra2);
    if (extra3 == null) {
      extra3 = "";
    }
    stream.writeUTF(extra3);
  }

  /**
   * Built from the file name, which is what equals compares, so equal items hash alike.
   */
  public final int hashCode() {
    String fileName = getFileName();
    return fileName != null ? fileName.hashCode() : 0;
  }

  public final boolean equals(Object object) {
    if (object == null || !(object instanceof SongInfo)) {
      return false;
    } else {
      SongInfo song = (SongInfo) object;
      // A song with no file name (no path and no key) equals only itself.
      String fileName = getFileName();
      return fileName != null ? fileName.equals(song.getFileName()) : song == this;
    }
  }
}
