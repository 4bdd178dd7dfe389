package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Settings kept in RMS, the sleep timer, the m023 SMS form and the feedback upload. */
public class AppJobsTest {

    @BeforeClass
    public static void env() throws Exception {
        // Sets up the emulated device once for the whole class.
        MediaTestEnv.init();
    }

    /** Presses the form's command held in the named field. */
    private static void press(Form form, String field) throws Exception {
        // The command is looked up by field name, so renaming okCommand in a form breaks these
        // tests.
        Field f = form.getClass().getDeclaredField(field);
        f.setAccessible(true);
        ((javax.microedition.lcdui.CommandListener) form).commandAction((Command) f.get(form), form);
    }

    @Test
    public void settingsSavedAndReadBack() {
        Settings s = Settings.getInstance();
        s.trafficLimitMb = 80;
        s.backlightOn = false;
        s.trackInfo = true;
        s.downloadQuality = 1;
        s.hintCount = 7;
        int[] keys = s.createDefaultKeyMap();
        // Only slot 0 is changed. Slot 1 must come back as the default 0.
        keys[0] = 9;
        s.setKeyMap(keys);
        s.save();

        // Every value is overwritten before load, so the asserts prove the values were read from
        // storage.
        s.trafficLimitMb = 50;
        s.backlightOn = true;
        s.trackInfo = false;
        s.downloadQuality = 0;
        s.hintCount = 0;
        s.setKeyMap(s.createDefaultKeyMap());
        s.load();
        assertEquals(80, s.trafficLimitMb);
        assertFalse(s.backlightOn);
        assertTrue(s.trackInfo);
        assertEquals(1, s.downloadQuality);
        assertEquals(7, s.hintCount);
        assertEquals(9, s.getShortcutKeys()[0]);
        assertEquals(0, s.getShortcutKeys()[1]);
    }

    /** The paging hint counter is saved, not reloaded, after each hint key (BackgroundTask). */
    @Test
    public void pagingHintCountIsSaved() {
        Settings s = Settings.getInstance();
        // Saves first so a record exists with the old count. Reading back 5 then shows
        // BackgroundTask saved the new one.
        s.save();
        s.hintCount = 5;
        new BackgroundTask(null).run();
        s.hintCount = 0;
        s.load();
        assertEquals(5, s.hintCount);
    }

    /** 3160 sets the deadline; when it passes, quitApp saves the settings. */
    @Test
    public void sleepTimerQuitsAtTheDeadline() throws Exception {
        // another test class may have quit already; quitApp acts once per run
        Field quitting = com.tencent.mqqmusic.MQQMusic.class.getDeclaredField("quitting");
        quitting.setAccessible(true);
        quitting.setBoolean(null, false);
        // With the record deleted, its reappearance is the sign that quitApp ran and saved.
        RmsPersist.delete("setting");
        Settings.getInstance().trafficLimitMb = 77;
        // The deadline is one second ahead, with up to 8 s allowed for the quit.
        PlayerMenu.getInstance().setQuitTime(System.currentTimeMillis() + 1000);
        // Still absent right after setting the timer, so the save waits for the deadline.
        assertFalse(RmsPersist.exists("setting"));
        try {
            assertTrue(MediaTestEnv.waitFor(8000, () -> RmsPersist.exists("setting")));
        } finally {
            // Cancelled in finally so a failing assert leaves no timer to quit during later tests.
            PlayerMenu.getInstance().cancelQuitTime();
        }
        // Changed to 1 before load, so reading 77 proves it came from the record.
        Settings.getInstance().trafficLimitMb = 1;
        Settings.getInstance().load();
        assertEquals(77, Settings.getInstance().trafficLimitMb);
    }

    @Test
    public void tellAFriendSendsTheLinkBySms() throws Exception {
        String link = "http://svc.example:14001/s?aid=mu_advs_play&f=usr";
        RenameForm form = new RenameForm(link);
        ((TextField) form.get(0)).setString("13800138000");
        // Counted first so messages sent by earlier tests do not satisfy the wait.
        int before = org.microemu.cldc.sms.Connection.sent.size();
        press(form, "okCommand");
        assertTrue(MediaTestEnv.waitFor(5000, () -> org.microemu.cldc.sms.Connection.sent.size() > before));
        String[] sms = (String[]) org.microemu.cldc.sms.Connection.sent.lastElement();
        assertEquals("13800138000", sms[0]);
        assertEquals(link, sms[1]);
    }

    @Test
    public void feedbackIsPostedToTheServer() throws Exception {
        // nanoTime makes the text unique, so lines left in feedback.txt by earlier runs cannot
        // match.
        String text = "Lyrics come late " + System.nanoTime();
        FeedbackForm form = new FeedbackForm();
        ((TextField) form.get(0)).setString(text);
        press(form, "okCommand");
        final File kept = new File(System.getProperty("stub.data", "target/stubserver"), "feedback.txt");
        assertTrue(MediaTestEnv.waitFor(15000, () -> kept.exists()
            && new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8).contains("feedinfo=" + text)));
    }

    /** FeedbackForm:60 - '&', '=', '+' and '%' typed in the feedback split the form body or changed the text. */
    @Test
    public void feedbackWithSeparatorsStaysOneValue() throws Exception {
        final String mark = "m" + System.nanoTime();
        // Each of '&', '=', '+' and '%' must survive as part of the one feedinfo value.
        String text = "Lyrics & uid=7 + 50% late " + mark;
        FeedbackForm form = new FeedbackForm();
        ((TextField) form.get(0)).setString(text);
        press(form, "okCommand");
        final File kept = new File(System.getProperty("stub.data", "target/stubserver"), "feedback.txt");
        final String[] body = new String[1];
        assertTrue(MediaTestEnv.waitFor(15000, () -> {
            if (kept.exists()) {
                List<String> lines = Files.readAllLines(kept.toPath(), StandardCharsets.UTF_8);
                // Keeps the last line with this run's mark.
                for (String line : lines) {
                    if (line.contains(mark)) {
                        body[0] = line;
                    }
                }
            }
            return body[0] != null;
        }));
        Map<String, String> fields = new HashMap<String, String>();
        // Split and decoded as a form body is. An unescaped '&' or '=' in the text would show up
        // here as extra fields.
        for (String pair : body[0].split("&")) {
            int eq = pair.indexOf('=');
            fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        assertEquals(text, fields.get("feedinfo"));
        // uid must still be the session's own, not the "uid=7" typed in the text.
        assertEquals(UserSession.getInstance().userId, fields.get("uid"));
    }

    /** Logger:149 without file logging each flush stored every earlier error again, in a growing record. */
    @Test
    public void errorsAreStoredOnceWithoutFileLogging() throws Exception {
        Logger log = Logger.getInstance();
        Field useFile = Logger.class.getDeclaredField("useFile");
        useFile.setAccessible(true);
        // File logging is off, so errors go to the RMS store.
        useFile.setBoolean(log, false);
        char[] c = new char[1100];
        Arrays.fill(c, 'x');
        String text = new String(c);
        RecordStore store = RecordStore.openRecordStore("qqmusic.log", true);
        // Counted first so records from earlier tests do not matter.
        int records = store.getNumRecords();
        store.closeRecordStore();
        Logger.error(text);
        Logger.error(text);
        store = RecordStore.openRecordStore("qqmusic.log", false);
        // Two errors add exactly two records.
        assertEquals(records + 2, store.getNumRecords());
        // The newest record holds only the second error and its newline, nothing stored before it.
        assertEquals(text + "\n", new String(store.getRecord(store.getNextRecordID() - 1)));
        store.closeRecordStore();
    }
}
