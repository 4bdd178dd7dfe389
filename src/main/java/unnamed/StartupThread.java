/*
 * Runs the app's startup work on a background thread in a fixed order: core services and text
 * resources, settings, statistics and image sheets, data managers, the mask overlay, the download
 * queue and a log-size check, then the screens and the first view. Most phases sit in their own
 * try block, so a failure is printed, logged with a numbered tag, and startup continues. The
 * sleeps between phases pause the thread for 50 ms.
 */
package unnamed;

import javax.microedition.io.Connector;

final class StartupThread extends Thread {
    private final LoginScreen config;

    StartupThread(LoginScreen config) {
        this.config = config;
    }

    @Override
    public final void run() {
        // ---- Phase 1: core services ----
        try {
            VersionChecker.checkLicense();
            FilePathManager.findStorageRoot();
            UserSession.getInstance().loadSession();
            MessageDispatcher.getInstance().start();
            NetworkMode.load();
            TaskManager.getInstance();
            TextResources.getInstance();
            TextResources.load();
        } catch (Exception x) {
            x.printStackTrace();
            Logger.error("error0:" + x.toString());
        }
        try {
            sleep(50L);
        } catch (InterruptedException x) {
            x.printStackTrace();
        }
        // ---- Phase 2: settings ----
        try {
            // Settings must be loaded before ResourceManager.loadSheets below, which uses the
            // settings mode to pick its image paths.
            Settings.getInstance().load();
            Settings.getInstance().updateMonthly();
            if (LoginScreen.checkTrial(config)) {
                MessageDispatcher.enqueue(new DeviceProfile());
            }
        } catch (Exception x) {
            x.printStackTrace();
            Logger.error("error1:" + x.toString());
        }
        // ---- Phase 3: statistics ----
        StatsCollector.getInstance().reportHeader = "START=" + Util.getLocalDateString();
        StatsCollector.getInstance().appendLog(StatsCollector.getInstance().reportHeader);
        // These calls are outside any try block, so an exception here, or in initScreens later,
        // ends run and skips the remaining steps.
        ResourceManager.loadSheets();
        try {
            sleep(50L);
        } catch (InterruptedException x) {
            x.printStackTrace();
        }
        // ---- Phase 4: data managers ----
        try {
            NativeSongManager.getInstance();
            NativeSongManager.save();
            PlaylistManager.getInstance().loadPlaylists();
            MusicPlayer.getInstance().reload();
            KeyValueStore.getInstance().load();
        } catch (Exception x) {
            x.printStackTrace();
            Logger.error("error2:" + x.toString());
        }
        try {
            sleep(50L);
        } catch (InterruptedException x) {
            x.printStackTrace();
        }
        // ---- Phase 5: download queue + log cleanup ----
        ImageWidget bmp;
        // Depends on loadSheets having run, because getSheetSprite returns null while the model
        // sheet is unset.
        bmp = ResourceManager.getCachedBitmap("mask", true);
        MainCanvas.getInstance().setOverlay(bmp);
        try {
            DownloadManager.getInstance().loadQueue();
        } catch (Exception x) {
            x.printStackTrace();
        }
        try {
            FileStore fc = FileConnectionSupport.createSession();
            fc.open(Logger.getInstance().getLogPath(), Connector.READ_WRITE);
            // A log file larger than the buffer size from LoginScreen is deleted; a smaller one is
            // kept.
            if (fc.fileSize() > LoginScreen.getBufferSize(config)) {
                fc.delete();
            }
            fc.close();
        } catch (Exception x) {
            x.printStackTrace();
            Logger.error("error5:" + x.toString());
        }
        // ---- Phase 6: UI ----
        AppController.getInstance().initScreens();
        try {
            sleep(50L);
        } catch (InterruptedException x) {
            x.printStackTrace();
        }
        MusicPlayer.getInstance().setView(PlayerScreen.getInstance());
        AppController.getInstance().showScreen(0);
        // When setupDone is unset, the welcome screen is shown. Otherwise, when welcomeShown is
        // unset, a media scan starts with flags to show music and offer online content after it.
        // In all other cases showLoginError(true) is called. Each flag is saved before the screen
        // it leads to appears.
        if (!Settings.getInstance().setupDone) {
            Settings.getInstance().setupDone = true;
            Settings.getInstance().save();
            MainMenu.getInstance().showWelcome();
        } else if (!Settings.getInstance().welcomeShown) {
            Settings.getInstance().welcomeShown = true;
            MainMenu.showMusicAfterScan = true;
            MainMenu.offerOnlineAfterScan = true;
            Settings.getInstance().save();
            PlayerMenu.startScan();
        } else {
            UserSession.getInstance().showLoginError(true);
        }
    }
}
