/*
 * Checks the augmented-reality plug-in's grid arithmetic and its three file readers against
 * hand-built and sample inputs. The Model's metacell ids and the MosQuadBlock keys are tested for
 * their corners and encoded fields. The metacell XML reader is tested for trimming, mixed-case
 * tags and the tile and building URLs it derives. CS3DParser is run on a sample building and on
 * truncated data, and BinaryMetacellParser on an NSB stream that nsb builds chunk by chunk. The
 * last test runs both parsers' main methods on files written to the paths they read.
 */
package com.velvorix.rdfviewer.augmented.reality;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velvorix.rdfviewer.augmented.reality.po.MetacellPo;
import com.velvorix.rdfviewer.augmented.reality.po.PanomapPo;
import com.velvorix.rdfviewer.augmented.reality.po.ThreeDPo;
import com.velvorix.rdfviewer.augmented.reality.utils.FileUtils;
import com.velvorix.rdfviewer.augmented.reality.utils.MosQuadBlock;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Test;

public class ParsersTest {

	@Test
	public void metacellIdAndCornersFollowTheGridOfZoomLevel18() {
		Model model = new Model();
		assertEquals(85899476992L, (long) model.getMetaCellId(0, 0));
		assertArrayEquals(new double[] {0, 0}, model.getLowerLeftLatLon(85899476992L), 0);
		// One cell spans 360 / 2^18 = 0.001373291015625 degrees in latitude and in longitude, so
		// this is the upper-right corner of cell 0/0.
		assertArrayEquals(new double[] {360.0 / (1 << 18), 360.0 / (1 << 18)}, model.getUpperRightLatLon(85899476992L), 1e-12);
		long id = model.getMetaCellId(48.1372, 11.575);
		assertEquals(95088156908L, id);
		assertTrue(model.getLowerLeftLatLon(id)[0] <= 48.1372 && model.getUpperRightLatLon(id)[0] > 48.1372);
		assertTrue(model.getLowerLeftLatLon(id)[1] <= 11.575 && model.getUpperRightLatLon(id)[1] > 11.575);
		// An id that is not a metacell id gives -1, -1 instead of throwing.
		assertArrayEquals(new double[] {-1, -1}, model.getLowerLeftLatLon(12345L), 0);
	}

	@Test
	public void quadBlockKeyHoldsLevelRowAndColumn() {
		assertEquals(23, new MosQuadBlock(3, 1, 2).getKey());
		assertEquals(3, MosQuadBlock.getBlockForKey(23).getX());
		assertEquals(1, MosQuadBlock.getBlockForKey(23).getY());
		MosQuadBlock block = new Model().generateQuadBlock(48.1372, 11.575);
		assertEquals(23772074102L, block.getKey());
		assertTrue(block.getBottomLatitude() <= 48.1372 && block.getTopLatitude() > 48.1372);
		// the maximum level, whose 2^31 columns overflow an int
		MosQuadBlock finest = MosQuadBlock.getBlockAroundLatLon(48.1372, 11.575, MosQuadBlock.MAX_LEVEL);
		assertTrue(finest.getLeftLongitude() <= 11.575 && finest.getRightLongitude() > 11.575);
		assertTrue(finest.getBottomLatitude() <= 48.1372 && finest.getTopLatitude() > 48.1372);
		try {
			// 8 = 2^3 puts the level marker on bit 3, an odd bit.
			MosQuadBlock.getBlockForKey(8);
			fail();
		} catch (IllegalArgumentException e) {
			// the level marker must sit on an even bit
		}
	}

	@Test
	public void metacellXmlGivesPanoramasWithTileUrlsAndBuildings() throws Exception {
		File file = File.createTempFile("metacell", ".xml");
		// The XML has a padded latitude, a blank longitude, tags in mixed case and a second
		// building with an empty package, to show how the parser treats each.
		Files.write(file.toPath(), ("<Metacells><Metacell><ID>95088156908</ID><Position><Lat_LL_Corner> 48.1 </Lat_LL_Corner><Lon_LL_Corner></Lon_LL_Corner></Position>"
				+ "<Panomaps><Panomap><PanomapId>ab/12345678</PanomapId><Position><Latitude>48.13</Latitude><Longitude>11.57</Longitude></Position>"
				+ "<CameraOrientation><Heading>42.5</Heading></CameraOrientation><Buildings><id>77</id><PACKAGE> 3/bldg/9 </PACKAGE></Buildings><Buildings><ID>78</ID><Package></Package></Buildings>"
				+ "</Panomap></Panomaps></Metacell></Metacells>").getBytes("UTF-8"));
		MetacellPo metacell = new MetacellParser().parseMetaCellFile(5L, file);
		file.delete();
		assertEquals(95088156908L, metacell.getMetacellId());
		assertEquals(48.1, metacell.getBboxLowerLeftLat(), 0);
		// The blank longitude reads as 0.
		assertEquals(0, metacell.getBboxLowerLeftLon(), 0);
		PanomapPo panomap = metacell.getPanomapPos().get(0);
		assertEquals(42.5, panomap.cameraOrientationHeading, 0);
		// The panorama takes its metacell id from the file's ID element, not from the 5 passed in.
		assertEquals(Long.valueOf(95088156908L), panomap.metacellId);
		// Traced from the expected URL: id ab/12345678 gives the folder ab/0012/34/56/78, i.e. the
		// digits padded to 0012345678 and split 4/2/2/2, and imageUrlMap.get(9)[2][1][0] is the
		// tile named _r9_f2_x1_y0.
		assertEquals(Model.urlPrefix + "/ab/0012/34/56/78/12345678_r9_f2_x1_y0.jpg", panomap.imageUrlMap.get(9)[2][1][0]);
		// At resolution 11, face 5 holds 8 entries in its first index.
		assertEquals(8, panomap.imageUrlMap.get(11)[5].length);
		assertEquals("77", panomap.buildingPos.get(0).id);
		// The package text is trimmed and placed after the URL prefix with the suffix .cs3d.zip;
		// an empty package gives no URL at all.
		assertEquals(Model.urlPrefix + "/3/bldg/9.cs3d.zip", panomap.buildingPos.get(0).url);
		assertEquals(null, panomap.buildingPos.get(1).url);
	}

