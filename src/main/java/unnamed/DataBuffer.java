package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DataBuffer extends ByteWriter {
  private byte[] data;
  private ByteArrayOutputStream outputBuffer;
  private DataOutputStream output;
  private ByteArrayInputStream inputBuffer;
  private DataInputStream input;

  /**
   * Buffer for reading from a zeroed array of the given size and for writing to a growing stream;
   * toBytes returns only what was written.
   */
  public DataBuffer(int size) {
    data = new byte[size];
    inputBuffer = new ByteArrayInputStream(data);
    input = new DataInputStream(inputBuffer);
    outputBuffer = new ByteArrayOutputStream();
    output = new DataOutputStream(outputBuffer);
  }

  /**
   * Copies length bytes from source at offset for reading only; no output stream is made here.
   */
  public DataBuffer(byte[] source, int offset, int length) {
    data = new byte[length];
    System.arraycopy(
        source,
        offset,
        data,
        0,
        length);
    inputBuffer = new ByteArrayInputStream(data);
    input = new DataInputStream(
        inputBuffer);
  }

  public final byte[] toBytes() {
    return outputBuffer.toByteArray();
  }

  /**
   * Returns -1 when the data runs out, which cannot be told apart from a stored -1.
   */
  public final int readInt() {
    try {
      return input.readInt();
    } catch (IOException e) {
      return -1;
    }
  }

  public final short readShort() {
    try {
      return input.readShort();
    } catch (IOException e) {
      return -1;
    }
  }

  /**
   * Write failures are ignored, so toBytes may then be short.
   */
  public final void writeInt(int value) {
    try {
      output.writeInt(value);
    } catch (IOException e) {
    }
  }

  public final void writeShort(short value) {
    try {
      output.writeShort(value);
    } catch (IOException e) {
    }
  }
}
