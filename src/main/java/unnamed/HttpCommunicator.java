/*
 * Queues HTTP requests and runs them on a pool of worker threads. fetch opens each connection
 * directly or through the WAP gateway using an X-Online-Host header, and follows redirects. It
 * reads the body into memory or into a caller's stream and reports progress through the request
 * listener as stages 0 to 5, then calls onFailed or onCompleted. The queue is guarded by the
 * static queueLock, and priority-5 requests are kept at its front. Received traffic is totalled
 * under staticLock and checked against the monthly limit. start must be called once after
 * construction before any worker runs.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import com.tencent.mqqmusic.ServerConfig;

public final class HttpCommunicator {

	/**
	 * Used by start and cancel, which loop over workerCount + 2 runners.
	 */
	private final int workerCount;
	/**
	 * Cap on activeRequests; enqueue refuses new requests once the queue holds this many.
	 */
	private final int maxQueued;
	/**
	 * Serializes GzipInflater calls between the workers of this instance.
	 */
	private final Object decompressLock = new Object();

	private int requestCounter = 0;
	/**
	 * The request queue, guarded by queueLock; its first priorityCount slots hold the priority-5
	 * requests.
	 */
	private Vector activeRequests = new Vector();
	/**
	 * fetch removes a request from here once its headers arrive, and again in its finally block.
	 */
	private Vector pendingRequests = new Vector();


	private TaskRunner[] workers;
	private TaskWatcher watcher;

	/**
	 * Number of priority-5 requests at the head of activeRequests; enqueue inserts at this index.
	 */
	private int priorityCount = 0;
	/**
	 * Volatile because fetch reads it inside its body-read loops on worker threads.
	 */
	private volatile boolean running = false;
	private boolean closed = false;

	/**
	 * Shared by all instances; each fetch snapshots it when it starts so a change made meanwhile
	 * can be detected at the end.
	 */
	private static boolean useProxy;

	/**
	 * Static, so all instances share one queue lock even though each has its own queue.
	 */
	private static final Object queueLock = new Object();
	/**
	 * Running traffic total in bytes, seeded from NetworkMode in the constructor and updated only
	 * through setTotalBytes.
	 */
	private static long totalBytes = 0;
	private String appName = "KMTT";
	private String appVersion = "01.00.00";
	private String deviceModel = "Nokia5300";
	private static String APP_NAME = "KMTT";
	private static String APP_VERSION = "01.02.00";
	/**
	 * Sent on every request as the Q-UA header.
	 */
	private String userAgent = appName + '-' + deviceModel + '/' + appVersion
			+ ' ' + APP_NAME + '/' + APP_VERSION;
	public static long sizeLimit = 100000;
	private static final Object staticLock = new Object();

	public static boolean quotaExceeded = false;

	/**
	 * Builds seven runners. Indices 0 and 1 get priority 5 and indices 2 to 6 get priority 1. None
	 * of them starts until start is called.
	 */
	public HttpCommunicator(int workerCount, int maxQueued) {
		new StringBuffer().append(deviceModel)
				.append("/2.0 (p03.31) Profile/MIDP-2.0 Configuration/CLDC-1.1 UNTRUSTED/1.0").toString();
		this.workerCount = 5;
		this.maxQueued = 10;
		priorityCount = 0;
		workers = new TaskRunner[5 + 2];
		for (int i = 0; i < 2; i++) {
			workers[i] = new TaskRunner(this);
			workers[i].setPriority(5);
		}
		for (int i = 2; i < 5 + 2; i++) {
			workers[i] = new TaskRunner(this);
			workers[i].setPriority(1);
		}
		useProxy = NetworkMode.isEnabled();
		totalBytes = NetworkMode.getTotalBytes();
		watcher = new TaskWatcher(this);
	}

	/**
	 * Stage callbacks go out only when sync is false; fetch passes its forceSync flag here.
	 */
	private static void notifyStage(HttpRequest request, HttpRequest response, int stage, boolean sync) {
		if (!sync)
			request.getListener().onStage(request, null, stage);
	}

	/**
	 * Runs one request to completion on the calling worker thread. Every outcome ends in exactly
	 * one listener call: onFailed on error, or onCompleted on success. When forceSync is
	 * true, the stage callbacks 1 and 2 are skipped.
	 */
	private void fetch(HttpRequest request, TaskRunner worker, boolean forceSync) {
		// Separate result object that carries the request's user data and cached flag to the
		// listener callbacks.
		HttpRequest response = new HttpRequest(null, null, null);
		response.setUserData(request.getUserData());
		response.setCached(request.isCached());
		NodeChangeListener listener = request.getListener();
		HttpConnection connection = null;
		DataInputStream stream = null;
		OutputStream out = null;
		ByteArrayOutputStream baos = null;
		byte[] compressedData = null;
		String errorMessage = "";
		boolean failed = false;
		// Snapshot compared with useProxy after completion to decide whether saveProxy runs.
		boolean proxy = useProxy;
		int responseCode = -1;
		request.setTimestamp(System.currentTimeMillis());
		try {
			notifyStage(request, null, 1, forceSync);
			int redirCount = 0;
			// Each pass opens one connection. A request marked silent, as cancel does, returns
			// from fetch without reaching the failure or completion callbacks, though the finally
			// block still closes resources.
			while (!request.isSilent()) {
				String url = request.getCurrentUrl();
				if (!url.toLowerCase().startsWith("http://")) {
					url = "http://" + url;
				}
				String host;
				String reqUrl;
				HttpConnection conn;
				if (proxy) {
					host = null;
					reqUrl = null;
					int prefixLen = "http://".length();
					int slashIdx;
					if ((slashIdx = url.indexOf(47, prefixLen)) < 0) {
						host = url.substring(prefixLen);
						reqUrl = "";
					} else {
						host = url.substring(prefixLen, slashIdx);
						reqUrl = url.substring(slashIdx);
					}
					// The WAP gateway is ServerConfig.serverIp, which the login reply may replace.
					conn = (HttpConnection) Connector.open("http://" + ServerConfig.serverIp + reqUrl);
					conn.setRequestProperty("X-Online-Host", host);
				} else {
					conn = (HttpConnection) Connector.open(url);
				}
				conn.setRequestMethod(request.getMethod());
				conn.setRequestProperty("Q-UA", userAgent);
				Enumeration headerKeys = request.getHeaderNames();
				while (headerKeys.hasMoreElements()) {
					String headerName = (String) headerKeys.nextElement();
					conn.setRequestProperty(headerName, request.getHeader(headerName));
				}
				// Stored so the finally block closes it, and attached to the request while the
				// exchange runs.
				connection = conn;
				request.setAttachment(connection);
				// A POST needs a non-null body; its length becomes Content-Length and the body is
				// written before the response is read.
				if (request.getMethod().equals("POST")) {
					byte[] body = request.getBody();
					connection.setRequestProperty("Content-Length", String.valueOf(body.length));
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					out = connection.openOutputStream();
					out.write(body);
				}
				try {
					// Reading the response code completes the exchange. A failure here is reported
					// as error 102, or with the raw message when it ends in "empty".
					responseCode = connection.getResponseCode();
					Logger.debug("responseCode:" + responseCode);
					if (request.isSilent()) {
						return;
					}
					request.setTimestamp(request.getTimestamp() + 10000);
				} catch (Throwable e) {
					String msg = e.getMessage();
					if (msg.endsWith("empty")) {
						response.setError("responseCode : " + responseCode + msg);
						listener.onFailed(request, response);
						return;
					}
					response.setError(ServerConfig.errorPrefix + " 102");
					listener.onFailed(request, response);
					return;
				}
				if (request.isSilent()) {
					return;
				}
				// Only 301 and 302 with a Location are followed. Any other code, a redirect without
				// a Location, or a seventeenth redirect, leaves the loop with the current connection
				// still open.
				if (responseCode != 302 && responseCode != 301 || redirCount >= 16) {
					break;
				}
				String location;
				// A redirect closes the current output and connection and waits 100 ms. The
				// Location is resolved against the current URL, and the next pass repeats the
				// request as a GET.
				if ((location = connection.getHeaderField("Location")) != null) {
					try {
						if (out != null) {
							out.close();
						}
						connection.close();
						Thread.sleep(100);
					} catch (Throwable e) {
					}
					String redirectUrl = UrlResolver.resolveUrl(location,
							UrlResolver.detectProtocol(location), request.getCurrentUrl());
					request.setCurrentUrl(redirectUrl);
					request.setMethod("GET");
					++redirCount;
					if (request.isSilent()) {
					}
				} else {
					break;
				}
			}
			if (request.isSilent()) {
				return;
			}
			notifyStage(request, null, 2, forceSync);
			// Only 200 and 206 count as success; any other final code fails with 110 for a 400 and
			// "http error" plus the code otherwise.
			if (responseCode == 200 || responseCode == 206) {
				String contentType;
				String diagType = (contentType = connection.getType()) == null ? " " : contentType.toLowerCase();
				// A WAP content type triggers one repeat with forceSync true. That repeat makes
				// its own callbacks and cannot repeat again; this call then returns, and its
				// finally block closes the first connection.
				if (!forceSync && request.async && (diagType
						.indexOf("text/vnd.wap.wml") != -1 || diagType
						.indexOf("application/vnd.wap.wmlc") != -1)) {
					// WAP page: repeat the request without stage notifications
					if (!request.isSilent()) {
						fetch(request, worker, true);
					}
					return;
				}
				response.setHeader("Content-Type", diagType);
				// The expected type is matched as a substring of the lowercased Content-Type; a
				// mismatch fails with 103.
				String expected = request.getExpectedType();
				if (expected != null && expected.length() > 0
						&& diagType.indexOf(expected) == -1) {
					response.setError(ServerConfig.errorPrefix + " 103");
					listener.onFailed(request, response);
					return;
				}
				String cacheControl;
				if ((cacheControl = connection.getHeaderField("cache-control")) != null) {
					response.setHeader("cache-control", cacheControl);
				}
				response.setHeader("last-modified", Long
						.toString(connection.getLastModified()));
				String cookie;
				if ((cookie = connection.getHeaderField("Set-Cookie")) != null) {
					response.setHeader("Set-Cookie", cookie);
				}
				String contentRange;
				if ((contentRange = connection.getHeaderField("Content-Range")) != null) {
					response.setHeader("Content-Range", contentRange);
				}
				if (!request.isSilent()) {
					contentRange = response.getHeader("Content-Range");
					if (contentRange != null) {
						// The length comes from the Content-Range total when present, otherwise
						// from getLength, which HttpConnection gives as -1 when unknown.
						response.contentLength = TaskManager
								.parseRangeTotal(contentRange);
					} else {
						response.contentLength = connection.getLength();
					}
					request.contentLength = response.contentLength;
					try {
						pendingRequests.removeElement(request);
					} catch (Exception e) {
					}
					// If stage 3 returns false, no body is read. The request still passes stages 4
					// and 5 and completes with an empty response.
					if (listener.onStage(request, response, 3)) {
						stream = connection.openDataInputStream();
						boolean sizeExceeded = false;
						OutputStream sink;
						// With no caller stream, the body is buffered in 1 KB reads. A non-cached
						// request stops once receivedBytes reaches 0x64000 (409,600 bytes), and
						// the chunk that crosses that limit is not kept.
						if ((sink = request.getOutputStream()) == null) {
							baos = new ByteArrayOutputStream();
							compressedData = new byte[1024];
							int n;
							while ((n = stream.read(compressedData)) > 0) {
								request.receivedBytes += n;
								if (!request.isCached()
										&& request.receivedBytes >= 0x64000) {
									sizeExceeded = true;
									break;
								}
								// Stopping the communicator or cancelling this worker ends the read
								// early, and the partial body is still delivered.
								if (!running || worker.cancelled) {
									break;
								}
								baos.write(compressedData, 0, n);
							}
							baos.flush();
							// The buffer variable is reused as the finished body, and both lengths
							// are replaced by the actual byte count.
							compressedData = baos.toByteArray();
							response.contentLength = compressedData.length;
							request.contentLength = compressedData.length;
							synchronized (staticLock) {
								setTotalBytes(totalBytes + compressedData.length);
							}
							// A body longer than five bytes whose first byte is 64 is inflated
							// from offset 5. If inflation throws, the raw bytes stay as the body.
							if (compressedData != null
									&& compressedData.length > 5
									&& compressedData[0] == 64) {
								synchronized (decompressLock) {
									try {
										compressedData = GzipInflater
												.inflate(
														compressedData,
														5);
									} catch (Exception e) {
										System.out.println("\u89e3\u538b\u7f29\u5931\u8d25 "
												+ e.toString());
									}
								}
							}
						} else {
							// Streaming mode sizes its buffer from the request, adds traffic per
							// chunk, and sets both lengths to the bytes read. The response body
							// stays null here.
							byte[] buffer = new byte[request
									.getBufferSizeLimit()];
							int bytesRead = 0;
							int n;
							// Streaming mode writes each chunk to the caller's sink; a write error
							// fails the request (107). The sink is closed only when the read is
							// interrupted.
							while ((n = stream.read(buffer)) > 0) {
								if (!running || worker.cancelled) {
									if (sink != null) {
										sink.close();
									}
									break;
								}
								if (sink != null) {
									try {
										sink.write(buffer, 0, n);
										sink.flush();
									} catch (Exception e) {
										// Rethrown as IOException so the outer handler reports it
										// as 107.
										throw new IOException(e.toString());
									}
								}
								bytesRead += n;
								request.receivedBytes += n;
								synchronized (staticLock) {
									setTotalBytes(totalBytes + n);
								}
							}
							request.contentLength = bytesRead;
							response.contentLength = bytesRead;
						}
						// An oversize body sets failed, so after stage 4, cleanup and stage 5 the
						// request ends in onFailed rather than onCompleted.
						if (sizeExceeded) {
							failed = true;
							errorMessage = "the package is over max limit";
						} else {
							response.setBody(compressedData);
						}
					}
				}
			} else {
				failed = true;
				if (errorMessage.endsWith("empty")
						|| errorMessage.indexOf("400") != -1
						|| responseCode == 400) {
					errorMessage = ServerConfig.errorPrefix + " 110";
				} else {
					errorMessage = "http error " + responseCode;
				}
				try {
					response.setError(errorMessage);
					listener.onFailed(request, response);
					return;
				} catch (Throwable inner) {
				}
			}
			listener.onStage(request, null, 4);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			failed = true;
			String emsg = "";
			emsg = "IllegalArgumentException: " + e.getMessage();
			errorMessage = ServerConfig.errorPrefix + " 105";
		} catch (ConnectionNotFoundException e) {
			failed = true;
			errorMessage = ServerConfig.errorPrefix + " 106";
		} catch (IOException e) {
			failed = true;
			errorMessage = ServerConfig.errorPrefix + " 107";
		} catch (SecurityException e) {
			failed = true;
			errorMessage = ServerConfig.errorPrefix + " 108";
		} catch (Throwable e) {
			failed = true;
			errorMessage = ServerConfig.errorPrefix + " 109";
		} finally {
			// Runs on every exit, including the early returns. It closes the buffer, the input,
			// the output and then the connection, ignoring close errors.
			try {
				pendingRequests.removeElement(request);
			} catch (Exception e) {
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
				}
			}
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}

			if (connection != null) {
				try {
					connection.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Stage 5 is reported once resources are closed, just before the single onFailed or
		// onCompleted call.
		listener.onStage(request, null, 5);
		if (failed) {
			try {
				response.setError(errorMessage);
				listener.onFailed(request, response);
			} catch (Throwable e) {
			}
			return;
		}

		// A proxy setting that changed while this request ran is the one saved to NetworkMode; the
		// request's own snapshot is not written back.
		if (useProxy != proxy) {
			saveProxy(useProxy);
		}

		// A listener exception is swallowed so the worker thread survives it.
		try {
			listener.onCompleted(request, response);
		} catch (Throwable e) {
		}
	}

	/**
	 * Returns the new request id, or -1 when ten requests are already queued. Requests with
	 * priority 5 go into the front block counted by priorityCount, in order of arrival; all others
	 * are appended at the end.
	 */
	public final int enqueue(HttpRequest taskNode) {
		synchronized (queueLock) {
			if (activeRequests.size() >= maxQueued) return -1;
			// Ids start at 1 and rise even for requests that are later cancelled. For example,
			// enqueueing priority requests A and B and then normal C gives A at index 0, B at 1
			// and C last, with priorityCount 2.
			taskNode.setId(++requestCounter);
			if (taskNode.getPriority() == 5) {
				int idx = priorityCount++;
				activeRequests.insertElementAt(taskNode, idx);
			} else {
				activeRequests.addElement(taskNode);
			}
			// Stage 0 is reported under the lock, and notifyAll wakes any thread waiting on
			// queueLock.
			taskNode.getListener().onStage(taskNode, null, 0);
			queueLock.notifyAll();
			return requestCounter;
		}
	}

	/**
	 * Nothing in this class sets running back to false, so a second call always throws.
	 */
	public final void start() {
		// sets the start flag in running
		// if already in running it throws an exception
		if (this.running) {
			throw new IllegalStateException("HttpCommunicator already in using or disposed!");
		}
		this.running = true;

		// starts all worker threads
		for (int i = 0; i < workerCount + 2; i++) {
			workers[i].start();
		}

		// invokes the checker thread
		try {
			// A failure to start the watcher is ignored; the workers are already running.
			watcher.start();
		} catch (Exception ex) {
		}
	}

	/**
	 * Affects only fetches that start after the call; fetches already running compare their
	 * snapshot with it when they finish.
	 */
	public static void setProxy(boolean use) {
		useProxy = use;
	}

	/**
	 * Writes the flag and persists it through NetworkMode.
	 */
	private synchronized void saveProxy(boolean use) {
		HttpCommunicator.useProxy = use;
		NetworkMode.setEnabled(use);
		NetworkMode.saveAsync(false);
	}

	/**
	 * A queued request is marked silent and removed. If none matches, a worker running that id is
	 * told to cancel. Unknown ids do nothing.
	 */
	public final void cancel(int requestId) {
		synchronized (queueLock) {
			for (Enumeration enumeration = activeRequests
					.elements(); enumeration.hasMoreElements(); ) {
				HttpRequest taskNode = (HttpRequest) enumeration.nextElement();
				if (taskNode.getId() != requestId) {
					continue;
				}
				// Keeps priorityCount equal to the number of priority-5 entries still at the head
				// of the queue.
				if (taskNode.getPriority() == 5) {
					--priorityCount;
				}
				try {
					taskNode.setSilent(true);
				} catch (Exception exception) {
				}
				activeRequests.removeElement(taskNode);
				return;
			}
			queueLock.notifyAll();
		}
		// Only checked when the id is not queued. The cancelled flag makes the running fetch stop
		// its body read at the next chunk.
		for (int i = 0; i < workerCount + 2; i++) {
			if (workers[i].currentTaskId != requestId) {
				continue;
			}
			workers[i].cancelled = true;
			return;
		}
		return;
	}

	public static long getTotalBytes() {
		return totalBytes;
	}

	public static void setTotalBytes(long total) {
		// The traffic warning appears when total plus
		// stored usage, in MiB (shifted right by 20), reaches trafficLimitMb. quotaExceeded is set when it
		// shows, so the warning appears once.
		if (totalBytes != total) {
			totalBytes = total;
			// Example: 2,621,440 bytes of combined traffic shift to 2 MiB, so a limit of 3 shows
			// no warning yet.
			if (!quotaExceeded
					&& totalBytes + Settings.getInstance().getMonthTraffic()
					>> 20 >= Settings.getInstance().trafficLimitMb) {
				quotaExceeded = true;
				PlayerMenu.getInstance().showBarMessage(
						TextResources.getText("t158")
								+ Settings.getInstance().trafficLimitMb + "M", 99);
			}
		}
		// NetworkMode receives every value, including one equal to the current total.
		NetworkMode.setTotalBytes(total);
	}

	/**
	 * Checks all seven runners and returns true as soon as one reports busy.
	 */
	public final boolean isAnyWorkerBusy() {
		boolean free = false;
		for (int i = 0; i < workers.length; i++) {
			if (TaskRunner.isBusy(workers[i])) return true;
		}
		return free;
	}

	// static accessors
	static boolean isRunning(HttpCommunicator communicator) {
		return communicator.running;
	}

	static Vector getPending(HttpCommunicator communicator) {
		return communicator.pendingRequests;
	}

	static Object getStaticLock() {
		return staticLock;
	}

	static Object getQueueLock() {
		return queueLock;
	}

	static Vector getActiveRequests(HttpCommunicator communicator) {
		return communicator.activeRequests;
	}

	/**
	 * Returns the count as it was before the decrement.
	 */
	static int decrementPriority(HttpCommunicator communicator) {
		int count = communicator.priorityCount;
		communicator.priorityCount = count - 1;
		return count;
	}

	/**
	 * Always runs fetch with stage callbacks enabled.
	 */
	static void fetchFrom(HttpCommunicator communicator, HttpRequest request, TaskRunner worker,
						  boolean sync) {
		communicator.fetch(request, worker, false);
	}
}