	/**
	 * Copies the sample building zip into a new temporary folder and unzips that copy, returning
	 * the first extracted file, which callers may then overwrite.
	 */
	private static File sampleCs3d() throws IOException {
		File zip = new File(Files.createTempDirectory("cs3d").toFile(), "658049807.cs3d.zip");
		Files.copy(new File("../stubs/cdn/3/bldg/658049807.cs3d.zip").toPath(), zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return FileUtils.unzipFile(zip).get(0);
	}

	@Test
	public void cs3dGivesTheGeoOffsetVerticesAndFacesAndRefusesTruncatedData() throws Exception {
		File file = sampleCs3d();
		ThreeDPo building = new CS3DParser(file).parseFile();
		assertEquals("24187775", building.getLroId());
		assertEquals(48.13705, building.getGeoOffsetLatitude(), 1e-6);
		assertEquals(11.575, building.getGeoOffsetLongitude(), 1e-6);
		assertEquals(8, building.getVertexs().length);
		assertEquals(10, building.getVertexs()[6][0], 0.01);
		assertEquals(12, building.getVertexs()[6][2], 0.01);
		assertEquals(12, building.getFaceVertexList().size());
		assertArrayEquals(new int[] {3, 4, 7}, building.getFaceVertexList().get(11));
		byte[] data = Files.readAllBytes(file.toPath());
		// Overwrites the extracted copy in place with its last 20 bytes cut off; the sample zip
		// stays whole.
		Files.write(file.toPath(), Arrays.copyOf(data, data.length - 20));
		try {
			new CS3DParser(file).parseFile();
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().startsWith("Invalid CS3D data"));
		}
	}

	/**
	 * One chunk as laid out here: a 2-byte type, a 4-byte size that counts the 10 header bytes (2
	 * + 4 + 4) plus the data, the 4-byte data length, then the data; DataOutputStream writes
	 * big-endian, so empty data gives size 10.
	 */
	private static void chunk(DataOutputStream out, int typeId, byte[] data) throws IOException {
		out.writeShort(typeId);
		out.writeInt(10 + data.length);
		out.writeInt(data.length);
		out.write(data);
	}

	/** A packed string list: the first string whole, then each as a change of the one before. */
	private static byte[] stringList(String first, String... changes) throws IOException {
		// Layout: the string count, an int 0, two bytes for each change, then every string
		// NUL-terminated. changes comes in triples of two numbers and the new text, so its length
		// must be a multiple of 3; e.g. nine entries give a count of 1 + 9 / 3 = 4.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(1 + changes.length / 3);
		out.writeInt(0);
		for (int i = 0; i < changes.length; i += 3) {
			out.writeByte(Integer.parseInt(changes[i]));
			out.writeByte(Integer.parseInt(changes[i + 1]));
		}
		out.writeBytes(first + "\0");
		for (int i = 2; i < changes.length; i += 3) {
			out.writeBytes(changes[i] + "\0");
		}
		return bytes.toByteArray();
	}

