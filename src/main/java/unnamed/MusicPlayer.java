/*
 * Coordinates music playback as one shared instance that holds the current song list, the play
 * index, the play mode and a PlaybackHandle for the song being played. Settings are read from the
 * "playinfo" record store when getInstance first runs and are written by savePlayInfo; reload then
 * applies the saved list, mode and index. playList and playTrack choose a list and index, stop any
 * handle and call startTrack, which creates and starts the handle, refreshes the menus and view
 * and sends follow-up requests for the song. computeNextIndex turns the play mode into the next
 * index, and handle events come back through onPlaybackEvent to the registered listener.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class MusicPlayer implements PlaybackListener {
    /**
     * Mode 0 repeats the current index, 1 advances and ends at the last song, 2 advances and wraps
     * to 0, and 3 shuffles; the field is kept equal to the mode in settings.
     */
    private int playMode;
    private SongList playList;
    private int playIndex;
    private PlaybackListener listener;
    private PlaybackHandle player;
    public SongInfo nextTrack;
    private SongInfo currentTrack;
    public boolean active;
    public static boolean streamEnded = false;
    /**
     * Indexes already chosen in shuffle mode, each stored as "r" followed by the index.
     */
    private Vector recentRandoms;
    private PlayerSettings settings;
    /**
     * Cleared by detectPlatform for the listed models; nothing here sets it back to true.
     */
    public static boolean volumeSupported = true;
    /**
     * Set by detectPlatform when the constructor runs; the codes are listed above that method.
     */
    public static int platformType;
    /**
     * Model substrings that clear volumeSupported when one is found in the platform property.
     */
    private final String[] nokiaModels;
    private static MusicPlayer instance;
    private EventHandler view;
    /**
     * Start failures since the last successful start; once failLimitReached is set, failures are
     * no longer counted.
     */
    private int failCount;
    private boolean failLimitReached;

    private MusicPlayer() {
        // Mode 1 applies until reload or setPlayMode changes it.
        this.playMode = 1;
        this.nextTrack = null;
        this.currentTrack = null;
        this.active = false;
        this.failCount = 0;
        this.failLimitReached = false;
        this.nokiaModels = new String[] { "nokia6233" };
        this.playIndex = 0;
        this.recentRandoms = new Vector();
        this.detectPlatform();
    }

    /**
     * Synchronized so only one instance is built. Settings come from the first stored record when
     * one exists; any read failure is printed, defaults are kept, and the store is closed in every
     * case.
     */
    public static synchronized MusicPlayer getInstance() {
        if (MusicPlayer.instance == null) {
            MusicPlayer.instance = new MusicPlayer();
            MusicPlayer.instance.settings = new PlayerSettings();
            final RmsPersist rmsHelper = new RmsPersist();
            try {
                rmsHelper.open("playinfo", true);
                final Vector playInfos = rmsHelper.readAll();
                if (playInfos.size() > 0) {
                    MusicPlayer.instance.settings.restore((byte[])playInfos.elementAt(0));
                }
            }
            catch (RecordStoreFullException e) {
                e.printStackTrace();
            }
            catch (RecordStoreException e2) {
                e2.printStackTrace();
            }
            catch (IOException e3) {
                e3.printStackTrace();
            }
            catch (Exception e4) {
                e4.printStackTrace();
            }
            finally {
                rmsHelper.close();
            }
        }
        return MusicPlayer.instance;
    }

    public final void setView(final EventHandler view) {
        this.view = view;
    }

    /**
     * Must run after getInstance has restored the settings. A saved index past the end is clamped
     * to the last song, so 7 in a list of 5 becomes 4; an unknown list name falls back to the
     * native list at index 0.
     */
    public final void reload() {
        this.playList = PlaylistManager.getInstance().getSongList(this.settings.listName);
        this.playMode = this.settings.getPlayMode();
        this.playIndex = this.settings.getPlayIndex();
        if (this.playList != null) {
            if (this.playIndex >= this.playList.size()) {
                this.playIndex = this.playList.size() - 1;
            }
        }
        else {
            this.playList = PlaylistManager.getInstance().getNativeList();
            this.playIndex = 0;
        }
        // The current track is read before the next one, and both are then pushed to the menus.
        this.currentTrack = this.getCurrentTrack();
        this.nextTrack = this.getNextTrack();
        this.notifyTrackChanged();
    }

    // Platform codes: 0 generic, 1 Nokia, 2 Sony Ericsson, 3 Samsung, 4 Siemens
    private void detectPlatform() {
        // Starts at 0, so an unknown or missing platform property keeps the generic code unless
        // one of the class probes below succeeds.
        MusicPlayer.platformType = 0;
        try {
            final String platform = System.getProperty("microedition.platform");
            if (platform != null) {
                final String lowerName = platform.toLowerCase().trim();
                if (lowerName.startsWith("sonyericsson")) {
                    MusicPlayer.platformType = 2;
                    return;
                }
                if (lowerName.startsWith("nokia")) {
                    for (int i = 0; i < this.nokiaModels.length; ++i) {
                        if (lowerName.indexOf(this.nokiaModels[i]) != -1) {
                            MusicPlayer.volumeSupported = false;
                            break;
                        }
                    }
                    MusicPlayer.platformType = 1;
                    return;
                }
                // This prefix returns 0 at once and skips the class probes.
                if (lowerName.startsWith("j2me")) {
                    MusicPlayer.platformType = 0;
                    return;
                }
            }
        }
        catch (Exception ex) {}
        // Probes run in order and the first class that loads sets the code; if none loads, the
        // code stays 0.
        try {
            Class.forName("com.samsung.util.LCDLight");
            MusicPlayer.platformType = 3;
            return;
        }
        catch (Exception e2) {
            try {
                Class.forName("com.siemens.mp.io.file.FileConnection");
                MusicPlayer.platformType = 4;
                return;
            }
            catch (Exception e3) {
                try {
                    Class.forName("com.siemens.mp.media.TunerControl");
                    MusicPlayer.platformType = 4;
                    return;
                }
                catch (Exception ex2) {
                    return;
                }
            }
        }
    }

    public final boolean isIdle() {
        // Having no handle counts as idle, because getPlayerState reports 100 then.
        return this.getPlayerState() == -1 || this.getPlayerState() == 100 || this.getPlayerState() == 103;
    }

    private int computeNextIndex() {
        // -2 means no next song can be chosen, and -1, in mode 1, means the list has ended. For
        // example, at index 4 of 5 songs mode 1 returns -1 and mode 2 returns 0.
        if (this.playList == null || this.playList.size() == 0) {
            return -2;
        }
        switch (this.playMode) {
            case 0: {
                return this.playIndex;
            }
            case 1: {
                if (this.playIndex + 1 > this.playList.size() - 1) {
                    return -1;
                }
                return this.playIndex + 1;
            }
            case 2: {
                if (this.playIndex + 1 > this.playList.size() - 1) {
                    return 0;
                }
                return this.playIndex + 1;
            }
            case 3: {
                // Shuffle: take a random index that was not picked yet and is not the current one
                try {
                    if (this.playList.size() == 1) {
                        return 0;
                    }
                    // The unsigned shift clears the sign bit, so the remainder is never negative.
                    int index = (new Random().nextInt() >>> 1) % this.playList.size();
                    // Once every index has been recorded, or every index but the current one, which
                    // the loop skips too, the history is cleared so the loop below can find a free
                    // index again.
                    final String current = new StringBuffer().append("r").append(this.playIndex).toString();
                    if (this.recentRandoms.size() != 0 && this.recentRandoms.size() >= this.playList.size() - (this.recentRandoms.contains(current) ? 0 : 1)) {
                        this.recentRandoms.removeAllElements();
                    }
                    // The linear probe skips used indexes and the current one. It ends because these
                    // leave at least one index free.
                    while (this.recentRandoms.contains(new StringBuffer().append("r").append(index).toString()) || index == this.playIndex) {
                        index = ++index % this.playList.size();
                    }
                    // Each pick is recorded, so every call in shuffle mode changes the history.
                    this.recentRandoms.addElement(new StringBuffer().append("r").append(index).toString());
                    return index;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return -2;
                }
            }
            default: {
                return -2;
            }
        }
    }

    public final void setListener(final PlaybackListener listener) {
        this.listener = listener;
    }

    public final int getPlayerState() {
        // With no handle, state 100 is reported.
        if (this.player == null) {
            return 100;
        }
        return this.player.getState();
    }

    public final int getPlayMode() {
        // Reads the mode from settings rather than the field; setPlayMode keeps the two equal.
        return this.settings.getPlayMode();
    }

    public final int getVolume() {
        return this.settings.getVolume();
    }

    public final void setVolume(final int volume) {
        this.settings.setVolume(volume);
        // The value is stored whatever it is, but only values from 0 to 100 reach a live handle.
        if (volume >= 0 && volume <= 100 && this.player != null) {
            this.player.setLevel(volume);
        }
    }

    public final boolean isOnlineLyrics() {
        return this.settings.getOnlineLyrics();
    }

    public final void setOnlineLyrics(final boolean on) {
        this.settings.setOnlineLyrics(on);
    }

    public final boolean isKeepStreamed() {
        return this.settings.getKeepStreamed();
    }

    public final void setKeepStreamed(final boolean keep) {
        this.settings.setKeepStreamed(keep);
    }

    public final boolean isKeepNoticeDue() {
        return this.settings.getShowKeepNotice();
    }

    public final void setKeepNoticeDue(final boolean due) {
        this.settings.setShowKeepNotice(false);
    }

    public final boolean isNetworkTipDue() {
        return this.settings.getShowNetworkTip();
    }

    public final void setNetworkTipDue(final boolean due) {
        this.settings.setShowNetworkTip(false);
    }

    public final boolean isOnlineArt() {
        return this.settings.getOnlineAlbumArt();
    }

    public final void setOnlineArt(final boolean on) {
        this.settings.setOnlineAlbumArt(on);
    }

    public final int getRetryLimit() {
        return this.settings.downloadRetries;
    }

    public final void setRetryLimit(final int limit) {
        this.settings.downloadRetries = limit;
    }

    /**
     * The mode is also persisted through PlayerSettings.setPlayMode, which getPlayMode reads back as well.
     */
    public final void setPlayMode(final int playMode) {
        this.playMode = playMode;
        this.settings.setPlayMode(this.playMode);
        // The next track is recomputed for the new mode; in shuffle mode this draws and records a
        // random index.
        this.nextTrack = this.getNextTrack();
        this.notifyTrackChanged();
    }

    public final void refreshTracks() {
        // Tracks are compared by reference, and only a changed one is pushed to the main menu; a
        // new current track also clears the shown image.
        final SongInfo currentTrackOld = this.currentTrack;
        this.currentTrack = this.getCurrentTrack();
        if (currentTrackOld != this.currentTrack) {
            MainMenu.getInstance().updateHeader(this.currentTrack);
            KeyValueStore.getInstance();
            MainMenu.getInstance().setImage(null);
        }
        final SongInfo nextTrackOld = this.nextTrack;
        this.nextTrack = this.getNextTrack();
        if (nextTrackOld != this.nextTrack) {
            MainMenu.getInstance().updateNextTrack(this.nextTrack);
        }
    }

    private void notifyTrackChanged() {
        // Pushes both cached tracks and the play mode to the menus whether or not they changed.
        MainMenu.getInstance().updateHeader(this.currentTrack);
        MainMenu.getInstance().updateNextTrack(this.nextTrack);
        PlayerMenu.getInstance().updatePlayModeItems();
    }

    public final SongList getPlayList() {
        return this.playList;
    }

    public final SongInfo getCurrentTrack() {
        try {
            SongInfo result;
            // An out-of-range index is reset to 0 as a side effect and null is returned; any
            // exception also gives null.
            if (this.playList != null && this.playList.size() > 0 && this.playIndex >= 0 && this.playIndex < this.playList.size()) {
                result = this.playList.getSong(this.playIndex);
            }
            else {
                result = null;
                this.playIndex = 0;
            }
            if (result != null && result instanceof SongInfo) {
                return result;
            }
            return null;
        }
        catch (Exception ex) {
            return null;
        }
    }

    public final SongInfo getNextTrack() {
        // Goes through computeNextIndex, so in shuffle mode each call may return a different song;
        // the results -1 and -2 give null.
        final int nextIndex = this.computeNextIndex();
        SongInfo nextTrack = null;
        if (this.playList != null && nextIndex > -1 && nextIndex < this.playList.size()) {
            final Object entity = this.playList.getSong(nextIndex);
            if (entity != null && entity instanceof SongInfo) {
                nextTrack = (SongInfo)entity;
            }
        }
        return nextTrack;
    }

    public final SongInfo getPreviousTrack() {
        SongInfo prevSong = null;
        if (this.playList != null) {
            int prevIndex;
            if (this.playList == null || this.playList.size() == 0) {
                prevIndex = -2;
            }
            else {
                // Mode 0 steps back one like mode 1, and mode 3 picks any index without using the
                // shuffle history, so it may return the current song.
                switch (this.playMode) {
                    case 0: {
                        prevIndex = this.playIndex - 1;
                        break;
                    }
                    case 1: {
                        prevIndex = ((this.playIndex - 1 < 0) ? -1 : (this.playIndex - 1));
                        break;
                    }
                    case 2: {
                        prevIndex = ((this.playIndex - 1 < 0) ? (this.playList.size() - 1) : (this.playIndex - 1));
                        break;
                    }
                    case 3: {
                        prevIndex = (new Random().nextInt() >>> 1) % this.playList.size();
                        break;
                    }
                    default: {
                        prevIndex = -2;
                        break;
                    }
                }
            }
            // At index 0, a result of -1 from mode 0 or 1 wraps to the last song; with 5 songs
            // that is index 4.
            if (this.playIndex == 0 && prevIndex == -1) {
                prevIndex = this.playList.size() - 1;
            }
            if (prevIndex > -1 && prevIndex < this.playList.size()) {
                final Object entity = this.playList.getSong(prevIndex);
                if (entity != null && entity instanceof SongInfo) {
                    prevSong = (SongInfo)entity;
                }
            }
        }
        return prevSong;
    }

    public final synchronized void playList(final SongList selectedList, final int selectedTab, final String tabTitle, final int curIndex) {
        try {
            final int lastIndex = this.playIndex;
            final boolean isSameList = selectedList == this.playList;
            // Choosing the song that is already current toggles it: state 102 pauses, 103 resumes,
            // and any other state restarts it below.
            if (isSameList && lastIndex == curIndex) {
                final SongInfo song = selectedList.getSong(curIndex);
                if (this.getCurrentTrack() == song) {
                    if (this.getPlayerState() == 102) {
                        this.pause();
                        return;
                    }
                    if (this.getPlayerState() == 103) {
                        this.resume();
                        return;
                    }
                }
            }
            this.stop();
            SongInfo result = null;
            // Source 1 ignores the given list and index and plays the manager's current list from
            // 0.
            if (selectedTab == 1) {
                this.playList = PlaylistManager.getInstance().getCurrentList();
                this.playIndex = 0;
            }
            else {
                this.playList = selectedList;
                this.playIndex = curIndex;
            }
            // Settings are updated only when the index is in range; otherwise both tracks are
            // cleared and the menus are told.
            if (this.playIndex < this.playList.size()) {
                result = this.playList.getSong(this.playIndex);
                this.settings.listSource = selectedTab;
                this.settings.setPlayIndex(this.playIndex);
                this.settings.listName = tabTitle;
                this.startTrack(result);
            }
            else {
                this.currentTrack = null;
                this.nextTrack = null;
                this.notifyTrackChanged();
            }
        }
        catch (Exception e) {
            // On failure playback is stopped, so no half-started handle is left.
            this.stop();
            Logger.error(new StringBuffer().append("playPlayList:").append(e.toString()).toString());
        }
    }

    public final synchronized void playTrack(final SongInfo song, final int selectedTab, final String tabTitle) {
        try {
            // A null song, or a song chosen while NativeSongManager reports a scan, only stops
            // playback.
            if (song == null | NativeSongManager.isScanning()) {
                this.stop();
                return;
            }
            this.stop();
            final int lastIndex = this.playIndex;
            // Source 1 plays into the manager's current list.
            if (selectedTab == 1) {
                this.playList = PlaylistManager.getInstance().getCurrentList();
            }
            final int index = this.playList.indexOf(song);
            // A song already in the list is set again at its own index, and playback
            // continues from there. Otherwise it is appended and the returned position is used.
            if (index != -1) {
                this.playList.setSong(index, song);
                this.playIndex = index;
            }
            else {
                this.playIndex = this.playList.addSong(song);
            }
            this.startTrack(song);
            this.settings.listSource = selectedTab;
            this.settings.listName = tabTitle;
            this.settings.setPlayIndex(this.playIndex);
            // The list is saved only when the play index moved, as happens after appending a new
            // song.
            if (lastIndex != this.playIndex) {
                this.playList.saveAsync();
            }
        }
        catch (Exception e) {
            Logger.error(new StringBuffer().append("playNode::").append(e.toString()).toString());
        }
    }

    private void startTrack(final SongInfo song) {
        try {
            // The next track is computed from the play index the caller has already set, before
            // the current track is replaced.
            this.nextTrack = this.getNextTrack();
            this.currentTrack = song;
            this.notifyTrackChanged();
            // Songs of type 5 get no handle: in mode 0 playback stops, otherwise a TrackView is
            // queued and the view is refreshed.
            if (song != null && song.getType() == 5) {
                if (this.settings.getPlayMode() == 0) {
                    this.stop();
                    return;
                }
                final TrackView trackView = new TrackView();
                trackView.spacing = 105;
                MessageDispatcher.enqueue(trackView);
                if (this.view != null) {
                    this.view.onEvent(this.playList, this.currentTrack);
                    this.view.onFinished();
                }
            }
            else {
                // Single and file songs are opened by path with source kind 1, and others by key
                // with kind 2; this object is passed as the listener, so handle events reach
                // onPlaybackEvent.
                if (song.isSingle() || song.isFile()) {
                    this.player = new PlaybackHandle(song.getPath(), new StringBuffer().append(song.getDisplayTitle()).append("-").append(song.getArtist()).toString(), song.getLength(), 1, this);
                }
                else {
                    this.player = new PlaybackHandle(song.getKey(), new StringBuffer().append(song.getDisplayTitle()).append("-").append(song.getArtist()).toString(), song.getLength(), 2, this);
                }
                final boolean startResult = this.player.play();
                if (this.view != null) {
                    this.view.onEvent(this.playList, this.currentTrack);
                    this.view.onFinished();
                }
                if (startResult) {
                    // A successful start clears the failure count, so only failures in a row lead
                    // to the warning.
                    this.failCount = 0;
                    // The lyric and art requests of the new song start from a free request ring,
                    // so no earlier request can mark theirs as stale.
                    RequestTracker.reset();
                    final PlaybackController controller = PlaybackController.getInstance();
                    controller.reset();
                    final SyncRequest req = new SyncRequest();
                    req.setSourceData(song);
                    controller.send(req, 100, true);
                    final KeyValueStore store = KeyValueStore.getInstance();
                    MainMenu.getInstance().setImage(null);
                    final PlayerState artRequest = new PlayerState();
                    artRequest.setSource(song);
                    store.post(artRequest);
                }
                else if (!this.failLimitReached) {
                    // Warn once after repeated start failures
                    ++this.failCount;
                    // The second failure in a row shows the warning once, and after that
                    // failLimitReached stops the counting.
                    if (this.failCount > 1) {
                        this.failCount = 0;
                        this.failLimitReached = true;
                        PlayerMenu.getInstance().showWarning();
                    }
                }
            }
        }
        catch (Exception e) {
            Logger.debug(new StringBuffer().append("playMusic:").append(e.toString()).toString());
        }
    }

    /**
     * The handle is dropped once stopped, so later queries report the idle state 100 and return
     * -1 for times.
     */
    public final void stop() {
        try {
            if (this.player != null) {
                this.player.stop();
                this.player = null;
                KeyValueStore.getInstance();
                MainMenu.getInstance().setImage(null);
                // The controller stop and the saved offset happen only when a handle existed; the
                // view is refreshed in either case.
                PlaybackController.getInstance().stopAndSaveOffset();
            }
            if (this.view != null) {
                this.view.onEvent(this.playList, this.currentTrack);
                this.view.onFinished();
            }
        }
        catch (Exception e) {
            Logger.error(new StringBuffer().append("stopMusic() :").append(e.toString()).toString());
        }
    }

    public final void pause() {
        // Without a handle only the view is refreshed.
        if (this.player != null) {
            this.player.pause();
        }
        if (this.view != null) {
            this.view.onEvent(this.playList, this.currentTrack);
            this.view.onFinished();
        }
    }

    public final void resume() {
        if (this.player != null) {
            this.player.resume();
        }
        if (this.view != null) {
            this.view.onEvent(this.playList, this.currentTrack);
            this.view.onFinished();
        }
    }

    /**
     * Seek and hold calls do nothing without a handle, and the position is passed through
     * unchanged.
     */
    public final void skipForward(final long position) {
        if (this.player != null) {
            this.player.skipForward(position);
        }
    }

    public final void skipBack(final long position) {
        if (this.player != null) {
            this.player.skipBack(position);
        }
    }

    public final void holdForward(final long position) {
        if (this.player != null) {
            this.player.holdForward(position);
        }
    }

    public final void holdBack(final long position) {
        if (this.player != null) {
            this.player.holdBack(position);
        }
    }

    public final void resumeFromHold() {
        if (this.player != null) {
            this.player.resumeFromHold();
        }
    }

    public final long getElapsed() {
        // Without a handle, elapsed time, duration and buffered bytes return -1, while
        // getTotalBytes returns 0.
        if (this.player == null) {
            return -1L;
        }
        return this.player.getPosition();
    }

    public final long getDuration() {
        if (this.player == null) {
            return -1L;
        }
        return this.player.getDuration();
    }

    public final long getBufferedBytes() {
        if (this.player == null) {
            return -1L;
        }
        return this.player.getBufferedBytes();
    }

    public final long getTotalBytes() {
        if (this.player == null) {
            return 0L;
        }
        return this.player.getTotalBytes();
    }

    public final int getPlayIndex() {
        return this.playIndex;
    }

    public final void setPlayIndex(final int playIndex) {
        // No range check is done here; getCurrentTrack later resets an out-of-range index to 0.
        this.playIndex = playIndex;
    }

    public final int getPlayListSize() {
        if (this.playList == null) {
            return 0;
        }
        return this.playList.size();
    }

    /**
     * Receives events from the handle created in startTrack. If the listener throws, it is called
     * again with the same event and the exception as the data.
     */
    public final void onPlaybackEvent(final int event, final Object data) {
        try {
            if (this.listener != null) {
                this.listener.onPlaybackEvent(event, data);
            }
        }
        catch (Exception e2) {
            this.listener.onPlaybackEvent(event, e2);
        }
    }

    public final PlayerSettings getPlayInfo() {
        return this.settings;
    }

    public final void savePlayInfo() {
        // Missing settings are replaced with defaults before writing; failures are printed, and
        // the store is closed in every case.
        final RmsPersist rmsHelper = new RmsPersist();
        try {
            rmsHelper.open("playinfo", true);
            if (this.settings == null) {
                this.settings = new PlayerSettings();
            }
            rmsHelper.writeItem(this.settings);
        }
        catch (RecordStoreFullException e) {
            e.printStackTrace();
        }
        catch (RecordStoreException e2) {
            e2.printStackTrace();
        }
        catch (Exception e3) {
            e3.printStackTrace();
        }
        finally {
            rmsHelper.close();
        }
    }
}
