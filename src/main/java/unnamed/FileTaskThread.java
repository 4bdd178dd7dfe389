/*
 * Runs one KeyValueStore job on its own thread, chosen by the type byte: 1 saves one entry from
 * key and fileName, 2 saves the whole store, and 3 writes data to path. run reads the fields once,
 * so the ones its type uses must be set before start(). Any other type does nothing.
 */
package unnamed;

final class FileTaskThread extends Thread
{
    private byte type;
    String key;
    String fileName;
    private byte[] data;
    private String path;
    private final KeyValueStore store;
    
    FileTaskThread(final KeyValueStore store, final byte type) {
        this.store = store;
        this.type = type;
    }
    
    /**
     * Only type 3 reads this, together with the path from setPath.
     */
    final void setData(final byte[] data) {
        this.data = data;
    }
    
    final void setPath(final String path) {
        this.path = path;
    }
    
    public final void run() {
        switch (this.type) {
            case 1: {
                // key and fileName must be set before start(); if either is null, nothing is
                // saved.
                if (this.key != null && this.fileName != null) {
                    KeyValueStore.saveEntry(this.store, this.key, this.fileName);
                    break;
                }
                break;
            }
            case 2: {
                KeyValueStore.saveAll(this.store);
                break;
            }
            case 3: {
                KeyValueStore.writeFile(this.store, this.data, this.path);
                break;
            }
        }
    }
}