	/** An NSB stream of one metacell with one package, one binary and one panorama. */
	static byte[] nsb() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] {(byte) 0x89, 'N', 'S', 'B', 13, 10, 26, 10});
		out.writeShort(0xC5C0);
		out.writeInt(0);
		out.writeInt(9);
		out.writeByte(1);
		// The same quad block id that getQuadBlockId must return, and the key of the block around
		// 48.1372 / 11.575.
		out.writeLong(23772074102L);
		chunk(out, 0x0100, new byte[0]);
		chunk(out, 0x0102, stringList("http://cdn/pkg/1.zip"));
		chunk(out, 0x0110, new byte[0]);
		chunk(out, 0x0111, new byte[] {0, 0, 0, 0, 1});
		chunk(out, 0x0112, new byte[] {0, 0, 0, 0, 0, 0, 0, 77});
		chunk(out, 0x0113, new byte[] {0, 0});
		chunk(out, 0x0120, new byte[] {0, 0, 0, 1});
		// 0x30 0x39 in the last two bytes make 12345, the panorama id the test expects.
		chunk(out, 0x0121, new byte[] {0, 0, 0, 0, 0, 0, 0x30, 0x39});
		ByteArrayOutputStream location = new ByteArrayOutputStream();
		DataOutputStream locationOut = new DataOutputStream(location);
		// (11.575 + 180) * 2^31 / 180 is about 2.29e9, more than Integer.MAX_VALUE; Math.round
		// gives a long and the int cast keeps its low 32 bits, a negative int with the same bit
		// pattern. One step here is 180 / 2^31, about 8.4e-8 degrees.
		locationOut.writeInt((int) Math.round((11.575 + 180) * 2147483648.0 / 180));
		// Latitude the same way over 90 degrees: (48.1372 + 90) * 2^31 / 90 is about 3.30e9, also
		// cut to 32 bits, with steps of about 4.2e-8 degrees, inside the test's 1e-7 tolerance.
		locationOut.writeInt((int) Math.round((48.1372 + 90) * 2147483648.0 / 90));
		// 1500 gives the altitude 1.5 the test expects.
		locationOut.writeInt(1500);
		chunk(out, 0x0122, location.toByteArray());
		// Traced through the expected URLs: keeping the first 4 and last 4 characters of p/x_7.ktx
		// and putting 8 between gives p/x_8.ktx, and the next two changes give p/x_9.ktx and
		// p/x_10.ktx.
		chunk(out, 0x0123, stringList("p/x_7.ktx", "4", "4", "8", "4", "4", "9", "4", "4", "10"));
		// the panorama's mask has its highest bit set: two values of 3 bits, 5 and 1
		chunk(out, 0x0124, new byte[] {1, (byte) 0x81});
		chunk(out, 0x0125, new byte[] {0, 0, 0, 0, 0x3f, (byte) 0x80, 0, 0, 0, 0, 0, 2, 3, (byte) 0xA4});
		// 42 is the area id the test expects back.
		chunk(out, 0x0127, new byte[] {0, 0, 0, 42});
		out.writeShort(0xFFFF);
		return bytes.toByteArray();
	}

	@Test
	public void nsbGivesTheMetacellsPanoramasWithTheirKtxUrlsByResolution() throws Exception {
		File file = File.createTempFile("metacell", ".nsb");
		Files.write(file.toPath(), nsb());
		BinaryMetacellParser parser = new BinaryMetacellParser();
		parser.parse(file);
		file.delete();
		assertEquals(Long.valueOf(23772074102L), parser.metacellPo.getQuadBlockId());
		assertEquals("[http://cdn/pkg/1.zip]", parser.metacellPo.getPackageUrls().toString());
		assertEquals(42, parser.metacellPo.getAreaId());
		PanomapPo panorama = parser.metacellPo.getPanomapPos().get(0);
		assertEquals("12345", panorama.panomapId);
		assertEquals(48.1372, panorama.cameraPositionLat, 1e-7);
		assertEquals(11.575, panorama.cameraPositionLon, 1e-7);
		assertEquals(1.5, panorama.cameraPositionAlt, 0);
		assertEquals("p/x_7.ktx", panorama.lowKtxUrl);
		assertEquals("p/x_8.ktx", panorama.mediumKtxUrl);
		assertEquals("p/x_9.ktx", panorama.highKtxUrl);
		assertEquals("p/x_10.ktx", panorama.ultraKtxUrl);
		assertEquals(0x81, panorama.binaryBitMask);
	}

	@Test
	public void mainsParseTheFileAtTheirFixedPath() throws Exception {
		// Both main methods take no arguments and read these fixed paths, so the test writes its
		// NSB data and a sample CS3D file there and deletes them afterwards.
		File nsb = new File("C:\\Data\\TCS\\JourneyView\\BinaryMetacells\\23278277085bin\\93113066426.nsb");
		File cs3d = new File("C:\\Users\\demo\\tmp\\jv\\buildingoverlays\\3\\bldg\\658115345.cs3d\\24192294.cs3d");
		Files.write(nsb.toPath(), nsb());
		Files.copy(sampleCs3d().toPath(), cs3d.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Output and error both go into one buffer; the finally block restores the streams even
		// when a main throws.
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(printed, true));
			System.setErr(new PrintStream(printed, true));
			BinaryMetacellParser.main(new String[0]);
			CS3DParser.main(new String[0]);
		} finally {
			System.setOut(out);
			System.setErr(err);
			nsb.delete();
			cs3d.delete();
		}
		assertTrue(printed.toString().contains("#0 - PanoramaId: 12345"));
		assertTrue(printed.toString().contains("Panorama Url #2: p/x_9.ktx"));
		// Passing the output as the message shows all of it when the word Exception turns up.
		assertTrue(printed.toString(), !printed.toString().contains("Exception"));
	}
}
