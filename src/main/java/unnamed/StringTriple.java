/*
 * Holds three strings and turns them into bytes and back in a fixed order with DataOutput writeUTF
 * and readUTF. Package-level static accessors let other code read and set the fields without
 * instance methods.
 */
package unnamed;

import java.io.IOException;

final class StringTriple implements ByteSource {
	private String earlierReports;
	private String laterReports;
	private String log;

	/**
	 * The stats argument is not kept, and all three fields start null.
	 */
	StringTriple(StatsCollector stats) {
	}

	/**
	 * Fields are read in the same order toBytes writes them: earlierReports, laterReports, log. An IOException
	 * is rethrown unchecked, and any other exception is only logged.
	 */
	public final void readFrom(byte[] bytes) throws IOException {
		java.io.ByteArrayInputStream input = null;
		java.io.DataInputStream data = null;
		try {
			input = new java.io.ByteArrayInputStream(bytes);
			data = new java.io.DataInputStream(input);
			earlierReports = data.readUTF();
			laterReports = data.readUTF();
			log = data.readUTF();
		} catch (IOException e) {
			throw StringTriple.<RuntimeException>rethrowUnchecked(e);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Close failures are ignored, since the data has already been read.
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
			// Null fields are replaced by empty strings, and the replacement stays in the fields
			// after the call.
			if (earlierReports == null) {
				earlierReports = "";
			}
			if (laterReports == null) {
				laterReports = "";
			}
			if (log == null) {
				log = "";
			}
			// A string whose encoding exceeds 65535 bytes makes writeUTF throw, and that
			// IOException is rethrown unchecked.
			data.writeUTF(earlierReports);
			data.writeUTF(laterReports);
			data.writeUTF(log);
			// Each string has a two-byte length prefix, so three empty strings give 6 bytes.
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
		// Reached only when a non-I/O exception was caught and logged.
		return null;
	}

	static String getEarlierReports(StringTriple triple) {
		return triple.earlierReports;
	}

	static String getLaterReports(StringTriple triple) {
		return triple.laterReports;
	}

	static String getLog(StringTriple triple) {
		return triple.log;
	}

	/**
	 * Each setter returns the value it stored, so the call can be used inside an expression.
	 */
	static String setEarlierReports(StringTriple triple, String reports) {
		triple.earlierReports = reports;
		return reports;
	}

	static String setLaterReports(StringTriple triple, String reports) {
		triple.laterReports = reports;
		return reports;
	}

	static String setLog(StringTriple triple, String log) {
		triple.log = log;
		return log;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// T is inferred as RuntimeException, so the cast is unchecked and the original exception
		// propagates unchanged; the return type lets callers write throw.
		throw (T) thrown;
	}
}
