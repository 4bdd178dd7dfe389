package unnamed;

/**
 * Base for outgoing packets; fillHeader copies the packet's header fields into the codec before
 * encodeBody writes the body.
 */
public abstract class AbstractPacket extends ListEntry {

  private byte type;

  private short mode;

  public int seq;

  public String key;

  public String value;

  public int flags;

  public int size;

  private byte priority;

  /**
   * Default header values: type 2, mode 63 and priority 3.
   */
  AbstractPacket() {
    type = 2;
    mode = 63;
    priority = 3;
  }

  final void fillHeader(StringCodec stream) {
    stream.header.command = type;
    stream.header.version = mode;
    stream.header.userId = key;
    stream.header.kind = seq;
    stream.header.token = value;
    stream.header.sequence = flags;
    stream.header.flags = size;
    stream.header.terminator = priority;
  }

  public abstract void encodeBody(StringCodec codec);

  public abstract void reset();
}
