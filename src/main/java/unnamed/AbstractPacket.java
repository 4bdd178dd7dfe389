/*
 * Holds packet header values, three of them fixed by the constructor and the rest public for
 * callers to set. fillHeader copies all eight into the codec's shared request object, and
 * subclasses define encodeBody and reset for their own payload.
 */
package unnamed;

public abstract class AbstractPacket extends ListEntry {

  private byte command;

  private short version;

  public int kind;

  public String info;

  public String user;

  public int start;

  public int end;

  private byte terminator;

  /**
   * Default header values: command 2, version 63 and terminator 3.
   */
  AbstractPacket() {
    command = 2;
    version = 63;
    terminator = 3;
  }

  final void fillHeader(StringCodec codec) {
    codec.request.command = command;
    codec.request.version = version;
    codec.request.info = info;
    codec.request.kind = kind;
    codec.request.user = user;
    codec.request.start = start;
    codec.request.end = end;
    codec.request.terminator = terminator;
  }

  public abstract void encodeBody(StringCodec codec);

  public abstract void reset();
}
