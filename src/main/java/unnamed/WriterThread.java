/*
 * Saves the owner song list on a worker thread. A full record store or an I/O error is only
 * printed, so the starting thread is not told that the save failed.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordStoreFullException;

final class WriterThread extends Thread
{
    private final SongList owner;

    WriterThread(SongList owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        try
        {
            SongList.persist(this.owner);
        }
        catch (RecordStoreFullException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
