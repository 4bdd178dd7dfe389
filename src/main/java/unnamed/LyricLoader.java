/*
 * Finds, fetches, stores and edits lyric files for songs, driven by SyncRequest entries passed to
 * handle, whose spacing picks the action. Local file work goes through processLyric under one
 * lock, with the path built from title and artist. Server requests are sent through the tracker,
 * and their results come back through onCompleted, onFailed and onTimeout. Outcomes are reported
 * by setting PlaybackController's lyric state. Text is applied only while the request still
 * matches the current track, and applied server lyrics are handed to a FileWriterThread.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;

public final class LyricLoader extends RequestTracker
{

  public LyricLoader()
  {
    currentRequest = null;
    lock = new Object();
  }

  /**
   * Entries that are not SyncRequests return null. Otherwise the request becomes current and the
   * same entry is returned. Spacing 100 tries the local file and then the server, 103 goes
   * straight to the server, 102 deletes the local file and 101 writes the offset; any other value
   * only records the request.
   */
  public final ListEntry handle(ListEntry item)
  {
    if(item == null || !(item instanceof SyncRequest)) {
      return null;
    }
    currentRequest = (SyncRequest)item;
    switch(item.spacing) {
        case 100: {
          loadLyric(currentRequest, true);
          break;
        }
        case 102: {
          if(currentRequest != null)
            processLyric(currentRequest, (byte)1);
          break;
        }
        case 103: {
          loadLyric(currentRequest, false);
          break;
        }

        case 101: {
          if(currentRequest != null)
            processLyric(currentRequest, (byte)3);
          break;
        }
        default: {
          break;
        }
    }
    return item;
  }

  private void loadLyric(SyncRequest lyricRequest, boolean tryLocalFirst)
  {
    if(lyricRequest == null)
      return;
    try
    {
      // With tryLocalFirst, a usable local file short-circuits the server request.
      if(tryLocalFirst && processLyric(lyricRequest, (byte)2)) {
        return;
      }
      // If online lyrics are off, state 3 is set and no request is sent.
      if(tryLocalFirst && !MusicPlayer.getInstance().isOnlineLyrics()) {
        PlaybackController.setLyricState(3);
      } else {
        if(lyricRequest == null)
          return;
        // The event id is kept in lastEvent, which onCompleted checks with isMarked, and on the
        // request, so that a stale request can be cancelled by its id.
        lastEvent = sendRequest(lyricRequest, this);
        recordEvent(lastEvent);
        lyricRequest.requestId = lastEvent;
      }
    }
    catch(Exception exception) { }
  }

  /**
   * Returns null when there is no root path or on any exception, which makes processLyric return
   * false. Example: title "Song" and artist "Band" give the lrc directory followed by
   * "Song-Band.lrc".
   */
  private static String buildLyricPath(SongInfo song)
  {
    try
    {
      String rootDir = FilePathManager.getRootPath();
      if(rootDir == null) {
        return null;
      }
      StringBuffer path = new StringBuffer(FilePathManager.getLrcPath());
      path.append(song.getDisplayTitle());
      String artist = song.getArtist();
      // A blank artist is left out, so the name becomes title.lrc and not title-.lrc.
      if(artist != null && !"".equals(artist.trim()))
      {
        path.append("-").append(artist);
      }
      path.append(".lrc");
      return path.toString();
    }
    catch(Exception e) {
      return null;
    }
  }

  /**
   * Mode 1 deletes, 2 loads the local file and 3 writes the offset; the song key is used only by
   * the local load fallback. Any exception becomes false, and the storage session is closed in
   * finally whatever the outcome.
   */
  private boolean processLyric(SyncRequest req, byte mode)
  {
    synchronized(lock)
    {
      SongInfo song = req.getSourceData();
      if(song == null)
        return false;
      String name = song.getKey();
      String filePath;
      if((filePath = buildLyricPath(song)) == null)
      {
        return false;
      }
      FileStore storage = FileConnectionSupport.createSession();
      try {
          switch(mode) {
              case 3: {
                  return writeOffset(storage, req, filePath);
              }
              case 1: {
                  return deleteLocalFile(storage, filePath);
              }
              case 2: {
                  return loadLocalLyric(storage, name, filePath);
              }
              default:
                  return false;
          }
      }
      catch(SecurityException se) {
          se.printStackTrace();
          return false;
      }
      catch(IOException ioe) {
          ioe.printStackTrace();
          return false;
      }
      catch(Exception e) {
          e.printStackTrace();
          return false;
      }
      finally {
          try {
              storage.close();
          }
          catch(IOException ioe) {
              ioe.printStackTrace();
          }
      }
    }
  }
  /**
   * Returns true whenever the file exists, even if it held no text and was left unchanged.
   * Example: "[ti:X][offset:0]abc" with timestamp 500 becomes "[ti:X][offset:500]abc", while text
   * with no tag gets "[offset:500]" and a newline in front.
   */
  private boolean writeOffset(FileStore storage, SyncRequest req, String path) throws IOException, FileNotOpenedException {
        storage.open(path.toString(), Connector.READ_WRITE);
        if(storage.exists()) {
            long timeMs = req.getTimestamp();
            String lyrics = readLyricText(storage);
            if(lyrics != null && lyrics.length() > 0) {
                // An existing offset tag keeps the text before it and from its closing bracket on,
                // so only the tag's value is replaced by the request timestamp.
                int pos = lyrics.indexOf("[offset:");
                String content;
                if(pos == -1) {
                    content = new StringBuffer()
                            .append("[offset:").append(timeMs)
                            .append("]\n").append(lyrics).toString();
                }
                else {
                    // Uses the first ']' after the offset tag, so tags before it are kept.
                    int end = lyrics.indexOf(']', pos);
                    content = new StringBuffer()
                            .append(lyrics.substring(0, pos))
                            .append("[offset:").append(timeMs)
                            .append(lyrics.substring(end))
                            .toString();
                }
                // Deleting and then creating the file gives an empty file, so the stream writes
                // the whole new text from the start.
                storage.delete();
                storage.create();
                OutputStream out = storage.openOutputStream();
                out.write(content.getBytes("UTF-8"));
                out.flush();
                out.close();
                storage.close();
            }
            return true;
        }
         else {
            return false;
        }
    }
  /**
   * Returns false when there was no file to delete.
   */
  private boolean deleteLocalFile(FileStore storage, String path) throws IOException, FileNotOpenedException {
      storage.open(path, Connector.READ_WRITE);
      if(storage.exists()) {
          storage.delete(); 
          return true;
      }
       else {
          return false;
      }
  }
  /**
   * Returns false only when no file is found, when a file of 20 bytes or less is found and
   * deleted, or when reading fails. Otherwise it returns true and reports the result through the
   * lyric state. Text is loaded only when the player's current request is this one and the state
   * is 1; if not, the state becomes 3.
   */
  private boolean loadLocalLyric(FileStore storage, String key, String path) throws IOException, FileNotOpenedException {
  		int pos;
        storage.open(path.toString(), Connector.READ_WRITE);
        String alt; 
        // Falls back to the song key with its extension swapped for .lrc (46 is '.'), opened for
        // reading only.
        if(!storage.exists() && key != null && (pos = key.lastIndexOf(46)) > 0) {
            alt = key.substring(0, pos).concat(".lrc");
            // Example: key "Song.mp3" is tried as "Song.lrc". A key with no dot, or with its only
            // dot first, skips this fallback.
            storage.open(alt, Connector.READ);
        }
        
        if(!storage.exists())
        return false;
        if(storage.fileSize() <= 20L) {
           storage.delete();
            return false;
        }
        String lyrics;
        if((lyrics = readLyricText(storage)) == null)
            return false;
        try {
             // Text of 10 characters or less counts as a failed load (state 2).
             if(lyrics == null || lyrics.length() <= 10) {
                PlaybackController.setLyricState(2);
            }
            else if(PlaybackController.getInstance().currentRequest == this.currentRequest && PlaybackController.getLyricState() == 1) {
                if(PlaybackController.loadLyrics(lyrics)) {
                    PlaybackController.setLyricState(0);
                }
                else
                {
                    PlaybackController.setLyricState(2);
                }
            }
            else {
                PlaybackController.setLyricState(3);
            }
        }
        catch(Exception e) {
            PlaybackController.setLyricState(2);
        }
        return true;
    }


    
  /**
   * First reads the file as a length-prefixed string with readUTF. An EOFException, as when the
   * file is shorter than the prefix says, falls back to decoding all raw bytes as UTF-8 or GB2312,
   * or else in the platform's microedition.encoding, which defaults to GB2312. Any other failure
   * gives null.
   */
  private static String readLyricText(FileStore store) {
    String result = null;
    InputStream stream = null;
    DataInputStream dataIn = null;

    try {
        try {
            try {
                stream = store.openInputStream();
                dataIn = new DataInputStream(stream);
                result = dataIn.readUTF();
            }
            finally {
                // streams are closed before any fallback read of the raw bytes
                if(dataIn != null) {
                    try {
                        dataIn.close();
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }
                if(stream != null) {
                    try {
                        stream.close();
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch(EOFException eof) {
            byte[] fileData = store.readAllBytes();

            if(Charsets.isUtf8(fileData)) {
                result = new String(fileData, "UTF-8");
            }
            else if(Charsets.isGb2312(fileData)) {
                result = new String(fileData, "GB2312");
            }
            else {
                String enc = System.getProperty("microedition.encoding");
                if(enc == null || "".equals(enc)) {
                    enc = "GB2312";
                }
                result = new String(fileData, enc);
            }
        }
    }
    catch(Exception e) {
        result = null;
    }
    return result;
}

  /**
   * A reply that arrives after another request has become current cancels this request by id. For
   * the current track the body is decoded. With spacing 103 the search hits go to MainScreen
   * first, and the lyric value is applied, closing the screen, only if the screen does not take
   * the hits and is either not sending or showing its waiting view. Any other spacing applies the
   * value directly, and exceptions are swallowed.
   */
  public final void onCompleted(HttpRequest parent, HttpRequest child)
  {
    try
    {
      PlaybackController playbackController = PlaybackController.getInstance();
      // An empty body or a marked last event counts as failure, but state 2 is only set if this
      // request is still the current track.
      if(child.getBody() == null || child.getBody().length == 0 || isMarked(lastEvent))
      {
        if(currentRequest != playbackController.currentRequest)
          return;
        PlaybackController.setLyricState(2);
      } else
      if(currentRequest != playbackController.currentRequest)
      {
        TaskManager.getInstance().cancel(currentRequest.requestId);
      } else
      {
        StringCodec decoder = new StringCodec();
        decoder.reply.decode(child.getBody(), child.getBody().length, 0);
        if(currentRequest.spacing == 103)
        {
          MainScreen screen = MainScreen.getInstance();
          String hitText;
          Vector searchResult;
          boolean resultsTaken = false;
                if((hitText = decoder.reply.songQuery.text) != null && hitText.length() > 0)
                {
                    // entries are separated by '|', fields within an entry by '#'
                    searchResult = splitString(hitText, "|");
               
                    for(int i = 0; i < searchResult.size(); i++)
                    {
                        searchResult.setElementAt(splitString((String)searchResult.elementAt(i), "#"), i);
                    }
                    resultsTaken = screen.submitResults(searchResult);
                }
                if(!resultsTaken)
                {
                    if(!screen.sendPending || screen.isWaitingShown())
                    {
                        child.getBody();
                        handleData(decoder);
                        screen.onClose();
                    }
                }
     
          
        }
        else
        {
          child.getBody();
          handleData(decoder);
        }

      }
    }
    catch(Exception exception) { }
  }

  /**
   * Splits at every occurrence and drops empty pieces. For example, "a||b|" gives ["a","b"] and ""
   * gives an empty Vector.
   */
  private static Vector splitString(String source, String delimiter)
  {
	  Vector result = new Vector();
	  for(int i = source.indexOf(delimiter); i != -1; i = source.indexOf(delimiter))
	  {
		  String piece = source.substring(0, i);
		    source = source.substring(i + delimiter.length());
		    if(piece.length() > 0)
		      result.addElement(piece);
	  }

	  if(source.length() > 0)
	  {
		  result.addElement(source);  
	  } 
	    return result;
  }

  /**
   * Reports failure only for the request that is still current, then confirms on MainScreen.
   */
  public final void onFailed(HttpRequest parent, HttpRequest child)
  {
    if(currentRequest == PlaybackController.getInstance().currentRequest)
    {
      PlaybackController.setLyricState(2);
      MainScreen.getInstance().onConfirm();
    }
  }

  /**
   * Same as onFailed for the current request, but cancels on MainScreen instead of confirming.
   */
  public final void onTimeout(HttpRequest parent, HttpRequest child)
  {
    if(currentRequest == PlaybackController.getInstance().currentRequest)
    {
      PlaybackController.setLyricState(2);
      MainScreen.getInstance().onCancel();
    }
  }

  public final boolean onStage(HttpRequest parent, HttpRequest child, int toIndex)
  {
    return true;
  }

  /**
   * State 0 means loaded for the current track, 3 loaded while another track is playing, and 2
   * failure.
   */
  private synchronized void handleData(StringCodec decoder)
  {
    try
    {
      // The value is trimmed first, so text made only of whitespace counts as empty and leads to
      // state 2.
      if(applyLyrics(decoder.reply.songQuery.value.trim()))
      {
        if(PlaybackController.getInstance().currentRequest == currentRequest)
          PlaybackController.setLyricState(0);
        else
          PlaybackController.setLyricState(3);
      }
      else
      {
        PlaybackController.setLyricState(2);
      }
    }
    catch(Exception exception) 
    {
      PlaybackController.setLyricState(2);
    }
  }

  /**
   * Loads the text into PlaybackController only when the player's current track is this request's
   * song. On success it starts a FileWriterThread with this loader, the built path and the text; a
   * null path is passed on as it is.
   */
  private boolean applyLyrics(String lyricText)
  {
	  boolean result = false;
	  if(lyricText == null || lyricText.equals(""))
	        return result;
	      try
	      {
	        if(currentRequest == null)
	          return false;
	        SongInfo songRecord = currentRequest.getSourceData();
	        if(MusicPlayer.getInstance().getCurrentTrack() == songRecord) {
	          if((result = PlaybackController.loadLyrics(lyricText)) == true)
	          {
	            String filePath = buildLyricPath(songRecord);
	            Thread writeThread = new FileWriterThread(this, filePath, lyricText);
	            writeThread.start();
	          }
	        }
	      }
	      catch(Exception e) {
	          result = false;
	      }
	    return result;
  }
  
  /**
   * Gives other code in the package the private lock that processLyric synchronizes on.
   */
  static Object getLock(LyricLoader loader)
  {
    return loader.lock;
  }

  /**
   * Replaced on every handle call with a SyncRequest, and compared by identity with
   * PlaybackController's current request to spot replies for a request that is no longer current.
   */
  private SyncRequest currentRequest;
  private final Object lock;
}
