/*
 * Shows album art for the track a player command names, first from a local file and otherwise from
 * the network. handle copies the command's song, turns it into a cache key and, when the key maps
 * to a stored file, shows that file. Otherwise, with online art on, it sends a lookup request and
 * keeps its id. onCompleted parses the lookup reply into an album name and path. It reuses a local
 * file of that name or issues a second, cached GET for the image. When that image arrives it is
 * shown, saved, and recorded under the key.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;

import com.tencent.mqqmusic.ServerConfig;

public final class AlbumArtLoader extends RequestTracker {
	/**
	 * The command last handled; its index field carries the id of the lookup request sent for it.
	 */
	private PlayerState pendingRequest = null;
	/**
	 * A private copy of the command's song, so later changes to the source cannot alter the
	 * comparisons with the playing track.
	 */
	private SongInfo currentTrack;
	/**
	 * Set while parsing a lookup reply and read again when the image arrives, to name the saved
	 * file, so the reply must be handled before its image.
	 */
	private String albumName = "";

	/**
	 * Only a PlayerState is handled; anything else gives null, and spacing values other than 1
	 * return the command with no work done.
	 */
	public final ListEntry handle(ListEntry command) {
		if (command == null || !(command instanceof PlayerState)) {
			return null;
		}
		this.pendingRequest = (PlayerState) command;
		switch (command.spacing) {
		case 1:
			SongInfo song;
			if ((song = this.pendingRequest.getSource()) != null) {
				currentTrack = new SongInfo();
				song.copyTo(currentTrack);
				String key = buildCacheKey(currentTrack);
				String cached;
				if ((cached = KeyValueStore.getInstance().get(key)) != null) {
					// A stored name that no longer opens or reads as an empty file falls through
					// to the network path below.
					if (tryLoadCachedArt(cached)) {
						break;
					}
				}
				KeyValueStore.getInstance();
				if (MusicPlayer.getInstance().isOnlineArt()) {
					this.lastEvent = sendRequest(this.pendingRequest, this);
					recordEvent(this.lastEvent);
					// The request id is stored on the command so onCompleted can cancel it with
					// cancel if the track changes.
					this.pendingRequest.index = this.lastEvent;
				}
			}
			break;
		default:
			break;
		}
		return command;
	}

	/**
	 * Prefixes the album directory to the stored file name, reads the whole file and shows it. The
	 * result is true once a non-empty file is read, even if decoding fails and a null image is
	 * set. A null name, a missing or empty file, or an I/O error gives false. The file store is
	 * closed first, then the stream.
	 */
	private static boolean tryLoadCachedArt(String path) {
		if (path != null) {
			StringBuffer buffer = new StringBuffer(
					FilePathManager.getAlbumPath());
			buffer.append(path);
			FileStore fileStore = FileConnectionSupport.createSession();
			InputStream stream = null;
			try {
				fileStore.open(buffer.toString(), Connector.READ);
				if (fileStore.exists()
						&& (stream = fileStore.openInputStream()) != null) {
					// The buffer is sized from the file size, so this assumes the file fits in an
					// int. It is read in full, however many reads that takes.
					byte[] bytes = new byte[(int) fileStore.fileSize()];
					new DataInputStream(stream).readFully(bytes);
					if (bytes.length > 0) {
						Image image = null;
						try {
							image = Image.createImage(bytes, 0, bytes.length);
						} catch (Exception e) {
							Logger.debug("setImage1:error:" + e.toString());
						}
						KeyValueStore.getInstance();
						MainMenu.getInstance().setImage(image);
						return true;
					}
				}
			} catch (FileNotOpenedException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					fileStore.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}

	public final void onCompleted(HttpRequest parent, HttpRequest child) {
		KeyValueStore.getInstance();
		if (MusicPlayer.getInstance().isOnlineArt()) {
			// Nothing happens when the body is empty or the last recorded event is marked.
			if (child.getBody() != null && child.getBody().length != 0
					&& !isMarked(this.lastEvent)) {
				// Only the image GET built below is marked cached, so this branch treats the body
				// as image bytes.
				if (child.isCached()) {
					Image image = null;
					try {
						image = Image.createImage(child.getBody(), 0,
								child.getBody().length);
					} catch (Exception e1) {
						Logger.debug("setImage:error:" + e1.toString());
					}
					// The image is shown only if the track is still playing, but it is saved and
					// keyed either way.
					if (currentTrack.equals(MusicPlayer.getInstance()
							.getCurrentTrack())) {
						KeyValueStore.getInstance();
						MainMenu.getInstance().setImage(image);
					}
					String cacheKey = buildCacheKey(currentTrack);
					StringBuffer buffer = new StringBuffer(
							FilePathManager.getAlbumPath());
					buffer.append(this.albumName);
					buffer.append(".jpg");
					KeyValueStore.getInstance().saveBytes(child.getBody(),
							buffer.toString());
					// The key maps to the name relative to the album directory, since
					// tryLoadCachedArt adds that directory itself.
					KeyValueStore.getInstance().put(cacheKey,
							new StringBuffer().append(this.albumName)
									.append(".jpg").toString());
				} else if (!currentTrack.equals(MusicPlayer.getInstance()
						.getCurrentTrack())) {
					// The reply is for a track no longer playing, so the request id stored by
					// handle is cancelled.
					TaskManager.getInstance().cancel(
							this.pendingRequest.index);
				} else {
					StringCodec codec = new StringCodec();
					codec.reply.decode(child.getBody(),
							child.getBody().length, 0);
					try {
						String text = codec.reply.songQuery.text;
						Logger.debug(text);
						String artistPath = "";
						String albumPath = "";
						int hashIndex;
						// The text is split at the first '#' into an album part and an artist
						// part, and each loses everything up to its first '|'. For example,
						// "x|dir/AlbumX#y|art/Name" gives "dir/AlbumX" and "art/Name".
						if ((hashIndex = text.indexOf("#")) != -1) {
							albumPath = text.substring(0, hashIndex);
							artistPath = text.substring(hashIndex + 1);
							int pipeBefore = albumPath.indexOf("|");
							int pipeAfter = artistPath.indexOf("|");
							if (pipeBefore >= 0) {
								albumPath = albumPath.substring(pipeBefore + 1);
							}
							if (pipeAfter >= 0) {
								artistPath = artistPath.substring(pipeAfter + 1);
							}
						}
						String path = null;
						// The album part wins when it is non-blank; otherwise the artist part is
						// used.
						if (albumPath != null && !"".equals(albumPath.trim())) {
							path = albumPath.trim();
							this.albumName = albumPath.substring(0);
						} else {
							path = artistPath.trim();
						}
						int lastSlash;
						// The name is the text after the last '/', without its final character:
						// "dir/AlbumX" gives "Album".
						if ((lastSlash = path.lastIndexOf(47)) != -1) {
							this.albumName = path.substring(lastSlash + 1,
									path.length() - 1);
						} else {
							// A path with no '/' is the name itself, less its final character too.
							this.albumName = path.length() > 0 ? path.substring(0, path.length() - 1) : null;
						}
						// An existing local file of that name is shown and keyed, and no image is
						// fetched.
						if (this.albumName != null
								&& tryLoadCachedArt(new StringBuffer()
										.append(this.albumName)
										.append(".jpg").toString())) {
							String cacheKey = buildCacheKey(currentTrack);
							KeyValueStore.getInstance().put(
									cacheKey,
									new StringBuffer()
											.append(this.albumName)
											.append(".jpg").toString());
						} else if (path != null
								&& !"".equals(path.trim())
								&& ServerConfig.serverHost != null
								&& ServerConfig.serverHost.length() > 0) {
							StringBuffer urlBuffer = new StringBuffer(
									ServerConfig.serverHost);
							// A '/' is added only when neither side has one: host "h" and path
							// "a/b" give "h/a/b101.jpg".
							if (!ServerConfig.serverHost.endsWith("/")
									&& !path.startsWith("/")) {
								urlBuffer.append("/");
							}
							urlBuffer.append(path);
							urlBuffer.append(101).append(".jpg");
							String url = urlBuffer.toString();
							HttpRequest request = new HttpRequest(url,
									null, this, true);
							// Marking the request cached is what sends its body to the image
							// branch of onCompleted.
							request.setCached(true);
							request.setMethod("GET");
							PlayerMenu.getInstance();
							PlayerMenu.dispatchCommand(request);
						}
					} catch (Exception e) {
						// Any failure while parsing or dispatching is only logged, and the current
						// image stays.
						Logger.debug("setImage2:error:" + e.toString());
					}
				}
			} else {
				KeyValueStore.getInstance();
			}
		}
	}

	/**
	 * The key is "album-artist" when both differ from the server defaults. Otherwise it is the
	 * display title, followed by "-artist" when the artist is non-blank and not the default. A null
	 * track gives a null key.
	 */
	private static String buildCacheKey(SongInfo track) {
		if (track != null) {
			String album = track.getAlbum();
			String artist = track.getArtist();
			StringBuffer buffer = new StringBuffer();
			boolean hasAlbum = false;
			if (album != null && !album.equals(ServerConfig.defaultGenre)
					&& artist != null && !artist.equals(ServerConfig.defaultAlbum)) {
				buffer.append(album);
				buffer.append("-");
				buffer.append(artist);
				hasAlbum = true;
			}
			if (!hasAlbum) {
				buffer.append(track.getDisplayTitle());
				String artistText;
				if ((artistText = track.getArtist()) != null
						&& !"".equals(artistText.trim())
						&& !ServerConfig.defaultAlbum.equals(artistText.trim())) {
					buffer.append("-").append(artistText);
				}
			}
			return buffer.toString();
		} else {
			return null;
		}
	}

	public final void onFailed(HttpRequest parent, HttpRequest child) {
		// A failure changes neither the shown image nor the cache.
		if (currentTrack.equals(MusicPlayer.getInstance().getCurrentTrack())) {
			KeyValueStore.getInstance();
		}
	}

	public final boolean onStage(HttpRequest parent, HttpRequest child,
			int i) {
		// Every stage is accepted; the result is true whatever the arguments.
		return true;
	}

	public final void onTimeout(HttpRequest parent, HttpRequest child) {
		// A timeout, like a failure, leaves the image and cache as they were.
		if (currentTrack.equals(MusicPlayer.getInstance().getCurrentTrack())) {
			KeyValueStore.getInstance();
		}
	}
}
