package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Persisted bundle of settings
public final class PlayerSettings implements ByteSource
{	
	/**
	 * Written to the stream after the other ints; restore reads it back, so a stored value
	 * replaces this default.
	 */
	public int version = 2;

	public String label = PlaylistManager.nativeListName;
	
	private int counter = 0;
	private boolean soundOn = true;
	private boolean vibrateOn = true;	
	private int volume = 50;	
	private boolean fullScreen = true;	
	private int speed = 1;
	private boolean showHints = true;
	private boolean autoSave = true;
	public int level = 3;
				
	PlayerSettings()
	{

	} // ..


	public final void setFullScreen(boolean on)
	{
		fullScreen = on;
	} // ..


	public final boolean getFullScreen()
	{
		return fullScreen;
	} // ..	
	

	public final void setCounter(int v)
	{
		counter = v;
	} // ..	


	public final int getCounter()
	{
		return counter;
	} // ..
	

	public final void setSoundOn(boolean on)
	{
		soundOn = on;
	} // ..


	public final boolean getSoundOn()
	{
		return soundOn;
	} // ..


	public final void setVibrateOn(boolean on)
	{
		vibrateOn = on;
	} // ..


	public final boolean getVibrateOn()
	{
		return vibrateOn;
	} // ..	


	public final int getSpeed()
	{
		return speed;
	} // ..

	
	public final void setSpeed(int v)
	{
		speed = v;
	} // ..	


	public final int getVolume()
	{
		return volume;
	} // ..

	
	public final void setVolume(int v)
	{
		volume = v;
	} // ..	

	
	public final void setShowHints(boolean on)
	{
		showHints = on;
	} // ..


	public final boolean getShowHints()
	{
		return showHints;
	} // ..


	public final boolean getAutoSave()
	{
		return autoSave;
	} // ..


	public final void setAutoSave(boolean v)
	{
		autoSave = v;
	} // ..


	/**
	 * Field order here must match restore exactly, since the format carries no tags; adding a
	 * field means appending it at the end of both methods.
	 */
	public final byte[] toBytes()
	{
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		
		try
		{
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);						
			dos.writeBoolean(soundOn);
			dos.writeBoolean(vibrateOn);
			dos.writeBoolean(fullScreen);
			dos.writeBoolean(showHints);
			dos.writeInt(volume);
						
			dos.writeInt(speed);
			dos.writeInt(counter);		
			dos.writeInt(version);
			
			// A null label is written as an empty string, so after restore the label is never
			// null.
			if(label == null)
				dos.writeUTF("");
			else
				dos.writeUTF(label);
			
			dos.writeBoolean(autoSave);
			
			dos.writeInt(level);
						
			return baos.toByteArray();
		}		
		catch(IOException e)
		{
			// Rethrows the IOException unchecked, so this method needs no throws clause.
			throw PlayerSettings.<RuntimeException>rethrow(e);
		}
		catch(Exception e)
		{
			e.printStackTrace();		
		}
		finally
		{
			try	
			{
				if(dos != null) dos.close();		
			}
			catch(Exception e) {}									

			try	
			{
				if(baos != null) baos.close();		
			}
			catch(Exception e) {}									
		} // ..
					
		// Reached only when a non-IO exception was caught and printed; callers then get null.
		return null;		
	} // ..


	/**
	 * Reads fields in the order toBytes wrote them; fewer bytes than expected ends in an
	 * IOException.
	 */
	public final void restore(byte[] arr)
		throws IOException
	{
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		
		try
		{
			bais = new ByteArrayInputStream(arr);
			dis = new DataInputStream(bais);						
			soundOn = dis.readBoolean();
			vibrateOn = dis.readBoolean();
			fullScreen = dis.readBoolean();
			showHints = dis.readBoolean();
			volume = dis.readInt();
						
			speed = dis.readInt();
			counter = dis.readInt();
			version = dis.readInt();
			label = dis.readUTF();
			autoSave = dis.readBoolean();
			level = dis.readInt();

		}
		catch(IOException e)
		{
			// On a read failure settings fall back to defaults that differ from the field
			// initialisers (fullScreen false, level 5); version and label keep whatever was read
			// before the failure.
			counter = 0;
			soundOn = true;
			vibrateOn = true;			
			volume = 50;
			fullScreen = false;			
			speed = 1;
			showHints = true;
			autoSave = true;
			level = 5;
			
			throw e;
		}
		catch(Exception e)
		{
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
		throw (T) t;
	} // ..


} // ..
