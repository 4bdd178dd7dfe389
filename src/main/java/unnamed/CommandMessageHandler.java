/*
 * Carries out three commands carried by a PayloadMessage, chosen by its spacing value. Value 100
 * removes a song from ItemRegistry and deletes its file and lyric file. Value 126 shows a panel of
 * song details, including the size. Value 103 stops playback, rescans local songs and shows the
 * directory and file counts. Any other message or value does nothing, and handle returns null on
 * every path, so callers never get a follow-up entry.
 */
package unnamed;

import com.tencent.mqqmusic.ServerConfig;
import java.io.IOException;

import javax.microedition.io.Connector;

public final class CommandMessageHandler extends BaseTaskHandler {

  @Override
  public final ListEntry handle(final ListEntry message) {
    if (message == null)
      return null;
    if (!(message instanceof PayloadMessage))
      return null;
    PayloadMessage pmsg;
    switch ((pmsg = (PayloadMessage) message).spacing) {
    case 100: {
      final SongInfo song;
      // The song is unregistered before any file work, so it leaves the registry even when both
      // deletions fail.
      ItemRegistry.unregister(song = pmsg.getPayload());
      String songPath = song.getKey();
      final StringBuffer lyricuri = new StringBuffer(FilePathManager.getLrcPath());
      lyricuri.append(song.getDisplayTitle());
      String artist;
      if ((artist = song.getArtist()) == null || artist.trim().equals(""))
        artist = "";
      // Lyric name is sub path + title + "-" + artist + ".lrc", as LyricLoader names it, e.g. title
      // "A" and artist "B" give "<sub>A-B.lrc", and a blank artist gives "<sub>A.lrc".
      String lyric = lyricuri.toString() + ((artist.equals("")) ? "" : "-" + artist) + ".lrc";
      // A song with no key is deleted by a name built in the lyric folder from title, artist and
      // the extension of getPath, which keeps the dot: path ".../s.mp3", title "A" and artist "B"
      // give "<sub>A-B.mp3".
      if (songPath == null || songPath.equals("")) {
        final String path;
        // Without a key and without a path nothing is deleted.
        if ((path = song.getPath()) == null || path.trim().equals(""))
          break;
        final String ext = path.substring(path.lastIndexOf('.'));
        songPath = lyricuri.toString() + ((artist.equals("")) ? (ext) : ("-" + artist + ext));
      }
      try {
        final FileStore tempsession = FileConnectionSupport.createSession();
        // If opening the song file throws, the outer catch is reached and the lyric file is not
        // tried.
        tempsession.open(songPath, Connector.READ_WRITE);
        try {
          // Delete failures (a missing file) and close failures are ignored so the lyric file is
          // still attempted.
          tempsession.delete();
        } catch (Exception e) {
        } finally {
          try {
            tempsession.close();
          } catch (Exception e) {
          }
        }
        final FileStore lyricsession = FileConnectionSupport.createSession();
        lyricsession.open(lyric, Connector.READ_WRITE);
        try {
          lyricsession.delete();
        } catch (Exception e) {
        } finally {
          try {
            lyricsession.close();
          } catch (Exception e) {
          }
        }
      } catch (Exception e) {
      }

      break;
    }
    case 126: {
      final SongInfo song;
      if ((song = pmsg.getPayload()) != null) {
        final StringBuffer text = new StringBuffer();
        // Builds a multi-line info text; missing artist or album fall back to resource strings.
        text.append(TextResources.getText("t101")).append(song.getDisplayTitle()).append("\n");
        String artist;
        if ((artist = song.getArtist()) == null || artist.trim().equals(""))
          artist = TextResources.getText("t074");
        text.append(TextResources.getText("t102")).append(artist).append("\n");
        String album;
        if ((album = song.getAlbum()) == null || album.trim().equals(""))
          album = TextResources.getText("t037");
        text.append(TextResources.getText("t036")).append(album).append("\n");
        if (song.isFolder() || song.isPlaylist()) {
          String path;
          if ((path = song.getKey()).indexOf("file:///") != -1)
            path = path.substring("file:///".length());
          text.append(TextResources.getText("t099")).append(path).append("\n");
        }
        long filesize;
        // A stored length of zero or less makes the size come from the file itself; any failure to
        // open or read it leaves 0, which is shown as ServerConfig.unknownSize.
        if ((filesize = song.getLength()) <= 0L) {
          final FileStore session = FileConnectionSupport.createSession();
          try {
            session.open(song.getKey(), Connector.READ);
            filesize = session.fileSize();
          } catch (IOException e) {
            filesize = 0L;
            e.printStackTrace();
          } catch (FileNotOpenedException e2) {
            filesize = 0L;
            e2.printStackTrace();
          } catch (Exception e) {
            filesize = 0L;
          } finally {
            try {
              session.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
        String length;
        if (filesize <= 0L)
          length = ServerConfig.unknownSize;
        else
          length = SizeFormatter.format(filesize, 2);
        text.append(TextResources.getText("t096")).append(length);
        PlayerMenu.getInstance().showOnePanel(2, text.toString(),
            PlayerMenu.getInstance().okItem, null);
      }
      break;
    }
    case 103: {
      final MusicPlayer player;
      // Playback is stopped only in player states 101 and 102, before the counters are zeroed for
      // the rescan.
      if ((player = MusicPlayer.getInstance()).getPlayerState() == 102
          || player.getPlayerState() == 101)
        player.stop();
      NativeSongManager.directoryCount = 0;
      NativeSongManager.fileCount = 0;
      PlayerMenu.getInstance().showScanProgress();
      NativeSongManager.setScanning(true);
      try {
        // The progress panel and scanning flag are set before the 200 ms pause and the rescan, and
        // the counts read below are those left by rescanAll.
        Thread.sleep(200L);
      } catch (InterruptedException ex) {
        ex.printStackTrace();
      }
      NativeSongManager.rescanAll();
      PlayerMenu.getInstance();
      PlayerMenu.closePanels();
      final StringBuffer text = new StringBuffer(TextResources.getText("t084"));
      text.append("\n").append(TextResources.getText("t085")).append(NativeSongManager.directoryCount);
      text.append("\n").append(TextResources.getText("t086")).append(NativeSongManager.fileCount);
      // offerOnlineAfterScan is cleared only when the scan found at least one file.
      if (NativeSongManager.fileCount > 0)
        MainMenu.offerOnlineAfterScan = false;
      // The result panel offers one menu item carrying command 10022.
      PlayerMenu.getInstance().showOnePanel(1, text.toString(), new MenuItem(TextResources.getText("m026"),
          10022), null);
      break;
    }
    }
    return null;
  }

}
