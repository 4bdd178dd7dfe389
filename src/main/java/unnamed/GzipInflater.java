/*
 * Decompresses an in-memory GZIP byte array into a new array sized from the length stored in the
 * trailer. inflate checks and skips the header, then loops over DEFLATE blocks: stored blocks are
 * copied directly, while fixed and dynamic blocks build Huffman trees with buildTree and pass them
 * to decodeBlock, which reads symbols through decodeSymbol and bits through readBits. All decoding
 * state sits in static fields shared by these methods and reset in the finally block, so each call
 * starts at offset with an empty bit buffer.
 */
package unnamed;

import java.io.IOException;

// GZIP decompressor using DEFLATE (LZ77 + Huffman)
public final class GzipInflater {
  private static byte[] input;
  private static int position;
  private static int bitBuffer;
  private static int bitCount;
  private static byte[] output;
  private static int outPosition;
  private static byte[] lengthExtraBits;
  private static short[] lengthBase;
  private static byte[] distExtraBits;
  private static short[] distBase;
  private static byte[] codeLengthOrder;

  public static byte[] inflate(byte[] data, int offset) throws IOException {
    try {
      input = data;
      position += offset;

      // Two bytes read least significant first must be the GZIP magic pair 0x1F 0x8B, then the
      // compression method byte must be 8.
      if (readBits(16) != 0x8B1F || readBits(8) != 8) {
        throw new IOException("Invalid GZIP format");
      }

      int flags = readBits(8);
      // Skips the four-byte modification time, the extra-flags byte and the OS byte; moving
      // position directly works because every header read so far used whole bytes, leaving
      // bitCount at zero.
      position += 6;

      // Flag bits select optional header parts in this order: an extra field with a two-byte
      // length, a zero-terminated name, a zero-terminated comment and a two-byte header CRC.
      if ((flags & 4) != 0) {
        position += readBits(16);
      }
      if ((flags & 8) != 0) {
        while (input[position++] != 0) { }
      }
      if ((flags & 16) != 0) {
        while (input[position++] != 0) { }
      }
      if ((flags & 2) != 0) {
        position += 2;
      }

      // The uncompressed size is stored in the last four bytes of the stream
      int savedPosition = position;
      position = input.length - 4;
      // Two 16-bit little-endian reads combine into the 32-bit size; a value of 2^31 or more turns
      // negative and is rejected below.
      int outputSize = readBits(16) | (readBits(16) << 16);
      position = savedPosition;
      // DEFLATE cannot expand a single input byte to more than 1032 output bytes
      if (outputSize < 0 || outputSize > (long) (input.length - position) * 1032) {
        throw new IOException("Invalid GZIP size");
      }
      output = new byte[outputSize];

      lengthExtraBits = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0, 99, 99};
      lengthBase = new short[]{3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258, 0, 0};
      distExtraBits = new byte[]{0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13};
      distBase = new short[]{1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
      codeLengthOrder = new byte[]{16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};

      int blockType = 0;
      boolean finalBlock = false;

      do {
        finalBlock = readBits(1) != 0;
        blockType = readBits(2);

        if (blockType == 0) {
          // Dropping the leftover bits aligns reading to the next byte, where the stored length
          // and its complement copy follow; the copy is read and not checked.
          bitCount = 0;
          int length = readBits(16);
          readBits(16);
          if (length > input.length - position || length > output.length - outPosition) {
            throw new IOException("Invalid GZIP block");
          }
          System.arraycopy(input, position, output, outPosition, length);
          position += length;
          outPosition += length;
        } else if (blockType == 1) {
          fixedTables();
        } else if (blockType == 2) {
          dynamicTables();
        } else {
          throw new IOException("Invalid GZIP block");
        }
      } while (!finalBlock);

      return output;
    } catch (RuntimeException e) {
      throw new IOException("Invalid GZIP data");
    } finally {
      outPosition = 0;
      bitCount = 0;
      bitBuffer = 0;
      position = 0;
      codeLengthOrder = null;
      distExtraBits = null;
      lengthExtraBits = null;
      output = null;
      input = null;
      distBase = null;
      lengthBase = null;
    }
  }

