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
    stream.header.type = type;
    stream.header.mode = mode;
    stream.header.key = key;
    stream.header.seq = seq;
    stream.header.value = value;
    stream.header.flags = flags;
    stream.header.size = size;
    stream.header.priority = priority;
  }

  public abstract void encodeBody(StringCodec codec);

  public abstract void reset();
}
