/*
 * Drives the Journey View plug-in through the host's UI, with plain-http requests sent to a local
 * server that serves the files under ../stubs/cdn. Each test empties the download folder under
 * Model.userHome, opens the host with Example's plug-ins and keeps the plug-in's Controller to
 * read its model and config panel. Actions go through button texts, map clicks and the popup menu.
 * Results are checked in the model, in files on disk, in the log and in pixel counts of the
 * painted map or, for OpenGL output, of the screen as Robot reads it.
 */
package com.velvorix.rdfviewer.augmented.reality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.example.Example;
import com.velvorix.example.TestSupport;
import com.velvorix.rdf_psf_lite.util.WgsRectangle;
import com.velvorix.rdfviewer.augmented.reality.po.BuildingPo;
import com.velvorix.rdfviewer.augmented.reality.po.PanomapPo;
import com.velvorix.rdfviewer.augmented.reality.utils.FileUtils;
import com.velvorix.stubs.CdnServer;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.media.opengl.awt.GLCanvas;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class RealityTest extends TestSupport {

	/**
	 * One server for the whole class, started before the first test and stopped after the last.
	 */
	private static HttpServer cdn;
	private Controller reality;

	@BeforeClass
	public static void startCdn() throws Exception {
		// The port actually in use is read back from the server's address below.
		cdn = CdnServer.start(new File("../stubs/cdn"), 0);
		// The standard http.proxyHost and http.proxyPort properties make the JDK's plain-http URL
		// connections go through this server as proxy, so CDN host names such as maps-cdn.example
		// need not resolve.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + cdn.getAddress().getPort());
	}

	@AfterClass
	public static void stopCdn() {
		cdn.stop(0);
	}

	@Before
	public void open() throws Exception {
		// Without JOGL natives every test is skipped rather than failed, before anything is
		// deleted or opened.
		assumeTrue(joglNatives());
		// Emptying tmp/jv makes each test download afresh; the metacell test's check that nothing
		// logged exists relies on it.
		deleteAll(new File(Model.userHome, "tmp" + File.separator + "jv"));
		LinkedHashMap<String, Plugin> plugins = Example.plugins();
		// The same instance the host receives through open, so its model and config panel belong
		// to the running plug-in.
		reality = (Controller) plugins.get("Journey View");
		open(plugins);
	}

	/**
	 * Children are deleted first because File.delete cannot remove a non-empty folder; listFiles
	 * returns null for a plain file or a missing path, which ends the recursion.
	 */
	private static void deleteAll(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			deleteAll(files[i]);
		}
		file.delete();
	}

	/** Marks the position in the map's centre. */
	private void mark(double lat, double lon) throws Exception {
		// centerMap takes longitude before latitude; the click at the map's centre then marks that
		// point.
		edt(() -> host.getMapComponent().centerMap(lon, lat, false, true));
		leftClick(host.getMapComponent().getWidth() / 2, host.getMapComponent().getHeight() / 2);
	}

	/**
	 * Marks the test position, requests its metacell, waits until its panoramas are parsed, then
	 * fixes the view to 11.5741 to 11.5769 east and 48.1366 to 48.1394 north, so later pixel
	 * counts do not depend on zoom.
	 */
	private void getMetacell() throws Exception {
		mark(48.1372, 11.5750);
		click("1. Get Metacell for the selected position");
		assertTrue(await(() -> reality.model.selectedMetacellPo.getPanomapPos() != null));
		edt(() -> host.getMapComponent().setMapRectangle(11.5741, 11.5769, 48.1366, 48.1394));
	}

	private List<AbstractButton> buttons(String text) {
		List<AbstractButton> found = new ArrayList<AbstractButton>();
		// The predicate adds each match and then returns false, since add returned true, so find
		// never stops early and every matching button is collected in depth-first order.
		find(host, AbstractButton.class, b -> text.equals(b.getText()) && !found.add(b));
		return found;
	}

	@Test
	public void coverageIsDownloadedDrawnAndZoomedToAndShowToggles() throws Exception {
		click("Get Coverage");
		assertEquals("[4801, 4802]", reality.model.coverageAreaIds.toString());
		WgsRectangle view = host.getMapComponent().getCurrentMapRectangle();
		assertTrue(view.left < 11.558 && view.right > 11.590 && view.bottom < 48.130 && view.top > 48.146);
		assertTrue(count(paintMap(), 0x7FFF7F) > 1000);
		// The first Show button in tree order; the import test uses the second.
		edt(buttons("Show").get(0)::doClick);
		assertEquals(0, count(paintMap(), 0x7FFF7F));
	}

	@Test
	public void metacellIsSelectedDownloadedOnceParsedAndDrawn() throws Exception {
		mark(48.1372, 11.5750);
		// The entry works on the marked position, so the popup can be opened at 10, 10.
		rightClick(10, 10, "Journey View Panorama (3D) in marked position");
		assertEquals("23772074102", reality.configPanel.quadBlockIdTF.getText());
		assertEquals("95088156908", reality.configPanel.metacellIdTF.getText());
		// 48.1365966796875 is 35052 cells and 11.5740966796875 is 8428 cells of 360 / 2^18
		// degrees: the lower-left corner of the cell that holds 48.1372 / 11.575.
		assertEquals("48.1365966796875 / 11.5740966796875", reality.configPanel.metacellLLTF.getText());
		assertTrue(reality.configPanel.selectedLatLonTF.getText().startsWith("48.137"));
		assertTrue(await(() -> reality.model.selectedMetacellPo.getPanomapPos() != null));
		// The id 23772074102 gives the folders 23/772/074 in front of its zip name.
		assertEquals("http://maps-cdn.example/metacells/23/772/074/23772074102.zip", reality.configPanel.quadBlockURLTF.getText());
		assertEquals("pm/12080001", reality.model.selectedMetacellPo.getPanomapPos().get(0).panomapId);
		assertEquals(2, reality.model.selectedMetacellPo.getPanomapPos().size());
		assertTrue(await(() -> reality.model.otherMetacellPos.size() == 3));
		assertTrue(new File(Model.metacellZipPath, "23772074102/95088156908.xml").isFile());
		assertTrue(reality.configPanel.displayPanomapPoints.isSelected());
		assertTrue(count(paintMap(), Color.LIGHT_GRAY.getRGB() & 0xFFFFFF) > 100);
		// Nothing has logged exists yet, because the download folder was emptied; the second
		// request must then log that the file exists.
		assertTrue(matching(log, "exists").isEmpty());
		click("1. Get Metacell for the selected position");
		assertTrue(await(() -> !matching(log, "File for quadBlockId: 23772074102 exists").isEmpty()));
	}

	@Test
	public void metacellGridsShowTheSelectionAndTheViewsMetacells() throws Exception {
		getMetacell();
		// The four ids differ by 1 and by 262144 = 2^18.
		assertTrue(reality.model.metacellGridMap.keySet().containsAll(Arrays.asList("95088156908", "95088156909", "95088419052", "95088419053")));
		BufferedImage grids = paintMap();
		// Toggling twice must restore the exact image, so the grid drawing depends only on the
		// checkbox.
		edt(reality.configPanel.displayMetacellGrids::doClick);
		assertEquals(0, count(paintMap(), Color.LIGHT_GRAY.getRGB() & 0xFFFFFF));
		assertTrue(differing(grids, paintMap()) > 10000);
		edt(reality.configPanel.displayMetacellGrids::doClick);
		assertEquals(0, differing(grids, paintMap()));
	}

	@Test
	public void nextPanomapIsTheNearestWithItsDistance() throws Exception {
		getMetacell();
		click("2. Get Next Panomap to the selected position");
		assertEquals("pm/12080001", reality.model.nextPanomapPo.panomapId);
		// About 38 m, with 5 m of tolerance.
		assertEquals(38, reality.model.nextPanomapPo.distanceToSelectedLatLon, 5);
	}

	@Test
	public void panomapImagesAreDownloadedShownAndTurnedByDragging() throws Exception {
		getMetacell();
		// before the first images there is no view to reset
		click("Reset View");
		// Shows the plug-in window so the canvas is on screen, where getLocationOnScreen and Robot
		// need it.
		edt(() -> host.pluginWindowShow("Journey View"));
		click("Get Panomap Images next to the selected position");
		PanomapPo panomap = reality.model.nextPanomapPo;
		// rotationY is 2.0 as soon as the button has been pressed, before any image has arrived.
		assertEquals(2.0, reality.model.rotationY, 0);
		assertTrue(await(() -> {
			for (File file : panomap.imageFileJpgs) {
				if (file == null || !file.isFile()) {
					return false;
				}
			}
			return true;
		}));
		// The image canvas is the GLCanvas in the image panel other than configPanel.glCanvas.
		GLCanvas canvas = find(reality.configPanel.imagePanel, GLCanvas.class, c -> c != reality.configPanel.glCanvas);
		assertNotNull(canvas);
		Robot robot = new Robot();
		// the front face, red, faces the camera's heading
		BooleanSupplier frontFaceShown = () -> {
			Point p = canvas.getLocationOnScreen();
			Color centre = robot.getPixelColor(p.x + canvas.getWidth() / 2, p.y + canvas.getHeight() / 2);
			return centre.getRed() > 150 && centre.getGreen() < 110 && centre.getBlue() < 110;
		};
		assertTrue(await(frontFaceShown));
		edt(() -> {
			// A press at x 100 and a drag to x 40, 60 pixels to the left, must take rotationY from
			// 2.0 to 20.0: 18 over 60 pixels, 0.3 per pixel.
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 100, 50, 1, false, MouseEvent.BUTTON1));
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 40, 50, 1, false, MouseEvent.BUTTON1));
		});
		assertEquals(20.0, reality.model.rotationY, 0.001);
		click("Reset View");
		assertEquals(2.0, reality.model.rotationY, 0);
		// pressed again, the canvas gets a new GL context, in which the faces are read anew
		click("Get Panomap Images next to the selected position");
		assertTrue(await(frontFaceShown));
	}

	@Test
	public void buildingMeshesAreDownloadedParsedAndDrawnBySet() throws Exception {
		getMetacell();
		click("2. Get Next Panomap to the selected position");
		click("Get Building Meshes for the selected metacell");
		// Eight buildings over the three maps together.
		assertTrue(await(() -> reality.model.nextPanomapMetacellBuildings.size() + reality.model.selectedMetacellBuildings.size() + reality.model.selectedQuadblockBuildings.size() == 8));
		assertEquals("[24187775]", reality.model.nextPanomapMetacellBuildings.keySet().toString());
		assertEquals("[24187777]", reality.model.selectedMetacellBuildings.keySet().toString());
		assertTrue(new File(Model.jvBuildingPath, "3/bldg/658049807.cs3d/24187775.cs3d").isFile());
		// Green count before any toggle; hiding the next panorama's buildings must lower it.
		int green = count(paintMap(), Color.GREEN.getRGB() & 0xFFFFFF);
		edt(reality.configPanel.displayBuildingSelectedMetacell::doClick);
		assertTrue(count(paintMap(), Color.ORANGE.getRGB() & 0xFFFFFF) > 0);
		assertEquals(0, count(paintMap(), Color.BLUE.getRGB() & 0xFFFFFF));
		edt(reality.configPanel.displayAllBuilding::doClick);
		assertTrue(count(paintMap(), Color.BLUE.getRGB() & 0xFFFFFF) > 0);
		edt(reality.configPanel.displayBuildingNextPanomap::doClick);
		assertTrue(count(paintMap(), Color.GREEN.getRGB() & 0xFFFFFF) < green);
	}

	@Test
	public void downloadsBrokenOffLeaveNoFileAndAreFetchedAgain() throws Exception {
		// The model's client is swapped so that every download reads 100 zero bytes and then
		// fails; the saved client is put back for the second round.
		Model model = reality.model;
		WebServiceClient client = model.webserviceClient;
		// the connection breaks after the first 100 bytes
		model.webserviceClient = new WebServiceClient(model) {
			@Override
			public InputStream getInputStream(String url) {
				// SequenceInputStream moves on to the second stream after the first is used up,
				// and its read throws at once.
				return new SequenceInputStream(new ByteArrayInputStream(new byte[100]), new InputStream() {
					@Override
					public int read() throws IOException {
						throw new IOException("connection reset");
					}
				});
			}
		};
		BuildingPo building = new BuildingPo();
		building.id = "24187775";
		building.packagePath = "3/bldg/658049807";
		building.url = Model.urlPrefix + "/3/bldg/658049807.cs3d.zip";
		PanomapPo panomap = new PanomapPo();
		panomap.panomapId = "pm/12080001";
		panomap.quadBlockId = 23772074102L;
		panomap.metacellId = 95088156908L;
		String imageUrl = Model.urlPrefix + "/pm/0012/08/00/01/12080001_r8_f0_x0_y0.jpg";
		File zip = new File(Model.jvBuildingPath, "3/bldg/658049807.cs3d.zip");
		File image = new File(Model.metacellZipPath, "23772074102/95088156908/pm/12080001/8/12080001_r8_f0_x0_y0.jpg");
		// run is called directly, so each download happens on this thread and is over when it
		// returns.
		new BuildingLayerDownloader(model, building, BuildingLayerDownloader.SELECTED_METACELL).run();
		new PanomapImagesDownloader(model, panomap, imageUrl, 8, 0, 0, 0, true).run();
		// A broken download must leave neither the zip nor the image on disk, and no image file in
		// the panorama.
		assertFalse(zip.exists());
		assertFalse(image.exists());
		assertNull(panomap.imageFileJpgs[0]);
		model.webserviceClient = client;
		new BuildingLayerDownloader(model, building, BuildingLayerDownloader.SELECTED_METACELL).run();
		new PanomapImagesDownloader(model, panomap, imageUrl, 8, 0, 0, 0, true).run();
		// After the retry, the files have the same length as their sources.
		assertEquals(new File("../stubs/cdn/3/bldg/658049807.cs3d.zip").length(), zip.length());
		assertEquals("[24187775]", model.selectedMetacellBuildings.keySet().toString());
		assertEquals(new File("../stubs/cdn/pm/0012/08/00/01/12080001_r8_f0_x0_y0.jpg").length(), image.length());
		assertEquals(image, panomap.imageFileJpgs[0]);
	}

	@Test
	public void importedCs3dFilesAreZoomedToAndShown() throws Exception {
		// Two sample zips are copied to a temporary folder and unzipped; the chooser opened by
		// Import CS3D File(s) is answered with the two extracted files.
		File folder = Files.createTempDirectory("cs3d").toFile();
		File[] files = new File[2];
		for (int i = 0; i < 2; i++) {
			File zip = new File(folder, "65811534" + (5 + i) + ".cs3d.zip");
			Files.copy(new File("../stubs/cdn/3/bldg/" + zip.getName()).toPath(), zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
			files[i] = FileUtils.unzipFile(zip).get(0);
		}
		filesToChoose = files;
		try {
			// click waits in invokeAndWait until the modal chooser has been answered by the closer
			// thread; the finally block clears filesToChoose so later choosers are cancelled even
			// if this fails.
			click("Import CS3D File(s)");
		} finally {
			filesToChoose = null;
		}
		assertEquals(2, reality.model.importedThreeDPos.size());
		WgsRectangle view = host.getMapComponent().getCurrentMapRectangle();
		// The view is zoomed to the buildings: it covers 11.57481 to 11.57529 and is under 0.01
		// degrees wide.
		assertTrue(view.left < 11.57481 && view.right > 11.57529 && view.right - view.left < 0.01);
		// Imported buildings are not drawn until Show is pressed.
		assertEquals(0, count(paintMap(), 0xFF0000));
		edt(buttons("Show").get(1)::doClick);
		// drawn on the screen at once, not only when the map is next painted
		Robot robot = new Robot();
		assertTrue(await(() -> count(robot.createScreenCapture(new Rectangle(host.getMapComponent().getLocationOnScreen(), host.getMapComponent().getSize())), 0xFF0000) > 0));
	}

	@Test
	public void cdnDomainSetsThePrefixOfLaterDownloadsAndEmptyPutsItBack() throws Exception {
		// Finds the CDN domain field by its initial text.
		javax.swing.JTextField domain = find(host, javax.swing.JTextField.class, f -> "http://maps-cdn.example".equals(f.getText()));
		try {
			edt(() -> {
				// postActionEvent fires the field's action listeners as pressing Enter would.
				domain.setText("http://maps-cdn.example/mirror");
				domain.postActionEvent();
			});
			mark(48.1372, 11.5750);
			click("1. Get Metacell for the selected position");
			// A 404 logged for the mirror URL shows that the request used the new prefix.
			assertTrue(await(() -> !matching(log, "Not retrieved (HTTP 404): http://maps-cdn.example/mirror/metacells/23/772/074/23772074102.zip").isEmpty()));
			edt(() -> {
				// An empty domain is refused: both the field and Model.urlPrefix keep the mirror
				// value.
				domain.setText("");
				domain.postActionEvent();
			});
			assertEquals("http://maps-cdn.example/mirror", domain.getText());
			assertEquals("http://maps-cdn.example/mirror", Model.urlPrefix);
		} finally {
			// urlPrefix is static and shared by the other tests, so it is restored even when an
			// assertion fails.
			Model.urlPrefix = "http://maps-cdn.example";
		}
	}

	@Test
	public void panomapPointsAndCameraOrientationShowAndHide() throws Exception {
		getMetacell();
		BufferedImage points = paintMap();
		edt(reality.configPanel.displayPanomapPoints::doClick);
		// Hiding the panorama points changes more than 50 pixels; showing them again restores the
		// exact image.
		assertTrue(differing(points, paintMap()) > 50);
		edt(reality.configPanel.displayPanomapPoints::doClick);
		assertEquals(0, differing(points, paintMap()));
		edt(reality.configPanel.displayCameraOrientation::doClick);
		assertTrue(differing(points, paintMap()) > 10);
	}

	@Test
	public void configPanelRunsAloneInAWindow() throws Exception {
		// ConfigPanel.main builds its own frame, which is then found as the showing JFrame whose
		// first content child is a ConfigPanel.
		edt(() -> ConfigPanel.main(new String[0]));
		JFrame frame = null;
		for (java.awt.Window window : java.awt.Window.getWindows()) {
			if (window.isShowing() && window instanceof JFrame && ((JFrame) window).getContentPane().getComponent(0) instanceof ConfigPanel) {
				frame = (JFrame) window;
			}
		}
		assertNotNull(frame);
		assertNotNull(find(frame, AbstractButton.class, b -> "Get Coverage".equals(b.getText())));
		frame.dispose();
	}
}
