/*
 * Reads a whole NSB binary file into memory and walks it with one shared cursor, printing hex
 * dumps and decoded values while filling a MetacellPo. parse reads the 8-byte stream header and
 * then calls parseChunk until the end-of-stream marker is seen. parseChunk reads a chunk header
 * and dispatches on its type id; the metacell, packages and binaries handlers call parseChunk
 * again for their nested chunks, while the binary-type and panorama handlers read a fixed sequence
 * of sub-chunk headers themselves. Every reader advances byteIdx, so the order of calls must match
 * the byte layout exactly. Later panorama handlers rely on the list built by the panorama id
 * handler, and the visibility handler relies on the masks read just before it.
 */
package com.velvorix.rdfviewer.augmented.reality;

import com.velvorix.rdfviewer.augmented.reality.po.MetacellPo;
import com.velvorix.rdfviewer.augmented.reality.po.PanomapPo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BinaryMetacellParser {

	/**
	 * The only dump format printOutByte handles; any other type prints nothing.
	 */
	private static final int TYPE_HEX = 0;

	/**
	 * The complete file contents, set by parse; every cursor-based reader indexes into it.
	 */
	private byte[] data;

	/**
	 * Read position in data, shared by all readers that take no index argument; each one moves it
	 * past the bytes it consumed.
	 */
	private int byteIdx = 0;
	
	/**
	 * Created when a metacell chunk is parsed; the package URL and panorama handlers then store
	 * their results in it.
	 */
	MetacellPo metacellPo;

	/**
	 * Maps each binary type byte to the number of binaries declared for it in its binary-type
	 * chunk.
	 */
	private HashMap<Integer, Integer> nrOfBinariesMap = new HashMap<Integer, Integer>();


	/**
	 * Parses one fixed file path and prints the trace to standard output; an I/O failure is only
	 * printed.
	 */
	public static void main(String[] args) {

		String fileName = "C:\\Data\\TCS\\JourneyView\\BinaryMetacells\\23278277085bin\\93113066426.nsb";
		File nsbFile = new File(fileName);

		System.out.println("Parse NSB/binary file: " + fileName);
		BinaryMetacellParser parser = new BinaryMetacellParser();
		try {
			parser.parse(nsbFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * String.format pads with spaces on the right, then every space, including any inside s,
	 * becomes '0'; for example padRight("A", 3) gives "A00".
	 */
	public static String padRight(String s, int n) {
		return String.format("%1$-" + n + "s", s).replace(" ", "0");
	}

	/**
	 * Same as padRight but pads on the left, so padLeft("F", 2) gives "0F", which keeps the hex
	 * dump two characters per byte.
	 */
	public static String padLeft(String s, int n) {
		return String.format("%1$" + n + "s", s).replace(" ", "0");
	}

	/**
	 * Loads the file in 8 KiB blocks into a byte array, closing the stream in finally even when a
	 * read fails, then parses the header and the top-level chunks.
	 */
	public void parse(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		byte[] buf = new byte[8192];
		int cnt;
		try {
			while ((cnt = is.read(buf)) != -1) {
				baos.write(buf, 0, cnt);
			}
		} finally {
			is.close();
		}
		data = baos.toByteArray();

		System.out.println();
		System.out.println("Parse the stream header. 8 bytes.");
		parseStreamHeader();
		NSBChunk nsbChunk = new NSBChunk();
		int chunkCnt=0;
		System.out.println();
		// Each pass parses one top-level chunk together with everything nested in it; the loop
		// ends once the returned chunk carries the end marker.
		while (nsbChunk.getTypeId() != NSBChunk.END_OF_STREAM_MARKER) {
			System.out.println("Chunk #:" + chunkCnt++);
			nsbChunk = parseChunk(nsbChunk);
			System.out.println();
		}
	}

	/**
	 * Prints numberOfByte bytes starting at byteStart as two-digit uppercase hex without moving
	 * the cursor; negative bytes get 256 added, so -1 prints as FF.
	 */
	private void printOutByte(int type, int byteStart, int numberOfByte) {

		// Print out type hex 
		if (type == TYPE_HEX) {
			int cnt=0;
			for (int i = byteStart; i < byteStart + numberOfByte; i++) {
				System.out.print(padLeft(Integer.toHexString(data[i] < 0 ? data[i] + 256 : data[i]).toUpperCase(), 2) + " ");
				// cnt is tested before it is incremented, so the line break comes after every 16th
				// byte and never after the first.
				if (cnt++ > 0 && cnt % 16 == 0) {
					System.out.println();
				}
			}
			System.out.println();
		}
	}
	
	/*
	 * Header of 8 bytes: one magic number byte, the ASCII characters "NSB",
	 * then two unix and two dos line ending check bytes.
	 */
	private void parseStreamHeader() {
		// The header is dumped before it is read, and the eight getByte calls below consume
		// exactly those 8 bytes.
		printOutByte(TYPE_HEX, 0, 8);
		
		int magicNumber = getByte(data);
		// Only the magic number is shifted into 0..255; the line-ending check bytes are printed as
		// signed values.
		if (magicNumber < 0) magicNumber = magicNumber+256; 
		System.out.println("\t\tmagicNumber: " + magicNumber);
		StringBuffer sB = new StringBuffer();
		for (int i=0; i<3; i++) {
			sB.append((char)getByte(data));
		}
		System.out.println("\t\tASCII NSB: " + sB.toString());

		int unixCC1 = getByte(data);
		int unixCC2 = getByte(data);
		int dos1 = getByte(data);
		int dos2 = getByte(data);
		System.out.println("\t\tunixCC1: " + unixCC1);
		System.out.println("\t\tunixCC2: " + unixCC2);
		System.out.println("\t\tdos1:    " + dos1);
		System.out.println("\t\tdos2:    " + dos2);
	}

	
	/**
	 * Reads the next chunk header and hands the body to the matching handler; an unknown type id
	 * reads no body, leaving the cursor just after its header. The chunk returned lets callers
	 * chain the next call, and null is returned when the chunk passed in is already the end
	 * marker.
	 */
	private NSBChunk parseChunk (NSBChunk previousChunk) {
		if (previousChunk.getTypeId() != NSBChunk.END_OF_STREAM_MARKER) {

			NSBChunk nsbChunk = parseNSBStructure();

			switch (nsbChunk.getTypeId()) {
			case NSBChunk.CHUNK_TYPE_ID_METACELL:
				parseMetacell(nsbChunk);
				break;
			case NSBChunk.CHUNK_TYPE_ID_PACKAGES:
				parsePackages(nsbChunk);
				break;
			case NSBChunk.CHUNK_TYPE_ID_PACKAGE_URL:
				parsePackageUrl(nsbChunk);
				break;
			case NSBChunk.CHUNK_TYPE_ID_BINARIES:
				parseBinaries(nsbChunk);
				break;
			case NSBChunk.CHUNK_TYPE_ID_BINARY_TYPE:
				parseBinaryType(nsbChunk);
				break;
			case NSBChunk.CHUNK_TYPE_ID_PANORAMAS:
				parsePanoramas(nsbChunk);
				break;
			}
			return nsbChunk;
		} else return null;
	}

	/**
	 * Reads a chunk header: a 2-byte unsigned type id and, unless it is the end marker, a 4-byte
	 * chunk size and a 4-byte data size, all big-endian.
	 */
	private NSBChunk parseNSBStructure() {

		System.out.print("TypeId/chunk-size/data-size: ");

		int typeId = getShort(data);
		int chunkSize = 0;
		int dataSize = 0;
		
		if (typeId  != NSBChunk.END_OF_STREAM_MARKER) {
			// The type id has already been consumed, so the dump starts 2 bytes back to show the
			// full 10-byte header.
			printOutByte(TYPE_HEX, byteIdx-2, 10);
			chunkSize = getInt(data);
			dataSize = getInt(data);
		}
				
		System.out.println("Chunk-TypeId (TypeIdHex/chunk-size/data-size): " + typeId + " (" + Integer.toHexString(typeId).toUpperCase() + "/" + chunkSize + "/" + dataSize + ").");
		
		NSBChunk nsbChunk = new NSBChunk();
		nsbChunk.setTypeId(typeId);
		nsbChunk.setChunkSize(chunkSize);
		nsbChunk.setDataSize(dataSize);
		return nsbChunk;
	}

	/**
	 * The metacell body is 9 bytes: a 1-byte minor version and an 8-byte quad block id. Exactly
	 * three nested chunks follow; the labels printed name the order expected, but each parseChunk
	 * call dispatches on whatever type id it actually reads.
	 */
	private void parseMetacell(NSBChunk nsbChunk) {

		System.out.println("Chunk is a Metacell.");

		System.out.print("\tData: ");
		printOutByte(TYPE_HEX, byteIdx, 9);
		
		metacellPo = new MetacellPo();
		metacellPo.setMinorVersion(getByte(data));
		metacellPo.setQuadBlockId(getLong(data));
				
		System.out.println("\t\tminorversion: " + metacellPo.getMinorVersion() + " (" + Integer.toHexString(metacellPo.getMinorVersion()).toUpperCase() + ")");
		System.out.println("\t\tquadblockId : " + metacellPo.getQuadBlockId() + " (" + Long.toHexString(metacellPo.getQuadBlockId()).toUpperCase() + ")");

		System.out.println();
		System.out.println("Sub-Chunk #0. packages");
		nsbChunk = parseChunk(nsbChunk);
		System.out.println();
		
		System.out.println("Sub-Chunk #1. binaries");
		nsbChunk = parseChunk(nsbChunk);
		System.out.println();
		
		System.out.println("Sub-Chunk #2. panoramas");
		nsbChunk = parseChunk(nsbChunk);

	}

	/**
	 * A packages chunk has no body of its own; its content is the single nested chunk read here.
	 */
	private void parsePackages(NSBChunk nsbChunk) {
		System.out.println("Chunk is a Packages.");
		nsbChunk = parseChunk(nsbChunk);
	}

	/**
	 * Copies exactly dataSize bytes out of the stream, after checkedLength has confirmed that many
	 * remain, and decodes them as a packed string list.
	 */
	private void parsePackageUrl(NSBChunk nsbChunk) {
		System.out.println("Chunk is a PackageUrl.");
		
		
		byte[] stringListData = new byte[checkedLength(nsbChunk.getDataSize())];
		for (int i=0; i<stringListData.length; i++) {
			stringListData[i] = getByte(data);
		}
		List<String> packageUrls = parseStringList(stringListData);
		System.out.print("\tData: ");
		// The chunk's bytes were read above, so the dump steps back over them.
		printOutByte(TYPE_HEX, byteIdx - nsbChunk.getDataSize(), nsbChunk.getDataSize());
		
		System.out.println("\t\tNumber of string in the list: " + packageUrls.size());
		for (String url: packageUrls) {
			System.out.println("\t\tUrl: " + url);
		}
		
		metacellPo.setPackageUrls(packageUrls);

	}

	/**
	 * A binaries chunk has no body; its content is one nested chunk, read here.
	 */
	private void parseBinaries(NSBChunk nsbChunk) {
		System.out.println("Chunk is a Binaries.");
		System.out.println("\tData: -");
		System.out.println("\tSub-Chunk #0 binary type");

		nsbChunk = parseChunk(nsbChunk);
		
	}

	/**
	 * The 5-byte body is a type byte and a 4-byte count; the count fixes how many 8-byte ids and
	 * 2-byte indexes the two sub-chunks hold. The next 10 bytes are dumped here and dumped again
	 * by parseNSBStructure as it reads them.
	 */
	private void parseBinaryType(NSBChunk nsbChunk) {
		System.out.println("Chunk is a Binary-Type.");
		
		System.out.print("\tData: ");
		printOutByte(TYPE_HEX, byteIdx, 5);

		
		int binaryType = getByte(data);
		System.out.println("\t\tBinaryType: " + binaryType);

		int nrOfBinaries = getInt(data);
		System.out.println("\t\tNumber of Binaries: " + nrOfBinaries);

		nrOfBinariesMap.put(binaryType, nrOfBinaries);
		
		System.out.print("TypeId/chunk-size/data-size: ");
		printOutByte(TYPE_HEX, byteIdx, 10);

		// Sub-chunk headers are consumed unconditionally; when the type id does not match, no body
		// is read and the cursor stays just after the header.
		NSBChunk subChunk = parseNSBStructure();
		if (subChunk.getTypeId() == NSBChunk.CHUNK_TYPE_ID_BINARY_ID) {
			parseBinaryId(subChunk, nrOfBinaries);
		}

			subChunk = parseNSBStructure();
			if (subChunk.getTypeId() == NSBChunk.CHUNK_TYPE_ID_BINARY_PACKAGE_IDX) {
				parseBinaryPackageIdx(nsbChunk, nrOfBinaries);
			}
	}

	/**
	 * Consumes nrOfBinaries big-endian 8-byte ids, 8 bytes each, and only prints them.
	 */
	private void parseBinaryId(NSBChunk nsbChunk, int nrOfBinaries) {
		System.out.println("Chunk is a Binary-Id.");
		for (int i=0; i<nrOfBinaries; i++) {
			System.out.print("\tData: ");
			printOutByte(TYPE_HEX, byteIdx, 8);

			long binaryId = getLong(data);
			System.out.println("\t\tbinaryId: " + binaryId);
		}
	}

	/**
	 * Consumes nrOfBinaries 2-byte unsigned indexes (0..65535) and collects them in a local list.
	 */
	private void parseBinaryPackageIdx(NSBChunk nsbChunk, int nrOfBinaries) {
		System.out.println("Chunk is a Binary-Package-Idx.");
		
		List<Integer> binaryIdxs = new ArrayList<Integer>();
		for (int i=0; i<nrOfBinaries; i++) {
			System.out.print("\tData: ");
			printOutByte(TYPE_HEX, byteIdx, 2);

			int idx = getShort(data);
			System.out.println("\t\tbinary package Idx: " + idx);
			binaryIdxs.add(idx);
		}

	}

	/**
	 * Reads a 4-byte panorama count, then six sub-chunk headers in fixed order: ids, geo
	 * locations, images, binary mask, visibility, and last either a per-panorama coverage area or
	 * a single one.
	 */
	private void parsePanoramas(NSBChunk nsbChunk) {
		
		System.out.println("Chunk is a Panoramas.");
		
		int nrOfPanoramas=0;
		
		System.out.print("\tData: ");
		printOutByte(TYPE_HEX, byteIdx, 4);

		nrOfPanoramas = getInt(data);
		System.out.println("\t\tNumber of Panaoramas: " + nrOfPanoramas);
		
		
		NSBChunk subChunk = parseNSBStructure();
		if (subChunk.getTypeId() == NSBChunk.CHUNK_TYPE_ID_PANORAMA_ID) {
			parsePanoramaId(subChunk, nrOfPanoramas);
		}
			
			subChunk = parseNSBStructure();
			if (subChunk.getTypeId() == NSBChunk.CHUNK_TYPE_ID_PANORAMA_GEO_LOCATION) {
				parsePanoramaGeoLocation(subChunk);
			}
			
			subChunk = parseNSBStructure();
			if (subChunk.getTypeId() == NSBChunk.CHUNK_TYPE_ID_PANORAMA_IMAGES) {
				parsePanoramaImages(subChunk);
			}
			
			subChunk = parseNSBStructure();
			if (subChunk.getTypeId() == NSBChunk.CHUNK_TYPE_ID_PANORAMA_BINARY_MASK) {
				parsePanoramaBinaryMask(subChunk);
			}

			subChunk = parseNSBStructure();
			if (subChunk.getTypeId() == NSBChunk.CHUNK_TYPE_ID_PANORAMA_BINARY_VISIBILITY) {
				parsePanoramaBinaryVisibility(subChunk);
			}
			
			subChunk = parseNSBStructure();
			if (subChunk.getTypeId() == NSBChunk.CHUNK_TYPE_ID_PANORAMA_COVERAGE_AREA) {
				parsePanoramaCoverageArea(subChunk);
			} else if (subChunk.getTypeId() == NSBChunk.CHUNK_TYPE_ID_PANORAMA_SINGLE_COVERAGE_AREA) {
				parsePanoramaSingleCoverageArea(subChunk);
			}
	}
	
	/**
	 * Builds the panorama list in stream order and stores it on the metacell; every later panorama
	 * handler iterates this list, so its size sets how many entries they read.
	 */
	private void parsePanoramaId(NSBChunk nsbChunk, int nrOfPanoramas) {
		
		System.out.println("Chunk is a Panorama Ids.");
		
		List<PanomapPo> panomapPos = new ArrayList<PanomapPo>();
		
		for (int i=0; i<nrOfPanoramas; i++) {
			PanomapPo panomapPo = new PanomapPo();
			// The 8-byte id is kept as the decimal text of a signed long, so ids with the top bit
			// set come out negative.
			panomapPo.panomapId = ""+(getLong(data));
			System.out.println("\t\t#" + i + " - PanoramaId: " + panomapPo.panomapId);
			panomapPos.add(panomapPo);
		}
		metacellPo.setPanomapPos(panomapPos);
		System.out.println();
    }

	/**
	 * Note Lon Lat is stored as an "unsigned long", mapped to the range
	 * [(-180, -90);(180, 90)].
	 */
	private void parsePanoramaGeoLocation(NSBChunk nsbChunk) {
		System.out.println("Chunk is a Panorama Geo Location.");
		List<PanomapPo> panomapPos = metacellPo.getPanomapPos();
		// Each panorama takes 12 bytes: unsigned longitude, unsigned latitude and signed altitude,
		// 4 bytes each.
		for (int i=0; i<panomapPos.size(); i++) {
			PanomapPo panomapPo = panomapPos.get(i);
			long lon = getUInt(data);
			long lat = getUInt(data);
			int alt = getInt(data);
			// Scale the value to the [-180,-90;180,90] range.
			panomapPo.cameraPositionLon = 180.0 * lon / 2147483648.0 - 180.0;
			panomapPo.cameraPositionLat = 90.0 * lat / 2147483648.0 - 90.0;
			// Altitude is stored in thousandths, so 12345 becomes 12.345.
			panomapPo.cameraPositionAlt = alt / 1000.0;
			System.out.println("\t\t#" + i + " - Panorama Cam (lat/lon/alt): (" + panomapPo.cameraPositionLat + "/" + panomapPo.cameraPositionLon + "/" + panomapPo.cameraPositionAlt + ")");
			metacellPo.getPanomapPos().set(i, panomapPo);
		}
		System.out.println();
    }

	private void parsePanoramaImages(NSBChunk nsbChunk) {
		System.out.println("Chunk is a Panorama Images.");

		// The body is one packed string list holding four URLs per panorama, in panorama order.
		byte[] stringListData = new byte[checkedLength(nsbChunk.getDataSize())];
		for (int i=0; i<stringListData.length; i++) {
			stringListData[i] = getByte(data);
		}
		List<String> panoramaImageUrls = parseStringList(stringListData);
		
		List<PanomapPo> panomapPos = metacellPo.getPanomapPos();
		
		for (int i = 0; i < panomapPos.size(); i++) {
            PanomapPo panomapPo = panomapPos.get(i);
            for (int j = 0; j < 4; j++) {
                // The URLs of panorama i sit at positions 4i to 4i+3; for panorama 2 they are 8 to
                // 11.
                String url = panoramaImageUrls.get(i * 4 + j);
                System.out.println("\t\t#" + i + " - Panorama Url #" + j + ": " + url);
                // The level is chosen by the file suffix, not by the position; a URL with none of
                // the four suffixes is printed but not stored.
                if (url.contains("_7.ktx"))
                    panomapPo.lowKtxUrl = url;
                else if (url.contains("_8.ktx"))
                    panomapPo.mediumKtxUrl = url;
                else if (url.contains("_9.ktx"))
                    panomapPo.highKtxUrl = url;
                else if (url.contains("_10.ktx"))
                    panomapPo.ultraKtxUrl = url;

            }
            metacellPo.getPanomapPos().set(i, panomapPo);
        }
		System.out.println();
    }
	
	private void parsePanoramaBinaryMask(NSBChunk nsbChunk) {
		System.out.println("Chunk is a Panorama Binary mask.");
		System.out.println("\tData: ");
		// The leading width byte is read and printed only; each mask below is still read as one
		// full byte.
		int width = getByte(data);
		System.out.println(" Bitmask width: " + width);
		
		for (int i = 0; i < metacellPo.getPanomapPos().size(); i++) {
            // One mask byte is read per panorama, in the order of the id chunk, taken as 0..255.
            int bitMask = getByte(data) & 0xff;
            String bitMaskStr = Integer.toBinaryString(bitMask);
            System.out.println("\t\tPanoramap#" + i + " Bitmask: " + bitMask +" (" + bitMaskStr + ") ");
            // The number of set bits in this mask tells the visibility handler how many quantized
            // values belong to this panorama.
            metacellPo.getPanomapPos().get(i).binaryBitMask = bitMask;
        }
		
		System.out.println();
    }

	/**
	 * The mask is a sequence of (count x bitWidth) bits and represents the sequence 
	 * of all quantized visibility confidences per Panorama Id in the order of the previous
	 * chunk type 0x0121. Please note that only the confidences of Panoramas contributing 
	 * to the binary according to their Panorama Binary Mask are considered and stored.
	 * */
	private void parsePanoramaBinaryVisibility(NSBChunk nsbChunk) {
		// A 13-byte header (two floats, a 4-byte count, a 1-byte width) precedes the packed bits;
		// low and high are printed but not applied to the values.
		System.out.println("Chunk is a Panorama Binary Visibility Mask.");
		System.out.println("\tData: ");
		printOutByte(TYPE_HEX, byteIdx, 13);

		float low = getFloat(data);
		float high = getFloat(data);
		int count = getInt(data);
		int bitWidth = getByte(data);
		System.out.println("\t\tLow: " + low);
		System.out.println("\t\thigh: " + high);
		System.out.println("\t\tcount: " + count);
		System.out.println("\t\tbitWidth: " + bitWidth);
		
		// The width comes from a signed byte, so a stored value of 128 or more arrives negative
		// and is rejected here together with a negative count.
		if (count < 0 || bitWidth < 0) {
			throw new IndexOutOfBoundsException("Invalid visibility mask size: " + count + "/" + bitWidth);
		}
		// Computed in long so a large count times width cannot overflow; this is the bit total
		// rounded up to whole bytes, so count 5 and width 3 give 15 bits, and (15 + 7) / 8 = 2
		// bytes.
		int nrOfBytes = checkedLength(((long) count * bitWidth + 7) / 8);
		System.out.println("\t\tnrOfBytes: " + nrOfBytes);

		byte[] visibilityBytes = new byte[nrOfBytes];
		for (int i=0; i<nrOfBytes; i++){
			visibilityBytes[i] = getByte(data);
		}

		int bitIdxStart = 0;
		// Values are packed back to back across byte boundaries: panorama i contributes
		// bitCount(mask) values of bitWidth bits each, so with width 3 and masks 0b101 and 0b1 the
		// values start at bits 0, 3 and 6.
		for (int i=0; i<metacellPo.getPanomapPos().size(); i++) {
			int bitMask = metacellPo.getPanomapPos().get(i).binaryBitMask;
			for (int j=0; j<Integer.bitCount(bitMask); j++) {
				int quantizedValue = 0;
				System.out.println("i/j: " + i + "/" + j + " bitIdxStart: " + bitIdxStart);
				for (int bitIdx = bitIdxStart; bitIdx<bitIdxStart+bitWidth; bitIdx++) {
					int val = getBit(visibilityBytes, bitIdx);
					// Bits are read most significant first, so the bits 1, 0, 1 build the value 5.
					quantizedValue = (quantizedValue << 1) | val;
				}
				System.out.println("\ti/j: " + i + "/" + j + ": " + quantizedValue);
				System.out.println();
				bitIdxStart += bitWidth;
			}
		}
		System.out.println();

	}

	/* The index into the Geographic Area and road network catalogs. */
	private void parsePanoramaCoverageArea(NSBChunk nsbChunk) {
		// One 4-byte area id per panorama, read in the order of the panorama id chunk.
		for (int i=0; i<metacellPo.getPanomapPos().size(); i++) {
			metacellPo.getPanomapPos().get(i).coverageAreaId = getInt(data);
			System.out.println("coverageId: " + metacellPo.getPanomapPos().get(i).coverageAreaId);
		}
	}

	/*
	 * Optimized version of previous chunk type 0x0126 for the case that a coverage
	 * area id would be valid for all panoramas of a single binary .
	 */
	private void parsePanoramaSingleCoverageArea(NSBChunk nsbChunk) {
		// A single 4-byte area id stored on the metacell instead of one per panorama.
		metacellPo.setAreaId(getInt(data));
	}

	/**
	 * The sequence of concatenated, null-terminated strings is encoded in a special packed form.
	 * If the sequence is empty, then the chunk length is set to zero.
	 * A non-empty sequence is encoded as follows:
	 * Field of 4 bytes: The number of strings in the list.
	 * Field of 4 bytes: Not specified, reserved.
	 * N-1 times the following:
	 * 		Field of 1 byte: Index of starting common character starting from the left,
	 * 		must be smaller than 256. First string is stored completely, no common range.
	 * 		Field of 1 byte: Index of ending common character starting from the right,
	 * 		must be smaller than 256. First string is stored completely, no common range.
	 * The following Content String: Must be at least of length 1. First string in the list in full.
	 * Remaining are the delta strings to the right of the removed common ranges.
	 * Remaining part must have at least length 1.
	 * Special case: equal but neighboring strings (for example ["A\0", "A\0"]) are encoded as (starting-index=0,
	 * ending-index=1) deltastring=A.
	 */
	private List<String> parseStringList (byte[] stringListData) {
		// Reads from its own buffer with a local index and leaves byteIdx untouched.
		int idx = 0;
		List<String> stringList = new ArrayList<String>();

		int nrOfStringInTheList = getInt(stringListData, idx);
		idx+=4;
		// reserved field
		getInt(stringListData, idx);
		idx+=4;
		
		// Each string after the first needs two range bytes, so a count of n needs at least 2(n-1)
		// bytes past the 8-byte header; a count below 1 is rejected.
		if (nrOfStringInTheList < 1 || nrOfStringInTheList - 1 > (stringListData.length - idx) / 2) {
			throw new IndexOutOfBoundsException("Invalid number of strings in the list: " + nrOfStringInTheList);
		}
		
		int[] rangeStart = new int[nrOfStringInTheList-1];
		int[] rangeEnd = new int[nrOfStringInTheList-1];
		for (int i=0; i<rangeStart.length;i++) {
			rangeStart[i] = getByte(stringListData, idx);
			idx++;
			rangeEnd[i] = getByte(stringListData, idx);
			idx++;
		}
		
		String[] deltaString = new String[nrOfStringInTheList-1]; 
		StringBuffer sB = new StringBuffer();
		int ch = -1;
		// Strings end at a 0 byte; each byte is cast to char, so bytes 0x80 and above sign-extend
		// into the U+FF80..U+FFFF range.
		while((ch = getByte(stringListData, idx)) != 0) {
			sB.append((char)ch);
			idx++;
		}
		idx++;
		stringList.add(sB.toString());

		ch = -1;
		sB = new StringBuffer();
		int deltaStringCnt = 0;
		while (deltaStringCnt < deltaString.length) {
			while((ch = getByte(stringListData, idx)) != 0) {
				sB.append((char)ch);
				idx++;
			} 
			idx++;
			deltaString[deltaStringCnt] = sB.toString();
			sB = new StringBuffer();
			deltaStringCnt++;
		}

		String stringListChunk = stringList.get(0);
		for (int i=0; i<nrOfStringInTheList-1; i++) {
			// Each string is rebuilt from the one before it: with previous "abc_7.ktx", start 4,
			// end 4 and delta "8", this gives "abc_" + "8" + ".ktx" = "abc_8.ktx".
			String str = stringListChunk.substring(0, rangeStart[i]) + deltaString[i] + stringListChunk.substring(stringListChunk.length()-rangeEnd[i]);
			stringList.add(str);
			stringListChunk = str;
		}
		
		return stringList;
	}
	
	/**
	 * Takes a long so that products computed in long are checked before narrowing; accepts 0 up to
	 * the bytes left after the cursor, so with 100 bytes and byteIdx 90 the largest allowed length
	 * is 10.
	 */
	private int checkedLength(long length) {
		if (length < 0 || length > data.length - byteIdx) {
			throw new IndexOutOfBoundsException("Length " + length + " exceeds remaining data at offset " + byteIdx);
		}
		return (int) length;
	}

	/**
	 * Bit 0 is the most significant bit of byte 0; bitIndex 10 reads byte 1 shifted right by 5.
	 * Any sign extension lands above the bit kept by the mask.
	 */
	private int getBit(byte[] data, int bitIndex) {
		int tByteIdx = bitIndex / 8;
		int val = (data[tByteIdx]) >> (8-1-bitIndex % 8);
		return val & 1;
	}

	/**
	 * Big-endian signed 32-bit read at the cursor; masking each byte stops sign extension, so 00
	 * 00 01 02 gives 258.
	 */
	private int getInt(byte[] data) {
		int val = (data[byteIdx]&0xff) << 24 | (data[byteIdx+1]&0xff) << 16 | (data[byteIdx+2]&0xff) << 8 | (data[byteIdx+3]&0xff) << 0;
		byteIdx += 4;
		return val;
	}
	/**
	 * Same big-endian decode at an explicit index without moving the cursor; used for the detached
	 * string-list buffer.
	 */
	private int getInt(byte[] data, int idx) {
		int val = (data[idx]&0xff) << 24 | (data[idx+1]&0xff) << 16 | (data[idx+2]&0xff) << 8 | (data[idx+3]&0xff) << 0;
		return val;
	}
	
	/**
	 * Like getInt but widened to long before shifting, so FF FF FF FF gives 4294967295 instead of
	 * -1.
	 */
	private long getUInt(byte[] data) {
		long val = (long)(data[byteIdx]&0xff) << 24 | (long)(data[byteIdx+1]&0xff) << 16 | (long)(data[byteIdx+2]&0xff) << 8 | (long)(data[byteIdx+3]&0xff) << 0;
		byteIdx += 4;
		return val;
	}

	
	/**
	 * Big-endian unsigned 16-bit read, giving 0..65535; chunk type ids are compared in this form.
	 */
	private int getShort(byte[] data) {
		int val = (data[byteIdx]&0xff) << 8 | (data[byteIdx+1]&0xff) << 0;
		byteIdx +=2;
		return val;
	}

	/**
	 * Returns the signed byte at the cursor and advances by one; a null or empty array yields 0
	 * but still moves the cursor.
	 */
	private byte getByte(byte[] data) {
		byte val = (data == null || data.length == 0)?0:data[byteIdx];
		byteIdx++;
		return val;
	}

	/**
	 * Indexed byte read with no cursor movement; a null or empty array yields 0.
	 */
	private byte getByte(byte[] data, int idx) {
		byte val = (data == null || data.length == 0)?0:data[idx];
		return val;
	}
	
	/**
	 * Returns the byte at the cursor as an int without masking, and advances by one.
	 */
	private int getUByte(byte[] data) {
		int val = data[byteIdx];
		byteIdx++;
		return val;
	}
	
	/**
	 * Two big-endian bytes combined into one 16-bit char.
	 */
	private char getChar(byte[] data) {
		char val = (char) (((0xff & data[byteIdx]) << 8) | (0xff & data[byteIdx + 1]) << 0);
		byteIdx +=2;
		return val;
	}

	/**
	 * Big-endian 64-bit read; each byte is masked and widened to long before shifting, so no sign
	 * bits leak into the higher bytes.
	 */
	private long getLong(byte[] data) {
		long val = ((long)(0xff & data[byteIdx+0]) << 56) | ((long)(0xff & data[byteIdx + 1]) << 48) | ((long)(0xff & data[byteIdx + 2]) << 40)
				| ((long)(0xff & data[byteIdx + 3]) << 32) | ((long)(0xff & data[byteIdx + 4]) << 24) | ((long)(0xff & data[byteIdx + 5]) << 16) 
				| ((long)(0xff & data[byteIdx + 6]) << 8) | ((long)(0xff & data[byteIdx + 7]) << 0);
		byteIdx += 8;
		return val;
	}

	/**
	 * Reinterprets the next 4 big-endian bytes as IEEE 754 single-precision bits.
	 */
	private float getFloat(byte[] data) {
		return Float.intBitsToFloat(getInt(data));
	}

	/**
	 * Reinterprets the next 8 big-endian bytes as IEEE 754 double-precision bits.
	 */
	public double getDouble(byte[] data) {
		return Double.longBitsToDouble(getLong(data));
	}

}
