/*
 * Holds player preferences and converts them to and from a byte array with DataOutputStream and
 * DataInputStream. toBytes and restore must keep the same field order: four booleans, volume,
 * playMode, playIndex, listSource, listName as UTF, onlineAlbumArt, downloadRetries. Any change to
 * that order or to a field's type breaks the reading of previously written bytes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Persisted bundle of settings
public final class PlayerSettings implements ByteSource
{	
	public int listSource = 2;

	public String listName = PlaylistManager.nativeListName;
	
	private int playIndex = 0;
	private boolean showKeepNotice = true;
	private boolean showNetworkTip = true;	
	private int volume = 50;	
	private boolean keepStreamed = true;	
	private int playMode = 1;
	private boolean onlineLyrics = true;
	private boolean onlineAlbumArt = true;
	public int downloadRetries = 3;
				
	/**
	 * Package-private, so instances can only be created from within the unnamed package.
	 */
	PlayerSettings()
	{

	} // ..


	public final void setKeepStreamed(boolean on)
	{
		keepStreamed = on;
	} // ..


	public final boolean getKeepStreamed()
	{
		return keepStreamed;
	} // ..	
	

	public final void setPlayIndex(int v)
	{
		playIndex = v;
	} // ..	


	public final int getPlayIndex()
	{
		return playIndex;
	} // ..
	

	public final void setShowKeepNotice(boolean on)
	{
		showKeepNotice = on;
	} // ..


	public final boolean getShowKeepNotice()
	{
		return showKeepNotice;
	} // ..


	public final void setShowNetworkTip(boolean on)
	{
		showNetworkTip = on;
	} // ..


	public final boolean getShowNetworkTip()
	{
		return showNetworkTip;
	} // ..	


	public final int getPlayMode()
	{
		return playMode;
	} // ..

	
	public final void setPlayMode(int v)
	{
		playMode = v;
	} // ..	


	public final int getVolume()
	{
		return volume;
	} // ..

	
	public final void setVolume(int v)
	{
		volume = v;
	} // ..	

	
	public final void setOnlineLyrics(boolean on)
	{
		onlineLyrics = on;
	} // ..


	public final boolean getOnlineLyrics()
	{
		return onlineLyrics;
	} // ..


	public final boolean getOnlineAlbumArt()
	{
		return onlineAlbumArt;
	} // ..


	public final void setOnlineAlbumArt(boolean v)
	{
		onlineAlbumArt = v;
	} // ..


	public final byte[] toBytes()
	{
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		
		try
		{
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);						
			dos.writeBoolean(showKeepNotice);
			dos.writeBoolean(showNetworkTip);
			dos.writeBoolean(keepStreamed);
			dos.writeBoolean(onlineLyrics);
			dos.writeInt(volume);
						
			dos.writeInt(playMode);
			dos.writeInt(playIndex);		
			dos.writeInt(listSource);
			
			// A null listName is written as an empty string, so after restore the listName is never
			// null.
			if(listName == null)
				dos.writeUTF("");
			else
				dos.writeUTF(listName);
			
			dos.writeBoolean(onlineAlbumArt);
			
			dos.writeInt(downloadRetries);
						
			return baos.toByteArray();
		}		
		catch(IOException e)
		{
			// An IOException is rethrown unchecked through rethrow, so callers still see it
			// although toBytes declares no checked exception.
			throw PlayerSettings.<RuntimeException>rethrow(e);
		}
		catch(Exception e)
		{
			// Any other exception is only printed, and the method then falls through to return
			// null.
			e.printStackTrace();		
		}
		finally
		{
			try	
			{
				// Close failures are swallowed, so they cannot replace the returned array or an
				// exception already in flight.
				if(dos != null) dos.close();		
			}
			catch(Exception e) {}									

			try	
			{
				if(baos != null) baos.close();		
			}
			catch(Exception e) {}									
		} // ..
					
		return null;		
	} // ..


	public final void restore(byte[] arr)
		throws IOException
	{
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		
		try
		{
			bais = new ByteArrayInputStream(arr);
			dis = new DataInputStream(bais);						
			// Reads must follow the write order of toBytes; a shorter array, for example one
			// lacking the trailing downloadRetries int, ends in EOFException, which is an
			// IOException.
			showKeepNotice = dis.readBoolean();
			showNetworkTip = dis.readBoolean();
			keepStreamed = dis.readBoolean();
			onlineLyrics = dis.readBoolean();
			volume = dis.readInt();
						
			playMode = dis.readInt();
			playIndex = dis.readInt();
			listSource = dis.readInt();
			listName = dis.readUTF();
			onlineAlbumArt = dis.readBoolean();
			downloadRetries = dis.readInt();

		}
		catch(IOException e)
		{
			// On a read failure settings fall back to defaults that differ from the field
			// initialisers (keepStreamed false, downloadRetries 5); listSource and listName keep
			// whatever was read before the failure.
			playIndex = 0;
			showKeepNotice = true;
			showNetworkTip = true;			
			volume = 50;
			keepStreamed = false;			
			playMode = 1;
			onlineLyrics = true;
			onlineAlbumArt = true;
			downloadRetries = 5;
			
			// After the reset, the original exception still reaches the caller.
			throw e;
		}
		catch(Exception e)
		{
			// Other exceptions, such as the NullPointerException from a null arr, are printed and
			// swallowed, leaving fields as far as they were read.
			e.printStackTrace();		
		}
		finally
		{
			try	
			{
				if(dis != null) dis.close();		
			}
			catch(Exception e) {}									

			try	
			{
				if(bais != null) bais.close();		
			}
			catch(Exception e) {}									
		} // ..		
	} // ..


	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable t)
		throws T
	{
		// The unchecked cast lets a checked Throwable escape; T is inferred as RuntimeException at
		// the call site, so no throws clause is needed there.
		throw (T) t;
	} // ..


} // ..
