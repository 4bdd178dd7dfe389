package javax.microedition.media;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.control.VolumeControl;

/**
 * Stand-in audio Player for desktop runs and tests (no sound). It reads the file's length through
 * the FileConnection on realize and prefetch, and the WAV header when there is one (other files
 * count as 128 kbit/s). The duration comes from the header's data size; media time runs with the
 * clock while started and stops at the end of the bytes the file holds now, where endOfMedia is
 * sent. Events (started, stopped, endOfMedia, closed) go to the listeners on the player's own
 * thread. A file growing after prefetch is seen again after deallocate and prefetch.
 */
final class SilentPlayer implements Player, VolumeControl {
    private static final long BYTES_PER_SECOND_OTHER = 16000L;

    private final String locator;
    private final Vector listeners = new Vector();
    private final Vector events = new Vector();
    private int state = UNREALIZED;
    private long durationUs = TIME_UNKNOWN;
    private long availableUs = 0L;
    private long mediaTimeUs = 0L;
    private long startedAtMs;
    private boolean wav;
    private int level = 100;
    private boolean muted;
    private Thread clock;

    SilentPlayer(String locator) {
        this.locator = locator;
    }

    public synchronized void realize() throws MediaException {
        checkNotClosed();
        if (state == UNREALIZED) {
            readFile();
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        checkNotClosed();
        if (state == UNREALIZED || state == REALIZED) {
            readFile();
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        checkNotClosed();
        if (state == STARTED) {
            return;
        }
        prefetch();
        if (mediaTimeUs > availableUs) {
            mediaTimeUs = availableUs;
        }
        startedAtMs = System.currentTimeMillis();
        state = STARTED;
        post(PlayerListener.STARTED, new Long(mediaTimeUs));
    }

    public synchronized void stop() throws MediaException {
        checkNotClosed();
        if (state == STARTED) {
            mediaTimeUs = currentTime();
            state = PREFETCHED;
            post(PlayerListener.STOPPED, new Long(mediaTimeUs));
        }
    }

    public synchronized void deallocate() {
        if (state == CLOSED) {
            return;
        }
        if (state == STARTED) {
            mediaTimeUs = currentTime();
            post(PlayerListener.STOPPED, new Long(mediaTimeUs));
        }
        if (state != UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state == CLOSED) {
            return;
        }
        state = CLOSED;
        post(PlayerListener.CLOSED, null);
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        checkNotClosed();
        if (state == UNREALIZED) {
            throw new IllegalStateException("unrealized");
        }
        if (now < 0) {
            now = 0;
        }
        if (now > availableUs) {
            now = availableUs;
        }
        mediaTimeUs = now;
        startedAtMs = System.currentTimeMillis();
        notifyAll();
        return now;
    }

    /**
     * After close this gives TIME_UNKNOWN, where JSR-135 throws IllegalStateException.
     */
    public synchronized long getMediaTime() {
        if (state == CLOSED) {
            return TIME_UNKNOWN;
        }
        return state == STARTED ? currentTime() : mediaTimeUs;
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * After close this gives TIME_UNKNOWN, where JSR-135 throws IllegalStateException.
     */
    public synchronized long getDuration() {
        return state == CLOSED ? TIME_UNKNOWN : durationUs;
    }

    /**
     * Before realize this answers audio/mpeg, where JSR-135 throws IllegalStateException when
     * unrealized or closed.
     */
    public String getContentType() {
        return wav ? "audio/x-wav" : "audio/mpeg";
    }

    /**
     * The count is ignored and each start plays once. JSR-135 loops the set number of times and
     * rejects zero.
     */
    public void setLoopCount(int count) {
    }

    public synchronized void addPlayerListener(PlayerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public synchronized void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String type) {
        if ("VolumeControl".equals(type) || "javax.microedition.media.control.VolumeControl".equals(type)) {
            return this;
        }
        return null;
    }

    /**
     * No VOLUME_CHANGED event is posted for muting.
     */
    public synchronized void setMute(boolean mute) {
        muted = mute;
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    /**
     * Posts no VOLUME_CHANGED event, unlike JSR-135, whose VolumeControl reports level changes to
     * the listeners.
     */
    public synchronized int setLevel(int newLevel) {
        level = newLevel < 0 ? 0 : (newLevel > 100 ? 100 : newLevel);
        return level;
    }

    public synchronized int getLevel() {
        return level;
    }

    private void checkNotClosed() {
        if (state == CLOSED) {
            throw new IllegalStateException("closed");
        }
    }

    private long currentTime() {
        long t = mediaTimeUs + (System.currentTimeMillis() - startedAtMs) * 1000L;
        return t > availableUs ? availableUs : t;
    }

    private void post(String event, Object data) {
        events.addElement(new Object[] {event, data});
        notifyAll();
        if (clock == null) {
            clock = new Thread("SilentPlayer") {
                public void run() {
                    runClock();
                }
            };
            clock.setDaemon(true);
            clock.start();
        }
    }

    /** Delivers queued events and sends endOfMedia when the clock reaches the end of the data. */
    private void runClock() {
        while (true) {
            Object[] event = null;
            Vector targets = null;
            synchronized (this) {
                if (events.isEmpty()) {
                    if (state == CLOSED) {
                        clock = null;
                        return;
                    }
                    if (state == STARTED) {
                        long left = (availableUs - currentTime()) / 1000L;
                        if (left <= 0) {
                            mediaTimeUs = availableUs;
                            state = PREFETCHED;
                            events.addElement(new Object[] {PlayerListener.END_OF_MEDIA, new Long(mediaTimeUs)});
                        } else {
                            waitQuietly(left);
                        }
                    } else {
                        waitQuietly(0);
                    }
                }
                if (!events.isEmpty()) {
                    event = (Object[]) events.elementAt(0);
                    events.removeElementAt(0);
                    targets = new Vector();
                    for (int i = 0; i < listeners.size(); i++) {
                        targets.addElement(listeners.elementAt(i));
                    }
                }
            }
            if (event != null) {
                for (int i = 0; i < targets.size(); i++) {
                    try {
                        ((PlayerListener) targets.elementAt(i)).playerUpdate(this, (String) event[0], event[1]);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void waitQuietly(long ms) {
        try {
            wait(ms);
        } catch (InterruptedException e) {
        }
    }

    /** Reads the length and, for a WAV file, the byte rate and data size from the header. */
    private void readFile() throws MediaException {
        FileConnection fc = null;
        DataInputStream in = null;
        try {
            fc = (FileConnection) Connector.open(locator, Connector.READ);
            if (!fc.exists() || fc.isDirectory()) {
                throw new MediaException("no such file: " + locator);
            }
            long size = fc.fileSize();
            long byteRate = BYTES_PER_SECOND_OTHER;
            long dataStart = 0;
            long dataSize = size;
            wav = false;
            in = fc.openDataInputStream();
            if (size >= 12) {
                byte[] head = new byte[12];
                in.readFully(head);
                if (new String(head, 0, 4, "ISO-8859-1").equals("RIFF")
                        && new String(head, 8, 4, "ISO-8859-1").equals("WAVE")) {
                    long pos = 12;
                    byte[] id = new byte[4];
                    while (pos + 8 <= size) {
                        in.readFully(id);
                        long len = littleEndian(in);
                        pos += 8;
                        String name = new String(id, "ISO-8859-1");
                        if (name.equals("fmt ") && len >= 12) {
                            in.skipBytes(8);
                            byteRate = littleEndian(in);
                            in.skipBytes((int) (len - 12));
                        } else if (name.equals("data")) {
                            wav = true;
                            dataStart = pos;
                            dataSize = len;
                            break;
                        } else {
                            in.skipBytes((int) len);
                        }
                        pos += len;
                    }
                }
            }
            if (byteRate <= 0) {
                byteRate = BYTES_PER_SECOND_OTHER;
            }
            long held = size - dataStart;
            if (held > dataSize) {
                held = dataSize;
            }
            if (held < 0) {
                held = 0;
            }
            durationUs = dataSize * 1000000L / byteRate;
            availableUs = held * 1000000L / byteRate;
        } catch (IOException e) {
            throw new MediaException(e.toString());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (fc != null) {
                    fc.close();
                }
            } catch (IOException e) {
            }
        }
    }

    private static long littleEndian(DataInputStream in) throws IOException {
        long b0 = in.readUnsignedByte();
        long b1 = in.readUnsignedByte();
        long b2 = in.readUnsignedByte();
        long b3 = in.readUnsignedByte();
        return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
    }
}
