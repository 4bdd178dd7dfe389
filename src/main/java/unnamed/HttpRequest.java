/*
 * Holds one HTTP request's settings and progress for the code that runs it. The caller supplies
 * the url, an optional body, a listener and a mode flag. Defaults are set in the constructor:
 * method GET, timeout 50, priority 1, a 5120 buffer limit, no output stream and empty headers. A
 * current url starts equal to the url and can later be changed on its own. Package code can read
 * and update the content length and received byte counts directly.
 */
package unnamed;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class HttpRequest
{

  /**
   * Leaves the mode flag false.
   */
  public HttpRequest(String url, byte[] body, NodeChangeListener listener)
  {
    this(url, body, listener, false);
  }

  /**
   * Keeps its own copy of the body array, so later changes to the caller's array do not reach the
   * request. forceDirectMode is stored as async.
   */
  public HttpRequest(String url, byte[] body, NodeChangeListener listener, boolean forceDirectMode)
  {
  	priority = 1;
    timeout = 50;
    error = null;
    isCached = false;
    bufferSize = 5120;
    outputStream = null;
    contentLength = 0L;
    receivedBytes = 0L;
    expectedType = null;
    isSilent = false;
    headers = new Hashtable();
    method = "GET";
    id = 0;
    isFollowRedirects = false;
  	
    this.url = url;
    // A null url leaves currentUrl null as well.
    if(url != null)
      currentUrl = url.substring(0, url.length());
    else
      currentUrl = null;
    this.listener = listener;
    if(body == null)
    {
      this.body = null;
    } else
    {
      this.body = new byte[body.length];
      System.arraycopy(body, 0, this.body, 0, this.body.length);
    }
    async = forceDirectMode;
  }

  public final String getUrl()
  {
    return url;
  }

  /**
   * Resets currentUrl to the new url and drops any value set through setCurrentUrl. A null url
   * throws NullPointerException here.
   */
  public final void setUrl(String url)
  {
    this.url = url;
    currentUrl = this.url.substring(0, this.url.length());
  }

  /**
   * Changes only currentUrl; getUrl keeps returning the url that was set.
   */
  public final void setCurrentUrl(String url)
  {
    currentUrl = url;
  }

  public final String getCurrentUrl()
  {
    return currentUrl;
  }

  public final NodeChangeListener getListener()
  {
    return listener;
  }

  /**
   * Returns a fresh copy on each call, so changes to the result do not touch the request; a null
   * body stays null.
   */
  public final byte[] getBody()
  {
    byte contentCopy[];
    if(body == null)
    {
      contentCopy = null;
    } else
    {
      contentCopy = new byte[body.length];
      System.arraycopy(body, 0, contentCopy, 0, contentCopy.length);
    }
    return contentCopy;
  }

  /**
   * Clears the old body first, so a null argument leaves the request with no body.
   */
  public final void setBody(byte body[])
  {
    this.body = null;
    if(body != null)
    {
      this.body = new byte[body.length];
      System.arraycopy(body, 0, this.body, 0, this.body.length);
    }
  }

  public final void setFollowRedirects(boolean followRedirects)
  {
    isFollowRedirects = followRedirects;
  }

  public final boolean isFollowRedirects()
  {
    return isFollowRedirects;
  }

  public final int getId()
  {
    return id;
  }

  public final void setId(int id)
  {
    this.id = id;
  }

  /**
   * The timeout in seconds, default 50, that TaskWatcher gives a request still connecting; the
   * limit set through setBufferSizeLimit is a separate field.
   */
  public final int getTimeout()
  {
    return timeout;
  }

  public final void setTimeout(int seconds)
  {
    timeout = seconds;
  }

  public final void setError(String error)
  {
    this.error = error;
  }

  public final String getError()
  {
    return error;
  }

  public final String getMethod()
  {
    return method;
  }

  public final void setMethod(String method)
  {
    this.method = method;
  }

  public final void setPriority(int priority)
  {
    this.priority = priority;
  }

  public final int getPriority()
  {
    return priority;
  }

  /**
   * A Hashtable rejects null keys and values with NullPointerException, and a repeated key
   * replaces the earlier value.
   */
  public final void setHeader(String key, String value)
  {
    headers.put(key, value);
  }

  public final String getHeader(String key)
  {
    return (String)headers.get(key);
  }

  public final Enumeration getHeaderNames()
  {
    return headers.keys();
  }

  public final boolean isCached()
  {
    return isCached;
  }

  public final void setCached(boolean isCached)
  {
    this.isCached = isCached;
  }

  public final int getBufferSizeLimit()
  {
    return bufferSize;
  }

  /**
   * Zero or negative values are ignored and the previous limit is kept.
   */
  public final void setBufferSizeLimit(int bufferSize)
  {
    if(bufferSize > 0)
      this.bufferSize = bufferSize;
  }

  public final OutputStream getOutputStream()
  {
    return outputStream;
  }

  /**
   * Only the first stream set is kept; once one is stored, later calls have no effect.
   */
  public final void setOutputStream(OutputStream outputStream)
  {
    if(this.outputStream == null)
      this.outputStream = outputStream;
  }

  public final void setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
  }

  public final void setSilent(boolean isSilent)
  {
    this.isSilent = isSilent;
  }

  public final boolean isSilent()
  {
    return isSilent;
  }

  public final long getTimestamp()
  {
    return timestamp;
  }

  public final void setAttachment(Object data)
  {
    attachment = data;
  }

  public final Object getAttachment()
  {
    return attachment;
  }

  public final void setUserData(Object data)
  {
    userData = data;
  }

  public final Object getUserData()
  {
    return userData;
  }

  public final String getExpectedType()
  {
    return expectedType;
  }

  public final void setExpectedType(String expectedType)
  {
    this.expectedType = expectedType;
  }

  /**
   * Set once in the constructor from forceDirectMode and visible across the package.
   */
  final boolean async;
  private String url;
  private String currentUrl;
  private final NodeChangeListener listener;
  private byte body[];
  private int timeout;
  private int priority;
  private boolean isFollowRedirects;
  private String method;
  private Hashtable headers;
  private int id;
  private boolean isCached;
  private int bufferSize;
  private OutputStream outputStream;
  /**
   * Both counters start at zero and are package-visible, with no accessors in this class.
   */
  long contentLength;
  long receivedBytes;
  private String error;
  private String expectedType;
  private long timestamp;
  private Object userData;
  private boolean isSilent;
  private Object attachment;
}