  private static void fixedTables() {
    byte[] literalLengths = new byte[288];

    for (int i = 0; i < 144; i++) {
      literalLengths[i] = 8;
    }
    for (int i = 144; i < 256; i++) {
      literalLengths[i] = 9;
    }
    for (int i = 256; i < 280; i++) {
      literalLengths[i] = 7;
    }
    for (int i = 280; i < 288; i++) {
      literalLengths[i] = 8;
    }

    int[] literalTree = buildTree(literalLengths, 287);

    byte[] distanceLengths = new byte[32];
    for (int i = 0; i < distanceLengths.length; i++) {
      distanceLengths[i] = 5;
    }

    int[] distanceTree = buildTree(distanceLengths, 31);
    decodeBlock(literalTree, distanceTree);
  }

  private static void dynamicTables() {
    // The header counts carry offsets: 257 to 288 literal/length lengths, 1 to 32 distance lengths
    // and 4 to 19 code-length code lengths, the last sent 3 bits each in codeLengthOrder order,
    // with unsent ones left zero.
    int hlit = readBits(5) + 257;
    int hdist = readBits(5) + 1;
    int hclen = readBits(4) + 4;

    byte[] codeLengthLengths = new byte[19];
    for (int i = 0; i < hclen; i++) {
      codeLengthLengths[codeLengthOrder[i]] = (byte) readBits(3);
    }

    // The literal and distance lengths are one run-length sequence, so a repeat may run from the
    // last literal lengths into the first distance lengths; it is split after decoding.
    int[] codeLengthTree = buildTree(codeLengthLengths, 18);
    byte[] allLengths = readCodeLengths(codeLengthTree, hlit + hdist);
    byte[] literalLengths = new byte[hlit];
    System.arraycopy(allLengths, 0, literalLengths, 0, hlit);
    int[] literalTree = buildTree(literalLengths, hlit - 1);
    byte[] distanceLengths = new byte[hdist];
    System.arraycopy(allLengths, hlit, distanceLengths, 0, hdist);
    int[] distanceTree = buildTree(distanceLengths, hdist - 1);

    decodeBlock(literalTree, distanceTree);
  }

  /**
   * Decodes until symbol 256 ends the block; a symbol below 256 is a literal byte, one above it
   * indexes the length tables and is followed by a distance code read from distTree.
   */
  private static void decodeBlock(int[] literalTree, int[] distTree) {
    int symbol = 0;
    int length = 0;
    int distance = 0;

    while ((symbol = decodeSymbol(literalTree)) != 256) {
      if (symbol > 256) {
        int lengthIndex = symbol - 257;
        length = lengthBase[lengthIndex];
        byte extraBits = lengthExtraBits[lengthIndex];
        if (extraBits > 0) {
          length += readBits(extraBits);
        }

        int distCode = decodeSymbol(distTree);
        distance = distBase[distCode];
        extraBits = distExtraBits[distCode];
        if (extraBits > 0) {
          distance += readBits(extraBits);
        }

        int sourcePos = outPosition - distance;
        if (sourcePos < 0 || length > output.length - outPosition) {
          throw new IllegalStateException("Invalid GZIP data");
        }
        // Copying one byte at a time lets the source overlap the bytes being written, so distance
        // 1 with length 5 repeats the last byte five times.
        for (int i = 0; i < length; i++) {
          output[outPosition++] = output[sourcePos + i];
        }
      } else {
        output[outPosition++] = (byte) symbol;
      }
    }
  }

  /**
   * Returns the next numBits bits, least significant first. With bitCount 3 and numBits 7, the
   * five unread high bits of the current byte become the low result bits, one new byte is loaded
   * and shifted left by 5, bitCount becomes (3 + 7) & 7 = 2 and the mask keeps 7 bits; bitBuffer
   * then holds the last byte loaded.
   */
  private static int readBits(int numBits) {
    int result;
    if (bitCount == 0) {
      bitBuffer = input[position++] & 0xFF;
      result = bitBuffer;
    } else {
      result = bitBuffer >> bitCount;
    }

    int shift = 8 - bitCount;
    while (shift < numBits) {
      bitBuffer = input[position++] & 0xFF;
      result |= bitBuffer << shift;
      shift += 8;
    }

    bitCount = (bitCount + numBits) & 7;
    return result & ((1 << numBits) - 1);
  }

