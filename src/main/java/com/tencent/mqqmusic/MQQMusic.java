package com.tencent.mqqmusic;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.AppController;
import unnamed.DownloadManager;
import unnamed.Logger;
import unnamed.MainCanvas;
import unnamed.NetworkMode;
import unnamed.Settings;
import unnamed.StatsCollector;
import unnamed.UserSession;

/**
 * The MIDlet: starts AppController on its Display and holds the static calls the screens use to
 * show a Displayable, go back to the canvas, open a browser and quit.
 */
public final class MQQMusic extends MIDlet {

    /**
     * Set in the constructor; every static call below dereferences it.
     */
    public static MQQMusic instance;

    /**
     * startApp runs again after a pause. Only the first call starts AppController; later calls
     * just show the current screen.
     */
    private boolean started = false;

    /**
     * Static, so quitApp does its work at most once.
     */
    private static boolean quitting = false;

    public MQQMusic() {
        instance = this;
    }

    protected void startApp() {
        if (!started) {
            started = true;
            AppController.getInstance().start(Display.getDisplay(this));
        } else {
            AppController.getInstance().showCurrent();
        }
    }

    protected void pauseApp() {
    }

    /**
     * Saves nothing; state is written only through quitApp.
     */
    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Puts the canvas back on the display after a form or text box.
     */
    public static void back2Canvas() {
        MainCanvas.getInstance().refreshDisplay();
    }

    public static void showScreen(Displayable screen) {
        Display.getDisplay(instance).setCurrent(screen);
    }

    /**
     * Saves what nothing else saves on the way out (statistics END line, download queue, network
     * flag, settings), then ends the MIDlet. A second call does nothing.
     */
    public static synchronized void quitApp() {
        if (quitting) {
            return;
        }
        quitting = true;
        // Each save has its own try, so one failure still lets the other saves and the exit run.
        try {
            StatsCollector.getInstance().saveStats();
        } catch (Exception e) {
            Logger.error("MQQMusic:quitApp:stats:" + e.toString());
        }
        try {
            DownloadManager.getInstance().flushQueue();
        } catch (Exception e) {
            Logger.error("MQQMusic:quitApp:downloads:" + e.toString());
        }
        try {
            NetworkMode.saveAsync(true);
            Settings.getInstance().save();
        } catch (Exception e) {
            Logger.error("MQQMusic:quitApp:settings:" + e.toString());
        }
        if (instance != null) {
            // notifyDestroyed does not make the platform call destroyApp, so it is called here
            // first.
            instance.destroyApp(true);
            instance.notifyDestroyed();
        }
    }

    /**
     * Opens the client download page from the login reply; the MIDlet quits when the phone needs
     * that to run the request.
     */
    public static void doUpdate() {
        try {
            // platformRequest returns true when the MIDlet must exit before the phone can run the
            // request.
            if (instance.platformRequest(UserSession.getInstance().getLoginUrl())) {
                quitApp();
            }
        } catch (ConnectionNotFoundException e) {
            Logger.error("MQQMusic:doUpdate:" + e.toString());
        }
    }

    public static void openBrowser(String url) {
        try {
            // The return value is ignored here, so the browser is requested without quitting.
            instance.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            Logger.error("MQQMusic:openBrowser:" + e.toString());
        }
    }
}
