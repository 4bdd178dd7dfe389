/*
 * Keeps an ordered list of SongInfo entries, capped at maxSize, in which adding a song already
 * present moves or replaces it, and mirrors the list in a record store named storeName. Mutators
 * set the dirty flag. persist writes all items only while that flag is set, and saveAsync hands
 * the list to a WriterThread. load clears the list and rebuilds it from stored records, reusing
 * SongInfo instances already in ItemRegistry. Two lists are equal when their keys, the store
 * names, match.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

final public class SongList {

        /**
         * Default cap of 500 songs; expandLimit raises it to 1500.
         */
        final static int MAX_SIZE_LIMIT = 500;
        final static int MAX_SIZE_LIMIT_BIG = 1500;
        private ItemList items;
        private int maxSize;
        private String storeName;
        private boolean dirty = false;
        /**
         * Equality and hashing key; both constructors set it to the store name.
         */
        private String key = "";

        public SongList(String name) {
                this.storeName = name;
                this.key = name;
                this.items = new ItemList();
                this.maxSize = MAX_SIZE_LIMIT;
        }

        public SongList(String name, int max) {
                this.storeName = name;
                this.key = name;
                this.items = new ItemList();
                this.maxSize = MAX_SIZE_LIMIT;
        }

        public final void expandLimit(int max) {
                maxSize = MAX_SIZE_LIMIT_BIG;
        }

        /**
         * at is ignored and the result is always 0. If the song is already in the list, its old
         * copy is taken out and the song is put first.
         */
        public final int addSongFirst(int at, SongInfo song) {
                // Marks the list dirty and registers the song in ItemRegistry whether or not it
                // was present, e.g. [A,B,C] with B gives [B,A,C].
                dirty = true;
                if (items.size() == 0) {
                        items.add(song);
                } else {
                        if (items.indexOf(song) == -1) {
                                items.insert(0, song);
                        } else {
                                items.removeAt(items.indexOf(song));
                                items.insert(0, song);
                        }
                }
                ItemRegistry.register(song);
                return 0;
        }

        /**
         * When the list is full, the oldest entry (index 0) is dropped to make room for a new song;
         * re-adding a song already in the list replaces it in place and evicts nothing. Returns the
         * new index, or -1 when an existing entry was replaced.
         */
        public final int addSong(SongInfo song) {
                dirty = true;
                // A maxSize of -1 would switch the cap off; the constructors and expandLimit only
                // set 500 or 1500. With 500 songs and a new one, index 0 is dropped and the song
                // is appended at 499, which is returned.
                if (maxSize != -1) {
                        if (items.size() >= maxSize && items.indexOf(song) == -1) {
                                items.removeAt(0);
                        }
                }
                int indexOf;
                if ((indexOf = items.indexOf(song)) == -1) {
                        items.add(song);
                        return items.size() - 1;
                } else {
                        items.set(indexOf, song);
                        return -1;
                }
        }

        /**
         * Returns -1 for a null or empty list, and 0 without changing anything when the combined
         * size would reach maxSize (e.g. 450 + 50 against 500). Otherwise it returns the position
         * in this list of the first song taken from that: [A,B] merged with [B,C] replaces B at 1,
         * appends C at 2 and returns 1.
         */
        public final int mergeFrom(SongList that) {
                int indexOf, added;
                if (that == null) {
                        return -1;
                }
                if (maxSize != -1) {
                        if ((items.size() + that.items.size()) >= maxSize) {
                                return 0;
                        }
                }
                dirty = true;
                added = -1;
                SongInfo song = null;
                for (int i = 0; i < that.items.size(); i++) {
                        song = that.getSong(i);
                        if ((indexOf = items.indexOf(song)) == -1) {
                                items.add(song);
                                if (added == -1) {
                                        added = items.size() - 1;
                                }
                        } else {
                                if (added == -1) {
                                        added = indexOf;
                                }
                                items.set(indexOf, song);
                        }
                }
                return added;
        }

        public final void markDirty(boolean v) {
                dirty = true;
        }

        public final void removeAt(int index) {
                if (items.size() == 0 || index < -1 || index >= items.size()) {
                        return;
                }
                dirty = true;
                items.removeAt(index);
        }

        public final int remove(SongInfo song) {
                if (song == null || items == null || items.size() == 0) {
                        return -1;
                }
                int index = items.indexOf(song);
                if (index != -1) {
                        dirty = true;
                        items.removeAt(index);
                }
                return index;
        }

        public final void setSong(int index, SongInfo song) {
                if (index > items.size() || index < 0) {
                        return;
                }
                dirty = true;
                items.set(index, song);
        }

        public final SongInfo getSong(int index) {
                if (items == null) {
                        return null;
                }
                if (index > items.size() || items.size() == 0) {
                        return null;
                }
                return (SongInfo) items.get(index);
        }

        public final int indexOf(SongInfo song) {
                return items.indexOf(song);
        }

        public final int size() {
                return items.size();
        }

        public final void clear() {
                dirty = true;
                items.clear();
        }

        /**
         * Returns at once; the write happens on a new WriterThread given this list.
         */
        public final void saveAsync() {
                WriterThread persist = new WriterThread(this);
                persist.start();
        }

        public final void load() throws IOException {
                if (storeName == null || storeName.equals("")) {
                        return;
                }
                // Clearing first means a missing store leaves the list empty instead of keeping
                // earlier entries.
                this.items.clear();
                if (RmsPersist.exists(storeName)) {
                        RmsPersist persist = new RmsPersist();
                        try {
                                persist.open(storeName, true);
                                Vector serialized = persist.readAll();
                                int size = serialized.size();
                                for (int i = 0; i < size; i++) {
                                        SongInfo song = new SongInfo();
                                        byte[] data = (byte[]) serialized.elementAt(i);
                                        try {
                                                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                                                DataInputStream dis = new DataInputStream(bais);
                                                song.read(dis);
                                        } catch (Exception e) {
                                                e.printStackTrace();
                                        }
                                        String fileName = song.getFileName();
                                        // The registry is keyed by file name; an entry already
                                        // registered replaces the copy just read, so lists loaded
                                        // this way share one instance per file.
                                        SongInfo cached = ItemRegistry.lookup(fileName);
                                        if (cached == null) {
                                                ItemRegistry.register(fileName, song);
                                        } else {
                                                song = cached;
                                        }
                                        // addSong applies the cap, replaces duplicates and marks
                                        // the list dirty, so a freshly loaded list is written back
                                        // on the next persist.
                                        addSong(song);

                                }
                        } catch (RecordStoreException e) {
                                Logger.error("SongList:" + storeName + ":" + e.toString());
                        } catch (Exception e) {
                                // Any failure other than a record-store error calls
                                // persist.clear() on the store before it is closed; record-store
                                // errors are only logged.
                                try {
                                        persist.clear();
                                } catch (RecordStoreNotOpenException e1) {
                                        e1.printStackTrace();
                                } catch (RecordStoreException e1) {
                                        e1.printStackTrace();
                                }
                        } finally {
                                persist.close();
                        }
                }
        }

        public final int hashCode() {
                // Built only from key so that it agrees with equals; a null key gives 7 * 79 =
                // 553.
                int hash = 7;
                hash = 79 * hash + (this.key != null ? this.key.hashCode() : 0);
                return hash;
        }

        public final boolean equals(Object obj) {
                if (this.key == null || obj == null || !(obj instanceof SongList)) {
                        return false;
                }
                final SongList other = (SongList) obj;
                if (!this.key.equals(other.key)) {
                        return false;
                }
                return true;
        }

        final static void persist(SongList list) throws RecordStoreFullException, IOException {
                // Storage is left untouched for a list with no store name or with no unsaved
                // changes.
                if (list.storeName == null || list.storeName.equals("")) {
                        return;
                }
                if (!list.dirty) {
                        return;
                }
                RmsPersist persist = new RmsPersist();
                try {
                        persist.open(list.storeName, true);
                        // An empty list clears the store instead of writing records.
                        if (list.items.size() == 0) {
                                persist.clear();
                                return;
                        }
                        // Items are copied into an array in list order and written in one
                        // writeItems call.
                        SongInfo[] dumps = new SongInfo[list.items.size()];
                        list.items.toArray(dumps);
                        persist.writeItems(dumps);
                } catch (RecordStoreFullException e) {
                        e.printStackTrace();
                } catch (RecordStoreException e) {
                        e.printStackTrace();
                } catch (Exception e) {
                        e.printStackTrace();
                } finally {
                        persist.close();
                }
                list.dirty = false;
        }

}
