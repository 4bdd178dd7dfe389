/*
 * An abstract player thread that streams media into a file and reports progress, retries and
 * playback changes as numbered events. HTTP callbacks count failures and timeouts. Below the retry
 * limit they resume from the bytes already written through onProgress; above it they release.
 * pausePlayback saves the current state so that resumePlayback can tell whether to restart the
 * player.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

abstract class StreamingPlayer extends MediaPlayerThread implements NodeChangeListener
{
	FileStore fileConnection;
	OutputStream outputStream;
	String fileName;
	String sourceUrl;
	protected int renameAttempts = 0;
	long bytesRead = 0;
	long lastPosition;
	long contentLength;
	boolean resumable;
	boolean reachedEnd;
	int retryCount = 0;
	long mediaTime;
	private int savedState;
	private int lastPercent;
	
	/**
	 * Opens the path and recreates the file empty, deleting an existing file first. On any
	 * exception the session is returned as it stands, so callers always get a FileStore even when
	 * open or create failed.
	 */
	static FileStore openConnection(String path, boolean write) 
	{
		FileStore file = FileConnectionSupport.createSession();
		try
		{
			file.open(path, 3);
			if (file.exists() == true) {
				file.delete();
				file.create();
				return file;
			}
			else
			{
				file.create();
				return file;
			}
		}
		catch (Exception e){
			return file;
		}
	}
	
	static void closeQuietly(FileStore file) 
	{
		try
		{
			if (file != null)
				if (file.isOpen()) file.close();
		}
		catch (Exception e){}
	}
	
	static void deleteIfOpen(FileStore file)
	{
		try
		{
			if ((file != null) && (file.isOpen()) && (file.exists()))
				file.delete();
		}
		catch (Exception e){}
	}
	
	/**
	 * Tries baseName + extension first, then baseName(n) + extension. Each IOException adds one to
	 * renameAttempts and recurses; after five failures the name stays empty. For example,
	 * "song.mp3" failing once gives "song(1).mp3". renameAttempts is not reset here.
	 */
	public final String findFreeName(FileStore conn, String baseName, String extension)
	{
		String name = "";
		if (conn != null)
		{
			if (conn.isOpen()) 
			{
				try
				{
					if (renameAttempts == 0) 
					{
						name = baseName + extension;
						conn.rename(name);
					}
					else
					{
						name = baseName + "(" + renameAttempts + ")" + extension;
						conn.rename(name);
					}
				}
				catch (IOException e)
				{
					renameAttempts += 1;
					if (renameAttempts < 5)
						name = findFreeName(conn, baseName, extension);
				}
				catch (FileNotOpenedException e){ Logger.debug("rename:" + e.toString()); }
			}
		}
		return name;
	}
	
	protected final void reportProgress(long read, long total)
	{
		// Nothing is reported while the state saved at the last pause is 102.
		if (savedState == 102) return;
		StringBuffer text = new StringBuffer("(");
		int actualProgress = 0;
		long progress = read;
	
		if (progress < 0) progress = 0;
		int newPercent;
		// Progress is counted in tenths of a percent. For example, 512 of 1024 bytes gives 500,
		// shown as "(50%)". A total of zero reports 0.
		if (total != 0){
			newPercent = (int)(progress * 1000 / total);
		}
		else
			newPercent = 0;
		if (newPercent > 1000) newPercent = 1000; 
		// A second 1000 in a row sends event 12 instead of another progress text.
		if ((lastPercent == 1000) && (lastPercent == newPercent)) 
		{
			notifyEventSink(12, null);
			return;
		}
		lastPercent = newPercent;
		actualProgress = newPercent;
		text.append(actualProgress / 10 + "%");
		text.append(")");
		notifyEventSink(5, text.toString());
	}
	
	public final void onCompleted(HttpRequest request, HttpRequest response) {
		if ((getBufferedBytes() > 0) && (getBufferedBytes() >= getTotalBytes())) {
			reachedEnd = true;
		}
	}
	
	public final void onTimeout(HttpRequest request, HttpRequest response)
	{
		++retryCount;
		// Failures beyond the limit from getRetryLimit release the task; earlier ones resume from
		// the bytes already written.
		if (retryCount > MusicPlayer.getInstance().getRetryLimit())
		{
			release();
			retryCount = 0;
			notifyEventSink(11, ""); 
		} else {
			playState = 105;
			long resumePos = 0;
			// The resume point is the written file's size, or lastPosition if the size cannot be
			// read.
			try { resumePos = fileConnection.fileSize(); } 
			catch (Exception e) { resumePos = lastPosition; }
			onProgress(resumePos);
			notifyEventSink(6, "(" + retryCount + ")...");
		}
	}
	
	public final void onFailed(HttpRequest request, HttpRequest response)
	{
		// Follows the same retry path as onTimeout, but running out of retries sends event 7
		// instead of 11.
		++retryCount;
		if (retryCount > MusicPlayer.getInstance().getRetryLimit()) 
		{
			release();
			retryCount = 0;
			notifyEventSink(7, "");
		} 
		else
		{
			playState = 105;
			long resumePos = 0;
			try { resumePos = fileConnection.fileSize(); } 
			catch (Exception e) { resumePos = lastPosition; }
			onProgress(resumePos);
			notifyEventSink(6, "(" + retryCount + ")...");
		}
	}
	
	public final boolean onStage(HttpRequest request, HttpRequest response, int stage)
	{
		switch (stage)
		{
			case 3: 
				// Stage 3 in state 104 or 105 moves to 101 and clears the retry count, so a later
				// failure gets the full number of retries again.
				if ((playState == 104) || (playState == 105))
				{
					playState = 101;	
					notifyEventSink(5, null);
					retryCount = 0;
				}
				break;
		}
		return true;
	}
	
	final void pausePlayback()
	{
		// The state before pausing is saved so resumePlayback can tell whether playback was active.
		savedState = playState;
		playState = 103;
		notifyEventSink(1, null);
		try { 
			player.stop(); 
		} catch (Exception ex) {}
	}
	
	final void resumePlayback()
	{
		// Unless the state before the pause was 102, resuming only sets 101 and leaves the player
		// alone.
		if (savedState != 102)
		{
			playState = 101;
			notifyEventSink(5, null); 
			return;
		}
		if (((playState == 103) || (playState == 106)) && (player != null))
		{
			// Errors while realizing, prefetching or seeking are swallowed; only a failure of
			// start itself falls back to state 101.
			if (player.getState() == Player.UNREALIZED)
			{
				try { player.realize(); }
				catch (MediaException e) {}
			}
			try { 
				player.prefetch(); 
			} catch (Exception ex) {}
			try {
				// Seeks only if a position was recorded and the player is neither closed nor
				// unrealized.
				if ((mediaTime != 0) && (player.getState() != Player.CLOSED) &&
					(player.getState() != Player.UNREALIZED))
					player.setMediaTime(mediaTime); 
			} catch(Exception e) {
				
			}
			try 
			{ 
				setVolume(MusicPlayer.getInstance().getVolume());
				player.start();
			} catch(Exception e) {
				playState = 101;
				notifyEventSink(5, null); 
				return;
			}
			playState = 102;
			notifyEventSink(2, null);
		}
		else
		{
			playState = 101;
			notifyEventSink(5, null); 
		}
	}
	
	final long getDuration(){
		// The duration reported is contentLength.
		return contentLength;
	}
	
	final long getMediaTime(){
		return mediaTime;
	}
	
	abstract void onProgress(long prog);
}
