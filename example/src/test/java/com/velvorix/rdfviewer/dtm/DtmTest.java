/*
 * Tests the DTM plug-in through the host. Heights looked up at the pin or at typed coordinates are
 * checked in the log, and layer and drawing toggles in pixel counts of the painted map. Settings
 * are checked in the map's render settings, and smoothing in the triangle heights of two named
 * carto polygons. Refused input is checked through the messages of the dialogs TestSupport closes.
 * open keeps the plug-in's Controller from the plug-in map before the host starts.
 */
package com.velvorix.rdfviewer.dtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.example.Example;
import com.velvorix.example.TestSupport;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPolygon;
import com.velvorix.rdf_psf_lite.map_object.MapObject;

import java.awt.Color;
import java.util.LinkedHashMap;

import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.Test;

public class DtmTest extends TestSupport {

	private Controller dtm;

	private void open() throws Exception {
		LinkedHashMap<String, Plugin> plugins = Example.plugins();
		dtm = (Controller) plugins.get("DTM");
		open(plugins);
	}

	private void type(String oldText, String newText) throws Exception {
		// Finds the field by the text it shows now, so each call must pass the current text, as
		// the chained calls in the tests do.
		JTextField field = find(host, JTextField.class, f -> oldText.equals(f.getText()));
		edt(() -> field.setText(newText));
	}

	@Test
	public void rightClickMovesThePinAndLogsTheHeightThere() throws Exception {
		open();
		edt(() -> host.getMapComponent().centerMap(11.5655, 48.136, false, true));
		// The popup opens at the centre that was just centred on, so the pin moves to that
		// position.
		rightClick(host.getMapComponent().getWidth() / 2, host.getMapComponent().getHeight() / 2, "Get DTM Height (m)...");
		assertEquals(48.136, host.getMapComponent().getMarkedPositionLat(), 0.0001);
		assertEquals(11.5655, host.getMapComponent().getMarkedPositionLon(), 0.0001);
		assertTrue(matching(log, "DTM height @ 48.13").get(0).endsWith(" = 655.0 m"));
	}

	@Test
	public void heightAtTypedCoordinateIsLoggedAndOtherTextRefused() throws Exception {
		open();
		type("Lat/Lon in WGS84 degree", "48.14 / 11.59");
		click("Get DTM Height at ");
		assertEquals("DTM height @ 48.14/11.59 = 680.0 m", matching(log, "DTM height").get(0));
		type("48.14 / 11.59", "48.14 north");
		click("Get DTM Height at ");
		// The error shows as a dialog whose message the closer thread keeps, so it is awaited; the
		// log still holds a single height.
		assertTrue(await(() -> messages.contains("Invalid coordinate input format")));
		assertEquals(1, matching(log, "DTM height").size());
	}

	@Test
	public void showDtmLayerSwitchesTheLayerThroughRdfDisplay() throws Exception {
		open();
		// White pixels without the layer; showing it must cover more than half of them, and hiding
		// it must restore the exact count.
		int white = count(paintMap(), 0xFFFFFF);
		click("Show DTM layer");
		assertTrue(dtm.mapDisplayPlugin.isLayerVisible(dtm.model.dtmLayer));
		assertTrue(count(paintMap(), 0xFFFFFF) < white / 2);
		click("Show DTM layer");
		assertFalse(dtm.model.dtmLayer.visible);
		assertEquals(white, count(paintMap(), 0xFFFFFF));
	}

	@Test
	public void boundingBoxesAndHeightPointsAreDrawn() throws Exception {
		open();
		leftClick(300, 300);
		assertEquals(0, count(paintMap(), Color.GRAY.getRGB() & 0xFFFFFF));
		assertEquals(0, count(paintMap(), Color.BLUE.getRGB() & 0xFFFFFF));
		click("File bounding boxes");
		assertTrue(count(paintMap(), Color.GRAY.getRGB() & 0xFFFFFF) > 100);
		click("Height Points around pin");
		assertTrue(count(paintMap(), Color.BLUE.getRGB() & 0xFFFFFF) > 100);
	}

	@Test
	public void triangleSizeIsSetOnlyFromANumberAndTrianglesShow() throws Exception {
		open();
		type("100.0", "50");
		click("Set");
		// A number sets maxTriangleSideLengthMeter directly.
		assertEquals(50, host.getMapComponent().getCurrentMDContext().renderSettings.maxTriangleSideLengthMeter, 0);
		type("50", "fifty");
		click("Set");
		// Java's NumberFormatException message for the text fifty; the setting stays at 50.
		assertTrue(await(() -> messages.contains("For input string: \"fifty\"")));
		assertEquals(50, host.getMapComponent().getCurrentMDContext().renderSettings.maxTriangleSideLengthMeter, 0);
		click("Show Triangles");
		assertTrue(host.getMapComponent().getCurrentMDContext().renderSettings.drawPolygonTriangleBoundaries);
		assertTrue(count(paintMap(), Color.BLUE.getRGB() & 0xFFFFFF) > 100);
	}

	private MapDisplayObjectPolygon polygon(String name) {
		// Takes the first collection returned for the whole world on the carto polygon layer and
		// returns the polygon with that name, or null.
		for (MapObject o : host.map.getMapObjects(host.map.layers.getLayerByTableName("RDFPL_CARTO_POLYGON"), -180, 180, -90, 90, false).values().iterator().next()) {
			if (name.equals(((MapDisplayObjectPolygon) o).name)) {
				return (MapDisplayObjectPolygon) o;
			}
		}
		return null;
	}

	@Test
	public void smoothingChangesWaterHeightsAndOnlyTheSharedNodesOfLand() throws Exception {
		// Set only around open and cleared in finally, even when open fails, so no later test sees
		// it.
		System.setProperty("rdfviewer.internalUser", "true");
		try {
			open();
		} finally {
			System.clearProperty("rdfviewer.internalUser");
		}
		click("Smooth water height");
		double[] lake = polygon("Lindensee").getTriangles(100);
		double[] park = polygon("Seepark").getTriangles(100);
		boolean lakeChanged = false;
		// The array holds latitude, longitude, height triples; any non-zero lake height counts as
		// a change.
		for (int i = 0; i < lake.length; i += 3) {
			lakeChanged |= lake[i + 2] != 0;
		}
		assertTrue(lakeChanged);
		for (int i = 0; i < park.length; i += 3) {
			// Park nodes at longitude 11.576 must keep height 0.
			if (park[i + 1] == 11.576) {
				assertEquals(0, park[i + 2], 0);
			}
			if (park[i + 1] == 11.572 && park[i] == 48.14) {
				// the lake's correction, reduced to a tenth at the node it shares with the land
				assertEquals(-0.338, park[i + 2], 0.001);
			}
		}
	}

	@Test
	public void withoutRdfDisplayTheDtmPluginRefusesToStart() throws Exception {
		LinkedHashMap<String, Plugin> plugins = Example.plugins();
		// The DTM plug-in stays, but the RDF Display plug-in it needs is removed.
		plugins.remove("RDF Display");
		open(plugins);
		assertTrue(await(() -> !matching(messages, "DTM display plugin requires 'RDF Display' plugin").isEmpty()));
		// No panel named DTM is added to the host.
		assertNull(find(host, JPanel.class, p -> "DTM".equals(p.getName())));
	}
}
