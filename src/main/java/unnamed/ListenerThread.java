/*
 * Runs on its own thread and walks every playlist the manager holds. Each list that contains the
 * song is marked dirty and saved asynchronously; an exception on one list is ignored and the walk
 * continues.
 */
package unnamed;

import java.util.Enumeration;

final class ListenerThread extends Thread {
  private final PlaylistManager manager;
  private final SongInfo song;

  ListenerThread(PlaylistManager manager, SongInfo song) {
    this.manager = manager;
    this.song = song;
  }

  public final void run() {
    Enumeration en = PlaylistManager.getPlaylistsByName(this.manager).elements();
    while(en.hasMoreElements()) {
      try {
        final SongList list = (SongList)en.nextElement();
        if (list.indexOf(this.song) == -1) continue;
        list.markDirty(true);
        list.saveAsync();
      } catch (Exception e) {}
    }
  }
}
