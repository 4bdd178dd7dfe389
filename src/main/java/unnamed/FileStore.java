/*
 * Wraps a single JSR-75 FileConnection so that callers can open a path and then query, read, write
 * or change it through one object. open drops any earlier connection before making a new one, so
 * an instance refers to at most one file or directory at a time. Apart from listRoots, isOpen and
 * open itself, every method needs that connection and throws FileNotOpenedException when none is
 * held. The expected order is open, then any operations, then close. readAllBytes combines
 * openInputStream and fileSize to load a whole file in one call.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class FileStore
{
    /**
     * Null until open succeeds, and set back to null by close.
     */
    private FileConnection connection;

    /**
     * mode is passed straight to Connector.open, so it takes the Connector constants such as READ,
     * WRITE or READ_WRITE.
     */
    public final boolean open (String name, int mode) throws IOException
    {
        try
        {
            // An error while closing the previous connection is ignored so that it cannot stop the
            // new open. The old connection is still dropped only if its close succeeded.
            this.close();
        }
        catch (Exception ex)
        {
            // failures while closing the previous connection are ignored
        }

        try
        {
            if(!name.startsWith("file:///") && !name.startsWith("localhost:/"))
            {
                name = "file:///" + name;
            }

            // The cast assumes that the URL yields a FileConnection; any other connection type
            // fails here with a ClassCastException.
            connection = (FileConnection)Connector.open(name, mode);
        }
        catch (IOException e)
        {
            throw e;
        }
        catch(SecurityException sex)
        {
            // A SecurityException, raised when the platform refuses file access, reaches the
            // caller unchanged.
            throw sex;
        }

       // No path returns false: open either returns true or throws.
       return true;
    }

    public final void close() throws IOException
    {
        if (this.connection != null)
        {
            this.connection.close();

            // Clearing the field makes later calls throw FileNotOpenedException and makes isOpen
            // report false.
            this.connection = null;
        }
    }

    /**
     * Needs no open connection, because it asks the platform registry for the mounted roots.
     */
    public final Enumeration listRoots()
    {
        Enumeration ret = null;

        try
        {
            ret = FileSystemRegistry.listRoots();
        }
        catch (Exception e)
        {
            // Any failure yields null instead of an exception, so callers must check for null
            // before enumerating.
            ret = null;
        }

        return ret;
    }

    /**
     * The connection must point at a directory. filter is a FileConnection name pattern, and
     * inclHidden controls whether hidden entries are listed.
     */
    public final Enumeration list(String filter, boolean inclHidden) throws IOException, FileNotOpenedException
    {
        if (this.connection != null)
        {
            try
            {
                return this.connection.list(filter, inclHidden);
            }
            catch (IOException e)
            {
                throw e;
            }
        }
        else
        {
            throw new FileNotOpenedException();
        }
    }

    public final boolean isDirectory() throws FileNotOpenedException
    {
        if (this.connection != null)
        {
            return this.connection.isDirectory();
        }
        else
        {
            throw new FileNotOpenedException();
        }
    }

    public final InputStream openInputStream () throws IOException, FileNotOpenedException
    {
        if (this.connection != null)
        {
            try
            {
                return this.connection.openInputStream();
            }
            catch (IOException e)
            {
                throw e;
            }
        }
        else
        {
            throw new FileNotOpenedException();
        }
    }

    public final OutputStream openOutputStream () throws IOException, FileNotOpenedException
    {
        if (this.connection != null)
        {
            try
            {
                return this.connection.openOutputStream();
            }
            catch (IOException e)
            {
                throw e;
            }
        }
        else
        {
            throw new FileNotOpenedException();
        }
    }

    /**
     * Writing starts at byte offset instead of the start of the file, which lets a caller append
     * or resume a partial write.
     */
    public final OutputStream openOutputStreamAt(long offset) throws IOException, FileNotOpenedException
    {
        if (this.connection != null)
        {
            try
            {
                return this.connection.openOutputStream(offset);
            }
            catch (IOException e)
            {
                throw e;
            }
        }
        else
        {
            throw new FileNotOpenedException();
        }
    }

    public final DataOutputStream openDataOutputStream() throws IOException, FileNotOpenedException
    {
        if (this.connection != null)
        {
            try
            {
                return this.connection.openDataOutputStream();
            }
            catch (IOException e)
            {
                throw e;
            }
        }
        else
        {
            throw new FileNotOpenedException();
        }
    }

    public final DataInputStream openDataInputStream() throws IOException, FileNotOpenedException
    {
        if (this.connection != null)
        {
            try
            {
                return this.connection.openDataInputStream();
            }
            catch (IOException e)
            {
                throw e;
            }
        }
        else
        {
            throw new FileNotOpenedException();
        }
    }

    public final boolean create() throws IOException, FileNotOpenedException
    {
        if (this.connection != null)
        {
            try
            {
                this.connection.create();

                return true;
            }
            catch (IOException e)
            {
                throw e;
            }
        }
        else
        {
            throw new FileNotOpenedException();
        }
    }

    /**
     * Unlike the other methods, this one also throws FileNotOpenedException when the target does
     * not exist, and it wraps an IOException from the delete in that same exception.
     */
    public final boolean delete() throws FileNotOpenedException
    {
        if (this.connection != null && this.connection.exists())
        {
            try
            {
                this.connection.delete();

                return true;
            }
            catch (IOException e)
            {
                throw new FileNotOpenedException(e);
            }
        }
        else
        {
            throw new FileNotOpenedException();
        }
    }

    public final boolean exists() throws FileNotOpenedException
    {
        if (this.connection != null)
        {
            return this.connection.exists();
        }
        else
        {
            throw new FileNotOpenedException();
        }
    }

    /**
     * Returns false rather than throwing when no connection is held; otherwise it returns the
     * connection's own report.
     */
    public final boolean isOpen()
    {
        if (this.connection != null)
        {
            return this.connection.isOpen();
        }
        else
        {
            return false;
        }
    }

    public final long fileSize() throws IOException, FileNotOpenedException
    {
        if (this.connection != null)
        {
            try
            {
                return this.connection.fileSize();
            }
            catch (IOException e)
            {
                throw e;
            }
        }
        else
        {
            throw new FileNotOpenedException();
        }
    }

    /**
     * The target keeps its directory: FileConnection.rename takes only the new name, without a
     * path.
     */
    public final boolean rename(String fileName) throws IOException, FileNotOpenedException
    {
        if (this.connection != null)
        {
            try
            {
                this.connection.rename(fileName);

                return true;
            }
            catch(IOException e)
            {
                throw e;
            }
        }
        else
        {
            throw new FileNotOpenedException();
        }
    }

    public final boolean makeDirectory() throws IOException, FileNotOpenedException
    {
        if (this.connection != null)
        {
            try
            {
                this.connection.mkdir();

                return true;
            }
            catch (IOException e)
            {
                throw e;
            }
        }
        else
        {
            throw new FileNotOpenedException();
        }
    }

    /**
     * Reports the free bytes on the file system that holds the connected path.
     */
    public final long availableSize() throws FileNotOpenedException
    {
        if (this.connection != null)
        {
            return this.connection.availableSize();
        }
        else
        {
            throw new FileNotOpenedException();
        }
    }

    public final boolean canRead() throws FileNotOpenedException
    {
        if (this.connection != null)
        {
            return this.connection.canRead();
        }
        else
        {
            throw new FileNotOpenedException();
        }
    }

    public final boolean canWrite() throws FileNotOpenedException
    {
        if (this.connection != null)
        {
            return this.connection.canWrite();
        }
        else
        {
            throw new FileNotOpenedException();
        }
    }

    public final void setHidden(boolean hidden) throws IOException, FileNotOpenedException
    {
        if (this.connection != null)
        {
            try
            {
                this.connection.setHidden(hidden);
            }
            catch (IOException e)
            {
                throw e;
            }
        }
        else
        {
            throw new FileNotOpenedException();
        }
    }

    /**
     * Reads the whole connected file into one array. The connection stays open afterwards; only
     * the stream is closed.
     */
    public final byte[] readAllBytes() throws IOException, FileNotOpenedException
    {
        InputStream is = null;
        try
        {
            is = this.openInputStream();

            // The array is sized from the file size narrowed to int, so the whole file must fit in
            // memory; a file of 1000 bytes gives a 1000-byte array.
            byte[] data = new byte[(int)this.fileSize()];

            // readFully reads until the buffer is full, however few bytes each read returns.
            new DataInputStream(is).readFully(data);

            return data;
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (FileNotOpenedException e)
        {
            throw e;
        }
        finally
        {
            // The stream is closed even when the read throws, so a failed read does not leave the
            // input stream open.
            if (is != null)
            {
                is.close();
            }
        }
    }
}
