/*
 * Writes timestamped, level-tagged diagnostic lines to standard output through a lazily created
 * singleton, and keeps recent message texts in a shared Vector. ERROR text is also collected in
 * errorBuffer; once it reaches 1024 characters, flush appends it to a log file under the music
 * directory when file access is supported, or adds it as a record to a record store named after
 * that file. A failure to open or write the file clears useFile, so later flushes go to the record
 * store.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordStoreException;

/**
 * 负责程序诊断日志打印.
 *
 */
public final class Logger {

    /**
     * Set by getInstance, which log also calls on first use, so debug and error work before anyone
     * asks for the instance.
     */
    private static Logger instance = null;
    /**
     * True while file output is supported and has not failed; flush or openWriter clear it on
     * error, after which errors go to the record store.
     */
    private boolean useFile;
    /**
     * Built from the root path, the music directory and the file name; openWriter builds its own
     * path from the first file system root only when this is null.
     */
    private String logPath = null;
    /**
     * Opened on demand by flush, then closed and dropped after each write, so every flush reopens
     * the file and appends at its end.
     */
    private Writer writer;
    /**
     * Holds raw message texts without their prefix. Once it holds more than 100, it is emptied
     * entirely before the next one is added, so it keeps between 1 and 101 entries.
     */
    private static Vector recentMessages = new Vector();
    /**
     * Buffers only ERROR text; flush sets it to null once it is written to the file or the record
     * store, so logInternal recreates it.
     */
    private StringBuffer errorBuffer = new StringBuffer();

    private Logger() {
        useFile = FileConnectionSupport.isSupported();
        logPath = FilePathManager.getRootPath()
                + Settings.getInstance().getQqMusicDir()
                + "qqmusic.log";
    }

    public synchronized static Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }


    public static void debug(final String message) {
        log(1, message);
    }

    public static void error(final String message) {
        log(4, message);
    }

    private static void log(final int level, final String content) {
        if (instance == null) {
            instance = getInstance();
        }
        Logger.instance.logInternal(level, content);
    }

    private final void logInternal(final int level, final String content) {
        if (recentMessages.size() > 100) {
            recentMessages.removeAllElements();
        }
        recentMessages.addElement(content);
        StringBuffer message = new StringBuffer();
        message.append("[");
        // Uses the default time zone. Calendar.MONTH is zero-based, hence the +1, and fields are
        // not zero-padded: nine seconds past five past two prints as 2:5:9.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        StringBuffer time = new StringBuffer();
        time.append(calendar.get(Calendar.YEAR)).append("y");
        time.append(calendar.get(Calendar.MONTH) + 1).append("m");
        time.append(calendar.get(Calendar.DATE)).append("d");
        time.append(calendar.get(Calendar.HOUR_OF_DAY)).append(":");
        time.append(calendar.get(Calendar.MINUTE)).append(":");
        time.append(calendar.get(Calendar.SECOND));
        message.append(time.toString());
        message.append(":");
        // Levels 1 to 4 map to DEBUG, INFO, WARNING and ERROR; any other level leaves the label
        // empty between the colon and the bracket.
        switch (level) {
            case 1:
                message.append("DEBUG");
                break;
            case 2:
                message.append("INFO");
                break;
            case 3:
                message.append("WARNING");
                break;
            case 4:
                message.append("ERROR");
                break;
        }
        message.append("]");
        message.append(content);
        System.out.println(message.toString());
        // Only ERROR messages are kept for persisting, without the timestamp prefix and one per
        // line.
        if (level == 4) {
            if (errorBuffer == null) {
                errorBuffer = new StringBuffer();
            }
            errorBuffer.append(content).append("\n");
            // Smaller amounts stay buffered until flush is called directly.
            if (errorBuffer.length() >= 1024) {
                flush();
            }
        }
    }

    /**
     * 将内容写入日志文件中
     */
    public synchronized final void flush() {
        try {
            // If a write already set errorBuffer to null this throws, and the outer catch swallows it.
            if (errorBuffer.length() == 0) {
                return;
            } else {
                if (useFile) {
                    try {
                        if (writer == null) {
                            writer = openWriter();
                        }
                        writer.write(errorBuffer.toString());
                        // Closing after each write pushes the text into the file, and nulling the
                        // writer makes the next flush open a new one.
                        writer.close();
                        //update the records by writting current record.
                        errorBuffer = null;
                        writer = null;
                        return;
                    } catch (final Throwable t) {
                        // errorBuffer is kept here, so the next flush stores the same text through
                        // the record store.
                        t.printStackTrace();
                        useFile = false;
                        return;
                    }
                }
                //save the error records to RMS when the file is not used.
                final RmsPersist recordStoreManager = new RmsPersist();
                try {
                    // Opened with create set; each flush adds one new record holding the buffered
                    // text as default-charset bytes, and errorBuffer is kept if adding throws.
                    recordStoreManager.open("qqmusic.log", true);
                    recordStoreManager.addRecord(errorBuffer.toString().getBytes());
                    errorBuffer = null;
                } catch (final RecordStoreException e) {
                    e.printStackTrace();
                } finally {
                    // The store is closed whether or not the record was added.
                    recordStoreManager.close();
                }
            }
        } catch (final Exception e) {
        }
    }

    /**
     * 取得日志文件的路径
     * @return 日志文件的路径
     */
    public final String getLogPath() {
        return logPath;
    }

    /**
     * Appends to an existing file by opening its output stream at the current file size, or
     * creates the file. On any error it clears useFile and returns a writer over an in-memory
     * stream, so that flush's write completes without reaching a file.
     */
    private Writer openWriter() {
        Writer logWriter = null;
        try {
            final FileStore fs = FileConnectionSupport.createSession();
            // Only when logPath is null is the first root listed by the file system used.
            if (logPath == null) {
                logPath = "file:///" + fs.listRoots().nextElement()
                        + "qqmusic.log";
            }
            fs.open(logPath, Connector.READ_WRITE);
            if (!fs.exists()) {
                fs.create();
                OutputStream outputStream = fs.openOutputStream();
                logWriter = new OutputStreamWriter(outputStream);
            } else {
                long length = fs.fileSize();
                OutputStream outputStream = fs.openOutputStreamAt(length);
                logWriter = new OutputStreamWriter(outputStream);
            }
        } catch (final Exception e) {
            useFile = false;
            logWriter = new OutputStreamWriter(new ByteArrayOutputStream());
        }
        return logWriter;
    }
}
