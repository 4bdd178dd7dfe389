/*
 * Keeps the app's single registry of playlists: an ordered Vector of KeyValueRecord entries
 * (display name as key, store id as value) persisted in the playlistName record store, plus a
 * name-to-SongList table. loadPlaylists must run first to fill both; it falls back to a native
 * list and a favourites list when nothing is stored. Creating, renaming and deleting lists update
 * the Vector and the table together and rewrite the whole name store, while track edits save the
 * affected SongList asynchronously. showPicker builds a selectable menu panel from the same
 * entries.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class PlaylistManager {

    /**
     * Display names come from text resources; entries are keyed by these names, not by their store
     * ids.
     */
    public static final String nativeListName = TextResources.getText("t051");
    private static String favorListName = TextResources.getText("t052");
    public static final String recentListName = TextResources.getText("t053");

    private Vector playlists = new Vector();
    private Hashtable playlistsByName = new Hashtable();
    /**
     * An empty, unnamed list that nothing here loads or saves; getCurrentList hands it out as is.
     */
    private SongList currentList = new SongList("");

    private static PlaylistManager instance;

    private PlaylistManager() {
    }

    public static synchronized PlaylistManager getInstance() {
        if (instance == null) {
            instance = new PlaylistManager();
        }
        return instance;
    }

    public final boolean containsList(String name) {
        return playlistsByName.containsKey(name);
    }

    public final Vector getPlaylists() {
        return playlists;
    }

    public final int getCustomListCount() {
        // Counts every entry except two; before loadPlaylists has filled the Vector, this gives
        // -2.
        return playlists.size() - 2;
    }

    public final int getListCount() {
        return playlists.size();
    }

    public final void loadPlaylists() {
        // Clears the ordered entries but not the name table, so names from an earlier load stay
        // mapped until they are overwritten.
        playlists.removeAllElements();

        RmsPersist rms = new RmsPersist();
        try {
            rms.open("playlistName", true);
            Vector items = rms.readAll();

            if (items.size() > 0) {
                SongList songList = null;
                for (int i = 0; i < items.size(); i++) {
                    KeyValueRecord pair = new KeyValueRecord();
                    try {
                        // A record that fails to parse is logged, and its entry is still added,
                        // holding whatever readFrom left in it.
                        pair.readFrom((byte[]) items.elementAt(i));
                    } catch (IOException e) {
                        Logger.debug("PlayListManager:readPlayList:" + e.toString());
                    }
                    playlists.addElement(pair);
                    // The value nativelist marks the device's native list, which comes from
                    // NativeSongManager instead of its own store; every other value names a
                    // SongList store that is loaded now.
                    if (pair.getValue().equals("nativelist")) {
                        putSongList(pair.getKey(), NativeSongManager.getNativeList());
                    } else {
                        songList = new SongList(pair.getValue(), SongList.MAX_SIZE_LIMIT);
                        songList.load();
                        putSongList(pair.getKey(), songList);
                    }
                }
            }
        } catch (RecordStoreFullException e) {
            Logger.error("PlayListManager:readPlayList:" + e.toString());
        } catch (RecordStoreException e) {
            Logger.error("PlayListManager:readPlayList:" + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Logger.error("PlayListManager:readPlayList:" + e.toString());
        } finally {
            rms.close();
        }

        // This also runs when the store could not be read, since every failure above only logs.
        // The defaults go into the table first and the Vector after, then are written back so the
        // next load finds them.
        if (playlists.size() == 0) {
            playlists.removeAllElements();

            KeyValueRecord pair = new KeyValueRecord(2, nativeListName);
            pair.setValue("nativelist");
            putSongList(pair.getKey(), NativeSongManager.getNativeList());

            KeyValueRecord favorPair = new KeyValueRecord(4, favorListName);
            favorPair.setValue("favorPlaylist");

            SongList customList = new SongList(favorPair.getValue(), SongList.MAX_SIZE_LIMIT);
            putSongList(favorPair.getKey(), customList);

            playlists.addElement(pair);
            playlists.addElement(favorPair);

            savePlaylists();
        }
    }

    private void savePlaylists() {
        RmsPersist rms = new RmsPersist();
        try {
            rms.open("playlistName", true);
            int size = playlists.size();
            // With no entries, nothing is written, so an empty Vector leaves the stored names
            // untouched.
            if (size > 0) {
                KeyValueRecord[] items = new KeyValueRecord[size];
                for (int i = 0; i < size; i++)
                    items[i] = (KeyValueRecord) playlists.elementAt(i);
                rms.writeItems(items);
            }
        } catch (RecordStoreFullException e) {
            Logger.error("PlayListManager:writePlayList:" + e.toString());
        } catch (RecordStoreException e) {
            Logger.error("PlayListManager:writePlayList:" + e.toString());
        } catch (Exception e) {
            Logger.error("PlayListManager:writePlayList:" + e.toString());
        } finally {
            rms.close();
        }
    }

    /**
     * Linear search by display name; returns the first matching entry, or null.
     */
    public final KeyValueRecord findPlaylist(String name) {
        if (playlists != null) {
            for (int i = 0; i < playlists.size(); i++) {
                KeyValueRecord pair = (KeyValueRecord) playlists.elementAt(i);
                if (pair.getKey().equals(name)) {
                    return pair;
                }
            }
        }
        return null;
    }

    public final int addTrack(String listName, SongInfo track) {
        try {
            // Returns -1 for an unknown list, a list already at MAX_SIZE_LIMIT, or any exception;
            // otherwise returns the position addSong reports, after starting an asynchronous save.
            SongList songList = getSongList(listName);
            if (songList == null) return -1;
            if (songList.size() >= SongList.MAX_SIZE_LIMIT) return -1;
            int pos = songList.addSong(track);
            songList.saveAsync();
            return pos;
        } catch (Exception e) {
            return -1;
        }
    }

    public final SongList getSongList(String name) {
        Object obj = null;
        if (playlistsByName != null) {
            obj = playlistsByName.get(name);
        }
        // A missing entry and one holding something other than a SongList both give null.
        if (obj != null && obj instanceof SongList) {
            return (SongList) obj;
        }
        return null;
    }

    public final SongList getNativeList() {
        return getSongList(nativeListName);
    }

    public final SongList getCurrentList() {
        return currentList;
    }

    private void putSongList(String key, SongList songList) {
        if (playlistsByName == null) {
            playlistsByName = new Hashtable();
        }
        playlistsByName.put(key, songList);
    }

    public final void resetNativeList() {
        putSongList("nativelist", NativeSongManager.getNativeList());
    }

    public final void createCustomList(String listName) {
        KeyValueRecord pair = new KeyValueRecord(8);
        pair.setKey(listName);

        try {
            // Whether the name already exists depends on KeyValueRecord's equals; a duplicate
            // makes this method do nothing.
            if (!playlists.contains(pair)) {
                Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                // The store id comes from the time of day, using a 24-hour field and a 0-based
                // month, with '_' between the fields. For example, 2024, month index 0, day 5,
                // 15:07:09 gives "pl2024_0_5_15_7_9". Two lists made in the same second share an
                // id.
                StringBuffer sb = new StringBuffer("pl");
                sb.append(cal.get(Calendar.YEAR)).append('_');
                sb.append(cal.get(Calendar.MONTH)).append('_');
                sb.append(cal.get(Calendar.DATE)).append('_');
                sb.append(cal.get(Calendar.HOUR_OF_DAY)).append('_');
                sb.append(cal.get(Calendar.MINUTE)).append('_');
                sb.append(cal.get(Calendar.SECOND));

                pair.setValue(sb.toString());
                playlists.addElement(pair);
                // Unlike in loadPlaylists, the new SongList is created without the size-limit
                // argument and is not loaded.
                playlistsByName.put(pair.getKey(), new SongList(pair.getValue()));
                savePlaylists();
            }
        } catch (Exception e) {
            Logger.error("PlayListManager:createCustomList:" + e.toString());
        }
    }

    public final void deleteCustomList(KeyValueRecord pair) {
        // The entry leaves the Vector and the table before its SongList store is deleted; a failed
        // delete is only logged, and the name store is rewritten anyway.
        playlists.removeElement(pair);
        playlistsByName.remove(pair.getKey());

        try {
            RmsPersist.delete(pair.getValue());
        } catch (Exception e) {
            Logger.error("PlayListManager:deleteCustomList:" + e.toString());
        }

        savePlaylists();
    }

    public final int renameList(String oldName, String newName) {
        KeyValueRecord oldPair = findPlaylist(oldName);
        // The new entry, built like one from createCustomList, takes the old entry's index and
        // store id, so the SongList keeps its stored songs and is only re-keyed under the new
        // name.
        KeyValueRecord pair = new KeyValueRecord(8);
        pair.setKey(newName);
        pair.setValue(oldPair.getValue());

        int idx = playlists.indexOf(oldPair);
        playlists.setElementAt(pair, idx);

        SongList songList = getSongList(oldPair.getKey());
        playlistsByName.remove(oldPair.getKey());
        playlistsByName.put(pair.getKey(), songList);

        savePlaylists();
        // Returns the Vector index where the renamed entry now sits.
        return idx;
    }

    public final void removeTrack(SongInfo track) {
        for (int i = 0; i < playlists.size(); i++) {
            // Each list is tried separately: a failure on one is swallowed and the loop moves on,
            // and only lists that actually held the track are saved.
            try {
                SongList songList = getSongList(((KeyValueRecord) playlists.elementAt(i)).getKey());
                if (songList != null && songList.remove(track) != -1) {
                    songList.saveAsync();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Hands the track to a ListenerThread running in the background.
     */
    public final void addTrackInBackground(SongInfo track) {
        new ListenerThread(this, track).start();
    }

    /**
     * Shows the playlist picker. Skips the recent and native lists.
     *
     * @param skipList  name of the list to skip as well (can be null)
     * @param leftCmd   first command passed to the panel
     * @param rightCmd  second command passed to the panel
     * @param listener  key listener set on every list item
     */
    public static void showPicker(String skipList, MenuItem leftCmd, MenuItem rightCmd, KeyListener listener) {
        PlaylistManager pm = getInstance();
        Vector plists = pm.playlists;
        PlayerMenu frame = PlayerMenu.getInstance();

        ScrollableList listPanel = frame.createPanelView(true);

        for (int i = 0; i < plists.size(); i++) {
            KeyValueRecord entry = (KeyValueRecord) plists.elementAt(i);
            String title = entry.getKey();

            // The recent and native lists are never offered. A null title passes both checks and
            // still becomes an item, and a null skipList matches no title.
            if (title != null && (title.equals(recentListName) || title.equals(PlaylistManager.nativeListName))) continue;
            if (title != null && title.equals(skipList)) continue;

            IconPanel item = PlayerMenu.createLabel(title,
                    ResourceManager.getCachedBitmap("list_icon_13", true), false);
            item.setListener(listener);
            listPanel.addItem(item);
        }
        frame.showCustomPanel(false, 2, listPanel, leftCmd, rightCmd);
    }

    /**
     * Shows the playlist picker (convenience wrapper with no skip list).
     */
    public final void showListPicker(MenuItem leftCmd, MenuItem rightCmd, KeyListener listener) {
        showPicker(null, leftCmd, rightCmd, listener);
    }

    /**
     * Gives other classes the live name table itself, so changes made through it affect this
     * manager directly.
     */
    static Hashtable getPlaylistsByName(PlaylistManager manager) {
        return manager.playlistsByName;
    }
}
