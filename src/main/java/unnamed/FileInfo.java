package unnamed;

/**
 * One timed lyric line: its start time in milliseconds and its text.
 */
public final class FileInfo {

    public long time = 0L;
    public String text = null;

    public FileInfo() {
    }
}
