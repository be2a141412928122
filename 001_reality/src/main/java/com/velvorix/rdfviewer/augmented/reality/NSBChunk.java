package com.velvorix.rdfviewer.augmented.reality;

/**
 * The Chunk is the smallest unit of data for the streaming service. Each chunk is headed by the chunk size and the chunk’s type.
 * 
 * The types specify 
 *  
 *      1)	package url’s from which binaries can be downloaded.
 *      2)	Binary chunk types (e.g. header chunk, text & landmark file chunk)
 *      3)	Binary chunk binaries (e.g. header data, binary text data, binary landmark data)
 *      4)	View dependent data chunks. 
 *      
 * The client receives the chunks and has to assemble them to their origin package.    
 */
public class NSBChunk{
	
	/**
	 * Chunk type ids. Packages use 0x100 to 0x102, binaries 0x110 to 0x113 and panoramas 0x120 to
	 * 0x127. Each value must stay unique, because a chunk's kind is known only from its typeId.
	 */
	public static final int CHUNK_TYPE_ID_METACELL				= 0xC5C0; // 50624
	
	public static final int CHUNK_TYPE_ID_PACKAGES				= 0x100; // 256
	public static final int CHUNK_TYPE_ID_PACKAGE_URL			= 0x102;    
	public static final int CHUNK_TYPE_ID_BINARIES				= 0x110; // 272
	public static final int CHUNK_TYPE_ID_BINARY_TYPE			= 0x111; // 273
	public static final int CHUNK_TYPE_ID_BINARY_ID				= 0x112; // 274
	public static final int CHUNK_TYPE_ID_BINARY_PACKAGE_IDX	= 0x113; // 275
	
	public static final int CHUNK_TYPE_ID_PANORAMAS				= 0x120; // 288
	public static final int CHUNK_TYPE_ID_PANORAMA_ID			= 0x121; // 289
	public static final int CHUNK_TYPE_ID_PANORAMA_GEO_LOCATION	= 0x122; // 290
	public static final int CHUNK_TYPE_ID_PANORAMA_IMAGES		= 0x123; // 291
	public static final int CHUNK_TYPE_ID_PANORAMA_BINARY_MASK	= 0x124; // 292
	public static final int CHUNK_TYPE_ID_PANORAMA_BINARY_VISIBILITY = 0x125; // 293
	public static final int CHUNK_TYPE_ID_PANORAMA_COVERAGE_AREA = 0x126;
	public static final int CHUNK_TYPE_ID_PANORAMA_SINGLE_COVERAGE_AREA = 0x127;
	
	/**
	 * Initial typeId of a new chunk. It is negative, so it cannot equal any type id or the 0xFFFF
	 * end marker, which lets an unset chunk be told apart from one that has been read.
	 */
	public static final int START_OF_STREAM 					= -0x01; // -1
	public static final int END_OF_STREAM_MARKER 				= 0xFFFF; // 65535
	
	/**
	 * Binary type codes are a separate numbering from the chunk type ids above, so 0 to 5 here do
	 * not clash with them.
	 */
	public static final int BINARY_TYPE_BUILDING				= 0;
	public static final int BINARY_TYPE_TERRAIN					= 1;
	public static final int BINARY_TYPE_LANDMARK				= 2;
	public static final int BINARY_TYPE_TRANSIT					= 3;
	public static final int BINARY_TYPE_DSM_HORIZONTAL_TERRAIN	= 4;
	public static final int BINARY_TYPE_DSM_HORIZONTAL_BUILDING	= 5;
	
	/**
	 * the chunk's type
	 */
	private int typeId				= START_OF_STREAM;
	
	/**
	 * the size of the whole chunk.
	 */
	private int chunkSize;                    
	
	/**
	 * the size of the data array.
	 */
	private int dataSize;                     

	/**
	 * the data bytes
	 */
	private byte[] data;                           
	
	public int getTypeId() {
		return typeId;
	}
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
	public int getChunkSize() {
		return chunkSize;
	}
	public void setChunkSize(int chunkSize) {
		this.chunkSize = chunkSize;
	}
	public int getDataSize() {
		return dataSize;
	}
	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
}
