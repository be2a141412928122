/*
 * Decodes one CS3D building file into a ThreeDPo holding a geographic origin, a vertex array and
 * triangle faces. parseFile reads the whole file into data, then walks it front to back with the
 * shared byteIdx cursor: a 24-byte header, key/value metadata (from which the id is kept), vertex
 * attribute ranges, a bit-packed vertex block and a bit-packed index block. Multi-byte values are
 * big-endian and bit-packed fields are read most significant bit first. checkAvailable guards each
 * step, so a truncated or inconsistent file ends in an IOException. byteIdx is set to 0 only in
 * the constructor, so only a fresh instance starts parsing at offset 0.
 */
package com.velvorix.rdfviewer.augmented.reality;

import com.velvorix.rdfviewer.augmented.reality.po.ThreeDPo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CS3DParser {

  /**
   * Whole file contents; every get* reader indexes into it at byteIdx.
   */
  private byte data[]; // data in-memory
  private File cs3dFile;
  /**
   * Read cursor into data; each get* reader advances it by the width it consumes.
   */
  private int byteIdx = 0;
  private final String LOG_LEVEL_DEBUG = "DEBUG";
  private final String LOG_LEVEL_INFO = "INFO";
  /**
   * Debug output prints only when logLevel is LOG_LEVEL_DEBUG; the default INFO prints none.
   */
  private String logLevel = LOG_LEVEL_INFO;

  /**
   * Parses the file last assigned to cs3dFile and discards the result; at INFO level only a
   * failure's stack trace is printed.
   */
  public static void main(String[] args) {
	  File cs3dFile = new File("C:\\Data\\TCS\\JourneyView\\cs3d\\658770705.cs3d\\24191958.cs3d");
	  cs3dFile = new File("C:\\Users\\demo\\tmp\\jv\\buildingoverlays\\3\\bldg\\658049807.cs3d\\24187775.cs3d");
	  cs3dFile = new File("C:\\Users\\demo\\tmp\\jv\\buildingoverlays\\3\\bldg\\658115345.cs3d\\24192294.cs3d");
	  new File("C:\\Data\\TCS\\JourneyView\\cs3d\\658377494.cs3d\\180126633520002.cs3d");
	  
    
    CS3DParser cs3dParser = new CS3DParser(cs3dFile);
    try {
      cs3dParser.parseFile();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  public CS3DParser(File _cs3dFile) {
    cs3dFile = _cs3dFile;
    byteIdx = 0;
  }

  /**
   * Returns null for an empty file, otherwise the decoded object; throws IOException when a size
   * read from the file is out of range or points past the end of data.
   */
  public ThreeDPo parseFile() throws IOException {
	  if (logLevel == LOG_LEVEL_DEBUG) {
		  System.out.println("Parsing File: " + cs3dFile);
		  System.out.println("File size: " + cs3dFile.length() + " bytes.");
	  }
    // Load file in memory
    ThreeDPo threeDPo = new ThreeDPo();
    InputStream is = new FileInputStream(cs3dFile);
    byte[] buf = new byte[8192]; // can be bigger
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    int cnt;
    while ((cnt = is.read(buf)) != -1) {
      baos.write(buf, 0, cnt);
    }
    data = baos.toByteArray();
    is.close();
    // An empty file yields null before any header byte is read.
    if (data.length == 0) return null;
    // The header is exactly 24 bytes: 2+2 for magic and version, 4+4 for the fix points, 2+2+2 for
    // the three counts, 1+1 for primitive type and index width, and 4 for the index count.
    checkAvailable(24);

    // Parse file
    // 1. File Header
    int magicNr = getShort(data); // 2 byte
    int versionNr = getShort(data); // 2byte
    long geoRefLatitudeFixPoint = getUInt(data); // 4byte
    long geoRefLongitudeFixPoint = getUInt(data); // 4byte

    // Maps the unsigned fix point linearly onto degrees: 0 gives -90 and 2^31 gives 0; longitude
    // uses 180, so 2^31 again gives 0 and the range spans -180 to +180.
    double latitude = (geoRefLatitudeFixPoint * 90.0) / Math.pow(2, 31) - 90;
    double longitude = (geoRefLongitudeFixPoint * 180.0) / Math.pow(2, 31) - 180;

    threeDPo.setGeoOffsetLatitude(latitude);
    threeDPo.setGeoOffsetLongitude(longitude);
    threeDPo.setGeoOffsetAltitude(0);

    int metaValueCount = getShort(data); // 2 byte
    int vertexCount = getShort(data); // 2 byte
    int attributeCount = getShort(data); // 2 byte
    // Both bytes are read signed, so values above 127 become negative; a negative indexBitCount is
    // rejected before the index table.
    int primitiveType = getByte(data);
    int indexBitCount = getByte(data);
    int indexCount = getInt(data);

    if (logLevel == LOG_LEVEL_DEBUG) {
    	System.out.println(" A. Header: ");
    	System.out.println("--------------- ");
    	System.out.println("\t Magic Number: " + magicNr);
    	System.out.println("\t VersionNr: " + versionNr);
    	System.out.println("\t GeoRefLatitude: " + geoRefLatitudeFixPoint);
    	System.out.println("\t GeoRefLongitude: " + geoRefLongitudeFixPoint);
    	System.out.println("\t lat: " + latitude);
    	System.out.println("\t lon: " + longitude);
    	System.out.println("\t MetaValueCount: " + metaValueCount);
    	System.out.println("\t VertexCount: " + vertexCount);
    	System.out.println("\t AttributeCount: " + attributeCount);
    	System.out.println("\t PrimitiveType : " + primitiveType);
    	System.out.println("\t IndexBitCount: " + indexBitCount);
    	System.out.println("\t IndexCount: " + indexCount);
    }

    // 2. Metadata table
    if (logLevel == LOG_LEVEL_DEBUG) {
    	System.out.println("\n B. Metadata entries: ");
    	System.out.println("--------------- ");
    }
    String objectId = null;
    for (int metaValueCountIdx = 0; metaValueCountIdx < metaValueCount; metaValueCountIdx++) {
      checkAvailable(4);
      // keyValueLength covers the key, its zero terminator and the value; e.g. 7 with key "id"
      // leaves 7-2-1 = 4 value bytes.
      long keyValueLength = getUInt(data); // 4 byte
      StringBuffer sB = new StringBuffer();
      for (;;) {
        checkAvailable(1);
        byte key = getByte(data);
        if (key == 0) { // NULL-terminated
          break;
        }
        else {
          sB.append((char) key);
        }
      }
      // A keyValueLength shorter than key plus terminator makes this negative, which
      // checkAvailable rejects.
      checkAvailable(keyValueLength - sB.length() - 1);
      int valueLength = (int) (keyValueLength - sB.length() - 1);
      // Value bytes are decoded with the platform default charset.
      String value = new String(data, byteIdx, valueLength);
      // The key matches ignoring case; a later id entry replaces an earlier one, and with none the
      // id stays null.
      if (sB.toString().equalsIgnoreCase("id")) objectId = value;
      byteIdx += valueLength;
      if (logLevel == LOG_LEVEL_DEBUG) {
      System.out.println("\t MetaValueIdx: " + metaValueCountIdx);
      System.out.println("\t  KeyValueLength: " + keyValueLength);
      System.out.println("\t  KeyLength: " + sB.length());
      System.out.println("\t  ValueLength: " + (keyValueLength - sB.length()));
      System.out.println("\t\t Key: " + sB.toString());
      System.out.println("\t\t Value: " + value);
      }

    }

    // Vertex Attribute Table
    if (logLevel == LOG_LEVEL_DEBUG) {
    	System.out.println("\n C. Vertex attributes : ");
    	System.out.println(" Nr Of Vertex attributes: " + attributeCount);
    	System.out.println("--------------- ");
    }
    double[] qMin = null;
    double[] qMax = null;
    int qBit[] = null;
    int attributeSize = 0;
    // Each attribute is a zero-terminated name, a size byte, then size minima floats, size maxima
    // floats and size bit-count bytes. Each attribute replaces qMin, qMax and qBit, so vertex
    // decoding uses the last attribute's ranges; with no attributes attributeSize stays 0 and
    // every vertex stays (0, 0, 0).
    for (int attributeCountIdx = 0; attributeCountIdx < attributeCount; attributeCountIdx++) {
      StringBuffer sB = new StringBuffer();
      for (;;) {
        checkAvailable(1);
        byte attribNameB = getByte(data);

        if (attribNameB == 0) { // NULL-terminated
          checkAvailable(1);
          attributeSize = getByte(data);
          // Only 3 components are accepted, matching the three columns of vertexs below.
          if (attributeSize != 3) {
            throw new IOException("Invalid CS3D attribute size: " + attributeSize);
          }
          // 4 bytes of minimum, 4 of maximum and 1 bit-count byte make 9 bytes per component, 27
          // in all.
          checkAvailable(attributeSize * 9L);

          qMin = new double[attributeSize]; // min value in each dimension
          qMax = new double[attributeSize]; // max value in each dimension
          qBit = new int[attributeSize]; // nr of bits per component

          for (int attributeIdx = 0; attributeIdx < attributeSize; attributeIdx++) {
            qMin[attributeIdx] = getFloat(data);
          }
          // The third component's minimum becomes the altitude offset.
          threeDPo.setGeoOffsetAltitude(qMin[2]);

          for (int attributeIdx = 0; attributeIdx < attributeSize; attributeIdx++) {
            qMax[attributeIdx] = getFloat(data);
          }

          for (int attributeIdx = 0; attributeIdx < attributeSize; attributeIdx++) {
            qBit[attributeIdx] = getByte(data);
            // Bit counts come from signed bytes, so a byte above 127 reads as negative and is
            // refused.
            if (qBit[attributeIdx] < 0) {
              throw new IOException("Invalid CS3D bit count: " + qBit[attributeIdx]);
            }
          }
          break;
        }
        else {
          sB.append((char) attribNameB);
        }
      }
      if(logLevel == LOG_LEVEL_DEBUG) {
	      System.out.println("\t AttributeCountIdx: " + attributeCountIdx);
	      System.out.println("\t  AttribName: " + sB.toString());
	      System.out.println("\t  Number of components per vertex: " + attributeSize);
      }
    }
    if(logLevel == LOG_LEVEL_DEBUG) {
	    for (int attributeIdx = 0; attributeIdx < attributeSize; attributeIdx++) {
	      System.out.println("\t\t qMin[" + attributeIdx + "]: " + qMin[attributeIdx]);
	      System.out.println("\t\t qMax[" + attributeIdx + "]: " + qMax[attributeIdx]);
	      System.out.println("\t\t qBit[" + attributeIdx + "]: " + qBit[attributeIdx]);
	    }
	    System.out.println("\n Vertex Count: " + vertexCount);
    }
    // Calculate the nr of bits needed to store vertex attribute data
    int vertexAttributeNrOfBits = 0;
    // All vertices share the per-component widths, so the total is vertexCount times the sum of
    // qBit; e.g. 5 vertices with widths {10,10,8} need 140 bits.
    for (int attributeCountIdx = 0; attributeCountIdx < attributeSize; attributeCountIdx++) {
      vertexAttributeNrOfBits += vertexCount * qBit[attributeCountIdx];
    }
    if(logLevel == LOG_LEVEL_DEBUG) System.out.println("\t vertexAttributeNrOfBits: " + vertexAttributeNrOfBits);

    int vertexAttributeNrOfBytes = vertexAttributeNrOfBits / 8;

    // Rounds up to whole bytes: 140 bits give 17 bytes, then 18 because 17*8 = 136 falls short.
    if (vertexAttributeNrOfBytes * 8 < vertexAttributeNrOfBits) vertexAttributeNrOfBytes++;
    checkAvailable(vertexAttributeNrOfBytes);
    byte[] vertexAttributeByteArray = new byte[vertexAttributeNrOfBytes];

    if(logLevel == LOG_LEVEL_DEBUG) System.out.println("\t vertexAttributeByteArray length: " + vertexAttributeByteArray.length);
    // Retrieve vertex attributes
    for (int i = 0; i < vertexAttributeByteArray.length; i++) {
      vertexAttributeByteArray[i] = getByte(data);
    }
    // Bit range of each component within one vertex
    int[] qBitRangeStart = new int[attributeSize];
    int[] qBitRangeEnd = new int[attributeSize];
    // Lays components end to end inside one vertex record: widths {10,10,8} give bit ranges 0-9,
    // 10-19 and 20-27.
    for (int attributeCountIdx = 0; attributeCountIdx < attributeSize; attributeCountIdx++) {
      if (attributeCountIdx == 0) {
        qBitRangeStart[attributeCountIdx] = 0;
        qBitRangeEnd[attributeCountIdx] = qBit[attributeCountIdx] - 1;
      }
      else {
        qBitRangeStart[attributeCountIdx] = qBitRangeEnd[attributeCountIdx - 1] + 1;
        qBitRangeEnd[attributeCountIdx] = qBitRangeEnd[attributeCountIdx - 1] + qBit[attributeCountIdx];
      }
    }

    // Traverse the complete array of vertex attributes
    float vertexs[][] = new float[vertexCount][3];
    int decimalIdx[][] = new int[vertexCount][3];
    String bits[][] = new String[vertexCount][3];
    for (int vertexIdx = 0; vertexIdx < vertexCount; vertexIdx++) {
      if(logLevel == LOG_LEVEL_DEBUG) System.out.println("\nVertexIdx: " + vertexIdx + " ");
      for (int attributeCountIdx = 0; attributeCountIdx < attributeSize; attributeCountIdx++) {
        if(logLevel == LOG_LEVEL_DEBUG) System.out.println("\tAttributeCountIdx: " + attributeCountIdx);
        int quantizedValue = 0;

        // The record stride is the last range end plus one, the sum of all widths; with stride 28,
        // vertex 2's second component spans bits 66 to 75.
        int bitIdxStart = vertexIdx * (qBitRangeEnd[attributeSize - 1] + 1) + qBitRangeStart[attributeCountIdx];
        int bitIdxEnd = vertexIdx * (qBitRangeEnd[attributeSize - 1] + 1) + qBitRangeEnd[attributeCountIdx];
        String bitStream = "";
        for (int bitIdx = bitIdxStart; bitIdx <= bitIdxEnd; bitIdx++) {
          int val = getBit(vertexAttributeByteArray, bitIdx);
          bitStream += val;
          // Bits enter most significant first, so bits 1,0,1 give 5.
          quantizedValue = (quantizedValue << 1) | val;
        }
        decimalIdx[vertexIdx][attributeCountIdx] = quantizedValue;
        bits[vertexIdx][attributeCountIdx] = bitStream;

        // A component of 0 bits has the single value qMin.
        float value = (float) (qMin[attributeCountIdx] + quantizedValue * (qMax[attributeCountIdx] - qMin[attributeCountIdx]) / Math.max(1, (1 << qBit[attributeCountIdx]) - 1));
        if(logLevel == LOG_LEVEL_DEBUG) System.out.println(quantizedValue +"; " + value);

        vertexs[vertexIdx][attributeCountIdx] = value;
      }
    }
    if(logLevel == LOG_LEVEL_DEBUG) {
	    System.out.println("-------------------------------------");
    	for (int vertexIdx = 0; vertexIdx < vertexCount; vertexIdx++) {
      for (int attributeCountIdx = 0; attributeCountIdx < attributeSize; attributeCountIdx++) {
        System.out.println("\tv: " + vertexIdx + "\t a: " + attributeCountIdx);
        System.out.println("\t\t " + bits[vertexIdx][attributeCountIdx]);
        System.out.println("\t\t " + decimalIdx[vertexIdx][attributeCountIdx]);
        System.out.println("\t\t " + vertexs[vertexIdx][attributeCountIdx]);
      }
    }
    }

    // Retrieve vertex indices
    if (indexCount < 0 || indexBitCount < 0 || (indexCount > 0 && indexBitCount == 0)
        || (long) indexCount * indexBitCount > Integer.MAX_VALUE) {
      // Thrown for negative sizes, for indices declared with zero bits, or for a bit total above
      // Integer.MAX_VALUE, so the int product on the next lines cannot overflow.
      throw new IOException("Invalid CS3D index table: " + indexCount + " x " + indexBitCount);
    }
    // Adding 7 before dividing by 8 rounds up: 10 indices of 5 bits are 50 bits and need 7 bytes.
    checkAvailable(((long) indexCount * indexBitCount + 7) / 8);
    int vertexIndicesNrOfBits = indexCount * indexBitCount;
    int vertexIndicesNrOfBytes = (int) Math.ceil(vertexIndicesNrOfBits / 8.0);
    if(logLevel == LOG_LEVEL_DEBUG) {
	    System.out.println("\n D. Vertex indices : ");
	    System.out.println(" Nr Of Vertex indices: " + indexCount + ", indexBitCount: " + indexBitCount);
	    System.out.println(" vertexIndicesNrOfBytes: " + vertexIndicesNrOfBytes);
	    System.out.println("--------------- ");
    }
    byte[] vertexIndicesByteArray = new byte[vertexIndicesNrOfBytes];
    for (int i = 0; i < vertexIndicesByteArray.length; i++) {
      vertexIndicesByteArray[i] = getByte(data);
    }
    List<int[]> faceVertexIds = new ArrayList<int[]>();
    int[] faceIdxs1 = new int[3];
    // Each index is indexBitCount bits read most significant first; every third index completes a
    // triangle added to faceVertexIds, and one or two trailing indices that do not complete a
    // triple are left out.
    for (int vertexIndiceIdx = 0, id = 0; vertexIndiceIdx < indexCount; vertexIndiceIdx++) {
    	boolean valid = true;
    	
      int quantizedValue = 0;
      int vertexIndiceBitStart = vertexIndiceIdx * indexBitCount;
      int vertexIndiceBitEnd = (vertexIndiceIdx + 1) * indexBitCount - 1;

      for (int idx = vertexIndiceBitStart; idx <= vertexIndiceBitEnd; idx++) {
    	  quantizedValue = quantizedValue * 2 + getBit(vertexIndicesByteArray, idx);
      }
      if (valid) faceIdxs1[id++] = quantizedValue;
      if (vertexIndiceIdx != 0 && (vertexIndiceIdx + 1) % 3 == 0) {
    	  id = 0;
    	  faceVertexIds.add(faceIdxs1);
    	  faceIdxs1 = new int[3];
      }
    }
    if(logLevel == LOG_LEVEL_DEBUG) {
	    for (int faceIdx = 0; faceIdx < faceVertexIds.size(); faceIdx++) {
	      int[] faceIdxs = faceVertexIds.get(faceIdx);
	      System.out.print("\t VertexIndiceIdx FaceIdx#" + faceIdx + ": [");
	      for (int vertexIdx = 0; vertexIdx < faceIdxs.length; vertexIdx++) {
	        System.out.print(faceIdxs[vertexIdx]);
	        if (vertexIdx < faceIdxs.length - 1) {
	          System.out.print(", ");
	        }
	      }
	      System.out.println("]");
	    }
    }
    // objectId is null when the metadata had no id entry.
    threeDPo.setLroId(objectId);
    threeDPo.setVertexs(vertexs);
    threeDPo.setFaceVertexList(faceVertexIds);
    
    return threeDPo;
  }

  /**
   * Compares in long arithmetic against the bytes left after byteIdx, so a negative or oversized
   * request throws instead of reading out of range.
   */
  private void checkAvailable(long byteCount) throws IOException {
    if (byteCount < 0 || byteCount > (long) data.length - byteIdx) {
      throw new IOException("Invalid CS3D data at offset " + byteIdx + " in " + cs3dFile);
    }
  }

  /**
   * Bit 0 is the most significant bit of byte 0; e.g. bitIndex 10 reads byte 1 shifted right by 5,
   * its third-highest bit. The mask drops sign bits that shifting a negative byte brings in.
   */
  private static int getBit(byte[] data, int bitIndex) {
    int tByteIdx = bitIndex / 8;
    int val = data[tByteIdx] >> (7 - (bitIndex % 8));
    return val & 0x01;
  }

  /**
   * Big-endian signed read; bytes 80 00 00 00 give -2147483648.
   */
  private int getInt(byte[] data) {
    int val = (data[byteIdx] & 0xFF) << 24 | (data[byteIdx + 1] & 0xFF) << 16 | (data[byteIdx + 2] & 0xFF) << 8 | (data[byteIdx + 3] & 0xFF) << 0;
    byteIdx += 4;
    return val;
  }

  /**
   * Masked into a long, so bytes 80 00 00 00 give 2147483648 rather than a negative value.
   */
  private long getUInt(byte[] data) {
    long val = (data[byteIdx] & 0xFFL) << 24 | (data[byteIdx + 1] & 0xFFL) << 16 | (data[byteIdx + 2] & 0xFFL) << 8 | (data[byteIdx + 3] & 0xFFL) << 0;
    byteIdx += 4;
    return val;
  }

  /**
   * Big-endian unsigned 16-bit read, 0 to 65535.
   */
  private int getShort(byte[] data) {
    int val = (data[byteIdx] & 0xFF) << 8 | (data[byteIdx + 1] & 0xFF) << 0;
    byteIdx += 2;
    return val;
  }

  /**
   * Returns the signed byte, so callers storing it in an int see -128 to 127.
   */
  private byte getByte(byte[] data) {
    byte val = data == null || data.length == 0 ? 0 : data[byteIdx];
    byteIdx += 1;
    return val;
  }

  private int getUByte(byte[] data) {
    int val = data[byteIdx];
    byteIdx += 1;
    return val;
  }

  private char getChar(byte[] data) {
    char val = (char) (((0xFF & data[byteIdx]) << 8) | ((0xFF & data[byteIdx + 1]) << 0));
    byteIdx += 2;
    return val;
  }

  /**
   * Big-endian read of 8 bytes.
   */
  private long getLong(byte[] data) {
    long val = ((long) (0xFF & data[byteIdx + 0]) << 56) | ((long) (0xFF & data[byteIdx + 1]) << 48) | ((long) (0xFF & data[byteIdx + 2]) << 40) | ((long) (0xFF & data[byteIdx + 3]) << 32)
        | ((long) (0xFF & data[byteIdx + 4]) << 24) | ((long) (0xFF & data[byteIdx + 5]) << 16) | ((long) (0xFF & data[byteIdx + 6]) << 8) | ((long) (0xFF & data[byteIdx + 7]) << 0);
    byteIdx += 8;
    return val;
  }

  /**
   * Reinterprets the big-endian 32 bits as an IEEE 754 float.
   */
  private float getFloat(byte[] data) {
    return Float.intBitsToFloat(getInt(data));
  }

  public double getDouble(byte[] data) {
    return Double.longBitsToDouble(getLong(data));
  }
}