  // Walks the tree bit by bit; leaves have the sign bit set
  private static int decodeSymbol(int[] tree) {
    // node holds a packed entry rather than an index: each bit, taken from bitBuffer at position
    // bitCount, picks which half gives the next index, and the walk ends at a negative leaf whose
    // low 16 bits are the symbol.
    int node = tree[0];
    while (node >= 0) {
      if (bitCount == 0) {
        bitBuffer = input[position++] & 0xFF;
      }
      node = (bitBuffer & (1 << bitCount)) == 0 ? tree[node >> 16] : tree[node & 0xFFFF];
      bitCount = (bitCount + 1) & 7;
    }
    return node & 0xFFFF;
  }

  // Each node holds the zero-branch child in the high 16 bits and the one-branch child in the low 16 bits
  private static int[] buildTree(byte[] codeLengths, int maxSymbol) {
    int[] blCount = new int[17];
    int i = 0;

    for (i = 0; i < codeLengths.length; i++) {
      blCount[codeLengths[i]]++;
    }

    int code = 0;
    blCount[0] = 0;
    int[] nextCode = new int[17];

    // Canonical codes: the first code of each length is the previous first code plus the count of
    // the previous length, doubled. For lengths {2, 1, 3, 3} this gives 0, 2 and 6 for lengths 1
    // to 3, so symbol 1 gets 0, symbol 0 gets 10, and symbols 2 and 3 get 110 and 111.
    for (int bits = 1; bits <= 16; bits++) {
      code = (code + blCount[bits - 1]) << 1;
      nextCode[bits] = code;
    }

    // Node 0 is the root and never anyone's child, so a child index of 0 means that branch has not
    // been created yet.
    int[] tree = new int[(maxSymbol << 1) + 16];
    int nextNode = 1;

    for (i = 0; i <= maxSymbol; i++) {
      byte length = codeLengths[i];
      if (length != 0) {
        int code2 = nextCode[length]++;
        int node = 0;
        for (int bit = length - 1; bit >= 0; bit--) {
          int mask = code2 & (1 << bit);
          if (mask == 0) {
            int childIndex = tree[node] >> 16;
            if (childIndex == 0) {
              tree[node] |= nextNode << 16;
              node = nextNode++;
            } else {
              node = childIndex;
            }
          } else {
            int childIndex = tree[node] & 0xFFFF;
            if (childIndex == 0) {
              tree[node] |= nextNode;
              node = nextNode++;
            } else {
              node = childIndex;
            }
          }
        }
        tree[node] = i | 0x80000000;
      }
    }

    return tree;
  }

  /**
   * Reads n lengths from one run-length sequence: 0 to 15 are lengths, 16 repeats the previous
   * length 3 to 6 times, 17 writes 3 to 10 zeros and 18 writes 11 to 138 zeros; a plain 0 only
   * advances index because the new array starts zeroed.
   */
  private static byte[] readCodeLengths(int[] codeLengthTree, int n) {
    byte[] lengths = new byte[n];
    int index = 0;
    int symbol = 0;
    int lastSymbol = 0;

    while (index < n) {
      symbol = decodeSymbol(codeLengthTree);
      if (symbol >= 16) {
        int repeat;
        if (symbol == 16) {
          repeat = 3 + readBits(2);
          symbol = lastSymbol;
        } else {
          if (symbol == 17) {
            repeat = 3 + readBits(3);
          } else {
            repeat = 11 + readBits(7);
          }
          symbol = 0;
        }
        for (; repeat-- > 0; lengths[index++] = (byte) symbol) { }
      } else if (symbol != 0) {
        lengths[index++] = (byte) symbol;
      } else {
        index++;
      }
      lastSymbol = symbol;
    }

    return lengths;
  }
}
