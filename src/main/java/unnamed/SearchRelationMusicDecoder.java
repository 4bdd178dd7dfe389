/*
 * Parses a relation-music response from data starting at offset, with len bytes available, and
 * returns how many bytes it consumed. It reads past four 4-byte integers and four strings decoded
 * by StringCodec, then reads a one-byte record count. It then parses that many RecordHeader
 * entries into musicInfoVector, which is cleared on each call. A buffer that runs short before the
 * count raises ProtocolException.
 */
package unnamed;

/**
 * SearchRelationMusic Decoder
 * 
 */
public final class SearchRelationMusicDecoder {
   private EncodedField head = new EncodedField();
   private int musicNumber;
   private ItemList musicInfoVector = new ItemList();
   
   
   /**
    * Decode associate music response
    */
   public final int decodeRelationMusic(byte[] data,
                                        int len,
                                        int offset) {
      
      int size = 0;
      if (4 > len) {
         throw new ProtocolException("CapProtocolStack:SearchRelationMusicSC Decode fail: buffer is too short");
      }
            
      // The value is not kept; this step only moves past 4 bytes after the length check.
      StringCodec.decodeInt(data, offset);
      offset += 4;
      size  += 4;
      len -= 4;
      
      if (4 > len) {
         throw new ProtocolException("CapProtocolStack:SearchRelationMusicSC Decode fail: buffer is too short");
      }
            
      StringCodec.decodeInt(data, offset);
      offset += 4;
      size  += 4;
      len -= 4;
      
      if (4 > len) {
         throw new ProtocolException("CapProtocolStack:SearchRelationMusicSC Decode fail: buffer is too short");
      }
            
      StringCodec.decodeInt(data, offset);
      offset += 4;
      size  += 4;
      len -= 4;
      
      if (4 > len) {
         throw new ProtocolException("CapProtocolStack:SearchRelationMusicSC Decode fail: buffer is too short");
      }
            
      StringCodec.decodeInt(data, offset);
      offset += 4;
      size  += 4;
      len -= 4;
      
      // four length-prefixed string fields
      head = StringCodec.decodeString(data, len, offset);
      // Each decoded field reports its own encoded length, which moves offset, size and len on
      // together.
      offset += head.length;
      size += head.length;
      len -= head.length;
      
      head = StringCodec.decodeString(data, len, offset);
      offset += head.length;
      size += head.length;
      len -= head.length;

      head = StringCodec.decodeString(data, len, offset);
      offset += head.length;
      size += head.length;
      len -= head.length;
      
      head = StringCodec.decodeString(data, len, offset);
      offset += head.length;
      size += head.length;
      len -= head.length;
            
      if (1 > len) { // music count field error
         throw new ProtocolException("CapProtocolStack:SearchRelationMusicSC Decode fail: buffer is too short");
      }
      
      // The count is an unsigned byte, 0 to 255.
      musicNumber = data[offset] & 0xFF;
      size  += 1;
      offset += 1;
      len -= 1;
      
      // decode music packets
      musicInfoVector.clear();
      RecordHeader  recordHeader;
      for (int i = 0; i < musicNumber; ++i) {
         recordHeader = new RecordHeader();
         // Each parse gets the remaining len and returns its byte length, which is held in
         // head.length to advance the same three counters.
         head.length = recordHeader.parse(data, len, offset);
         musicInfoVector.add(recordHeader);
         size += head.length;
         offset += head.length;
         len -= head.length;
      }
      // Four 6-byte strings and two 10-byte records give 16 + 24 + 1 + 20 = 61.
      return size;
   }
}
