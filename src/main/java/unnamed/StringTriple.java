package unnamed;

import java.io.IOException;

final class StringTriple implements ByteSource {
	private String title;
	private String artist;
	private String album;

	StringTriple(StatsCollector stats) {
	}

	/**
	 * Fields are read in the same order toBytes writes them: title, artist, album. An IOException
	 * is rethrown unchecked, and any other exception is only logged.
	 */
	public final void readFrom(byte[] bytes) throws IOException {
		java.io.ByteArrayInputStream input = null;
		java.io.DataInputStream data = null;
		try {
			input = new java.io.ByteArrayInputStream(bytes);
			data = new java.io.DataInputStream(input);
			title = data.readUTF();
			artist = data.readUTF();
			album = data.readUTF();
		} catch (IOException e) {
			throw StringTriple.<RuntimeException>rethrowUnchecked(e);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (data != null)
					data.close();
			} catch (Exception e) {
			}
			try {
				if (input != null)
					input.close();
			} catch (Exception e) {
			}
		}
	}

	public final byte[] toBytes() {
		java.io.ByteArrayOutputStream output = null;
		java.io.DataOutputStream data = null;
		try {
			output = new java.io.ByteArrayOutputStream();
			data = new java.io.DataOutputStream(output);
			// Null fields are replaced with "" before writing, because writeUTF cannot write null.
			// This also changes the stored fields.
			if (title == null) {
				title = "";
			}
			if (artist == null) {
				artist = "";
			}
			if (album == null) {
				album = "";
			}
			data.writeUTF(title);
			data.writeUTF(artist);
			data.writeUTF(album);
			return output.toByteArray();
		} catch (IOException e) {
			throw StringTriple.<RuntimeException>rethrowUnchecked(e);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (data != null)
					data.close();
			} catch (Exception e) {
			}
			try {
				if (output != null)
					output.close();
			} catch (Exception e) {
			}
		}
		// This is reached only when a non-IO exception was caught.
		return null;
	}

	static String getTitle(StringTriple triple) {
		return triple.title;
	}

	static String getArtist(StringTriple triple) {
		return triple.artist;
	}

	static String getAlbum(StringTriple triple) {
		return triple.album;
	}

	static String setTitle(StringTriple triple, String title) {
		triple.title = title;
		return title;
	}

	static String setArtist(StringTriple triple, String artist) {
		triple.artist = artist;
		return artist;
	}

	static String setAlbum(StringTriple triple, String album) {
		triple.album = album;
		return album;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
