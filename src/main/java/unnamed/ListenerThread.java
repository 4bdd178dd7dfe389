package unnamed;

import java.util.Enumeration;

final class ListenerThread extends Thread {
  private final PlaylistManager registry;
  private final SongInfo event;

  ListenerThread(PlaylistManager r, SongInfo e) {
    this.registry = r;
    this.event = e;
  }

  /**
   * Every list that holds this song is marked dirty and saved. An exception in one list is
   * dropped, so the remaining lists still get saved.
   */
  public final void run() {
    Enumeration en = PlaylistManager.getPlaylistsByName(this.registry).elements();
    while(en.hasMoreElements()) {
      try {
        final SongList list = (SongList)en.nextElement();
        if (list.indexOf(this.event) == -1) continue;
        list.markDirty(true);
        list.saveAsync();
      } catch (Exception e) {}
    }
  }
}
