package unnamed;

/**
 * Size and URL of a remote file.
 */
public final class FileInfo {

    public long size = 0L;
    public String url = null;

    public FileInfo() {
    }
}
