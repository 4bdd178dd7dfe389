package unnamed;

/**
 * Runs one store operation off the caller's thread. Type 1 saves one entry, 2 saves everything,
 * and 3 writes a record. Any other type does nothing.
 */
final class FileTaskThread extends Thread
{
    private byte type;
    String fileName;
    String path;
    private byte[] data;
    private String text;
    private final KeyValueStore store;
    
    FileTaskThread(final KeyValueStore store, final byte type) {
        this.store = store;
        this.type = type;
    }
    
    final void setData(final byte[] data) {
        this.data = data;
    }
    
    final void setText(final String text) {
        this.text = text;
    }
    
    public final void run() {
        switch (this.type) {
            case 1: {
                // fileName and path must be set before start(); if either is null, nothing is
                // saved.
                if (this.fileName != null && this.path != null) {
                    KeyValueStore.saveEntry(this.store, this.fileName, this.path);
                    break;
                }
                break;
            }
            case 2: {
                KeyValueStore.saveAll(this.store);
                break;
            }
            case 3: {
                KeyValueStore.writeRecord(this.store, this.data, this.text);
                break;
            }
        }
    }
}
