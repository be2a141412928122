/*
 * Drives the POI XML creator plug-in end to end through the host's Swing UI. Each test opens the
 * plug-ins, marks map positions, right-clicks "Add Poi..." and picks a candidate link, then checks
 * the table model, the model's inputPoiMap (keyed by POI number from 1), the painted map or the
 * generated XML file. The helpers all read the creator field, so open must run before addPoi, cell
 * or model.
 */
package com.velvorix.rdfviewer.poixml.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.example.Example;
import com.velvorix.example.TestSupport;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CreatorTest extends TestSupport {

	/**
	 * Set by open to the plug-in registered as "POI XML Creator"; it stays null until open has
	 * run.
	 */
	private Controller creator;

	private Model model() {
		return creator.displayPanel.getTableModel().model;
	}

	/**
	 * The creator is taken from the same plug-in map that is passed on to the inherited open, so
	 * it is the very object opened there.
	 */
	private void open() throws Exception {
		LinkedHashMap<String, Plugin> plugins = Example.plugins();
		creator = (Controller) plugins.get("POI XML Creator");
		open(plugins);
	}

	/** Marks the position, right-clicks it, "Add Poi..." and chooses the candidate link. */
	private void addPoi(double lat, double lon, String link) throws Exception {
		// centerMap takes longitude first, so the order is the reverse of this method's lat, lon.
		// markPosition is false here because the left click below sets the mark.
		edt(() -> host.getMapComponent().centerMap(lon, lat, false, true));
		// The panel's centre pixel is where the map was just centred, so both clicks land on the
		// requested position.
		int x = host.getMapComponent().getWidth() / 2;
		int y = host.getMapComponent().getHeight() / 2;
		leftClick(x, y);
		rightClick(x, y, "Add Poi...");
		// A null link means no candidate menu is expected, as for a point with no link near it.
		if (link != null) {
			edt(() -> {
				// The candidate links are the popup that is first in the menu selection path. It
				// is hidden, then the item whose text equals link is clicked.
				JPopupMenu links = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
				links.setVisible(false);
				find(links, JMenuItem.class, item -> link.equals(item.getText())).doClick();
			});
		}
	}

	/**
	 * Reads through the table model rather than the JTable, so the COL_ constants index model
	 * columns whatever the view shows.
	 */
	private Object cell(int row, int column) {
		return creator.displayPanel.getTableModel().getValueAt(row, column);
	}

	@Test
	public void addPoiPutsARowWithTheLinksAddressAndAnIconOnTheMap() throws Exception {
		open();
		// 48.1381 here and 48.1379 in the next test lie on the two sides of the same link, giving
		// side L here and R there.
		addPoi(48.1381, 11.573, "Road Lindenstrasse");
		assertEquals(1, creator.displayPanel.getTableModel().getRowCount());
		assertEquals("1001", cell(0, TableModel.COL_LINK_ID));
		assertEquals("L", cell(0, TableModel.COL_STREET_SIDE));
		assertEquals("Lindenstrasse", cell(0, TableModel.COL_STREET_NAME));
		assertEquals("49", cell(0, TableModel.COL_PHONE_COUNTRY_CODE));
		assertEquals("DEU", cell(0, TableModel.COL_ISO_COUNTRY_CODE));
		assertEquals("Nordland", cell(0, TableModel.COL_PLACELEVEL_2));
		assertEquals("Altstadt", cell(0, TableModel.COL_PLACELEVEL_5));
		assertEquals("80331", cell(0, TableModel.COL_POSTAL_CODE));
		InputPoi poi = model().inputPoiMap.get(1);
		assertEquals("Altstadt", poi.getPlaceLevel5());
		assertEquals(25.0, poi.getPercentFromRefNode(), 0.5);
		// The latitude must match to 1e-9, but the longitude only to 1e-4.
		assertEquals(48.138, poi.getProjectedShapePointLatLon()[0], 1e-9);
		assertEquals(11.573, poi.getProjectedShapePointLatLon()[1], 1e-4);
		// The panel sits in a window tab pane, which sits in the host's group tab pane. Its
		// grandparent therefore shows which group was brought to the front.
		JTabbedPane groups = (JTabbedPane) creator.displayPanel.getParent().getParent();
		assertEquals("Tools", groups.getTitleAt(groups.getSelectedIndex()));
		// 0xDC1E1E is not Color.RED, which is used for the marked pin, so these pixels belong to
		// the POI icon.
		assertTrue(count(paintMap(), 0xDC1E1E) > 100);
	}

	@Test
	public void theOtherSideTakesTheRightAdminWithItsTransliteratedName() throws Exception {
		open();
		addPoi(48.1379, 11.573, "Road Lindenstrasse");
		assertEquals("R", cell(0, TableModel.COL_STREET_SIDE));
		assertEquals("Ueberfeld", cell(0, TableModel.COL_PLACELEVEL_5));
		assertEquals("80333", cell(0, TableModel.COL_POSTAL_CODE));
		assertEquals("ASC", model().inputPoiMap.get(1).getPlaceLevel5LanguageCode());
		// a side read at runtime, not the constant itself, picks the left admin as well
		InputPoi poi = model().inputPoiMap.get(1);
		// A literal "L" would be the interned object that a constant "L" also is, so only new
		// String proves the side is compared by content.
		poi.setSideOfStreet(new String("L"));
		// Re-deriving the place levels from the changed side gives Altstadt, the left-side value
		// seen in the first test.
		poi.applyPlaceLevels();
		assertEquals("Altstadt", poi.getPlaceLevel5());
	}

	@Test
	public void ferryLinksWarnAndPointsTooFarOrWithoutLinksAreRefused() throws Exception {
		open();
		addPoi(48.1420, 11.5680, "Ferry Seefaehre");
		// The ferry warning arrives as a message, yet the POI is still added and flagged.
		assertTrue(await(() -> !matching(messages, "a boat ferry link").isEmpty()));
		assertTrue(model().inputPoiMap.get(1).isBoatFerryLink());
		// Birkenallee is offered as a candidate but is too far from the point, so it is refused
		// and the map still holds one POI.
		addPoi(48.1290, 11.5560, "Road Birkenallee");
		assertTrue(await(() -> !matching(messages, "The selected Point is too far from the nearest valid Link.").isEmpty()));
		assertEquals(1, model().inputPoiMap.size());
		// No link is near 48.3/11.9, so no candidate menu opens. Hence the null link, and the
		// count stays 1.
		addPoi(48.3, 11.9, null);
		assertTrue(await(() -> messages.contains("Couldn't match location onto a link")));
		assertEquals(1, model().inputPoiMap.size());
	}

	@Test
	public void editingCellsChangesThePoi() throws Exception {
		open();
		addPoi(48.1381, 11.573, "Road Lindenstrasse");
		edt(() -> {
			creator.displayPanel.getResultJTable().editCellAt(0, TableModel.COL_POI_NAME);
			((JTextField) creator.displayPanel.getResultJTable().getEditorComponent()).setText("Linden Bakery");
			// Stopping the edit makes the JTable write the editor's text through setValueAt, which
			// is the path that updates the POI.
			creator.displayPanel.getResultJTable().getCellEditor().stopCellEditing();
			creator.displayPanel.getResultJTable().editCellAt(0, TableModel.COL_POI_CATEGORY_ID);
			// choosing an item ends the edit
			((JComboBox<?>) creator.displayPanel.getResultJTable().getEditorComponent()).setSelectedItem("5800-Restaurant");
		});
		assertEquals("Linden Bakery", model().inputPoiMap.get(1).getPoiName());
		// Only the number before the dash is stored: "5800-Restaurant" becomes "5800".
		assertEquals("5800", model().inputPoiMap.get(1).getPoiCategoryId());
		assertFalse(creator.displayPanel.getTableModel().isCellEditable(0, TableModel.COL_LINK_ID));
		// once a row is removed, the next row's edits reach its own POI
		addPoi(48.1370, 11.5757, "Road Ahornweg");
		edt(() -> {
			// After row 0 is removed, row 0 holds POI 2, so this edit has to reach key 2. POI 1
			// still stays in inputPoiMap with its old name.
			creator.displayPanel.getTableModel().removeRow(0);
			creator.displayPanel.getTableModel().setValueAt("Ahorn Cafe", 0, TableModel.COL_POI_NAME);
		});
		assertEquals("Ahorn Cafe", model().inputPoiMap.get(2).getPoiName());
		assertEquals("Linden Bakery", model().inputPoiMap.get(1).getPoiName());
	}

	@Test
	public void clickingARowCentresTheMapOnThatPoiAndDrawsItSelected() throws Exception {
		open();
		addPoi(48.1381, 11.573, "Road Lindenstrasse");
		addPoi(48.1370, 11.5757, "Road Ahornweg");
		edt(() -> {
			creator.displayPanel.getResultJTable().setRowSelectionInterval(0, 0);
			// A synthetic single left click at (5,5) on the table, with row 0 already selected,
			// triggers the centring without a real mouse.
			creator.displayPanel.getResultJTable().dispatchEvent(new MouseEvent(creator.displayPanel.getResultJTable(), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		});
		// The delta is 0: the centre must equal the POI's stored position exactly.
		assertEquals(model().inputPoiMap.get(1).getGeoPositionLatitude(), host.getMapComponent().getMapCenterLatWgs(), 0);
		assertEquals(model().inputPoiMap.get(1).getGeoPositionLongitude(), host.getMapComponent().getMapCenterLonWgs(), 0);
		assertTrue(count(paintMap(), 0xDC1E1E) > 100);
		// The mask drops the alpha byte, so the colour has the same 24-bit form as 0xDC1E1E. Green
		// marks the selected POI, while the other POI stays red.
		assertTrue(count(paintMap(), Color.GREEN.getRGB() & 0xFFFFFF) > 100);
	}

	@Test
	public void deletingAPoiRenumbersTheRest() throws Exception {
		open();
		// before any POI there is nothing to delete
		click("Delete");
		addPoi(48.1381, 11.573, "Road Lindenstrasse");
		addPoi(48.1370, 11.5757, "Road Ahornweg");
		addPoi(48.1379, 11.579, "Road Lindenstrasse");
		// The combo holds POI numbers as Integers. Selecting 2 picks the second of the three POIs
		// for deletion.
		edt(() -> creator.displayPanel.poiIdxList.setSelectedItem(2));
		click("Delete");
		assertEquals(2, model().inputPoiMap.size());
		assertEquals(2, creator.displayPanel.getTableModel().getRowCount());
		// The third POI (lon 11.579) moves from key 3 to key 2 and gets row index 2. The combo
		// shrinks to two entries as well.
		assertEquals(2, model().inputPoiMap.get(2).getRowIdx());
		assertEquals(11.579, model().inputPoiMap.get(2).getGeoPositionLongitude(), 1e-4);
		assertEquals(2, creator.displayPanel.poiIdxList.getItemCount());
	}

	@Test
	public void productTypeAndDefaultLanguageApplyToPoisAddedAfterwards() throws Exception {
		open();
		addPoi(48.1381, 11.573, "Road Lindenstrasse");
		try {
			// Each pair is the field's current text and its new value, for product type (11) and
			// default language (ENG).
			for (String[] change : new String[][] {{"11", "27"}, {"ENG", "GER"}}) {
				JTextField field = find(host, JTextField.class, f -> change[0].equals(f.getText()));
				edt(() -> {
					field.setText(change[1]);
					// Calling focusLost on every listener commits the value the way leaving the
					// field would, without needing real focus.
					for (FocusListener listener : field.getFocusListeners()) {
						listener.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
					}
				});
			}
			addPoi(48.1370, 11.5757, "Road Ahornweg");
			// POI 1 was added before the change and keeps 11/ENG. Only POI 2 gets 27/GER.
			assertEquals("11", model().inputPoiMap.get(1).getProductType());
			assertEquals("ENG", model().inputPoiMap.get(1).getPoiNameLanguage());
			assertEquals("27", model().inputPoiMap.get(2).getProductType());
			assertEquals("GER", model().inputPoiMap.get(2).getPoiNameLanguage());
		} finally {
			// productType is static on Model, so it is put back to 11 even when an assertion
			// fails, and later tests start from 11.
			Model.productType = "11";
		}
	}

	@Test
	public void generatePoiXmlWritesTheDeliveryPackageWithOnePoiElementEach() throws Exception {
		open();
		File file = File.createTempFile("pois", ".xml");
		// Deleting the fresh temp file frees its path, so file.exists() shows whether anything was
		// written.
		file.delete();
		filesToChoose = new File[] {file};
		try {
			click("Generate POI XML");
			// With no POI, the message appears and no file is created.
			assertTrue(await(() -> messages.contains("No POI has been added. No POI XML generated.")));
			assertFalse(file.exists());
			addPoi(48.1381, 11.573, "Road Lindenstrasse");
			addPoi(48.1370, 11.5757, "Road Ahornweg");
			// The zone is set only on POI 1, so the first zone element must carry "Innenstadt".
			model().inputPoiMap.get(1).setZone("Innenstadt");
			model().inputPoiMap.get(1).setZoneLanguageCode("GER");
			click("Generate POI XML");
			assertTrue(await(() -> messages.contains("File: " + file.getAbsolutePath() + " has been generated.")));
		} finally {
			// Cleared in finally so that other tests see no preset file.
			filesToChoose = null;
		}
		String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// The namespace declaration is checked in the raw text; the DOM checks below start from
		// the parsed file.
		assertTrue(xml, xml.contains("xmlns:saxon=\"http://saxon.sf.net/\""));
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		Element root = doc.getDocumentElement();
		assertEquals("EUROPE 12 02 00", root.getAttribute("mapVersion"));
		assertEquals("Q212", root.getAttribute("versionNo"));
		// creationTime is local date and time to the second, with no fraction and no zone.
		assertTrue(root.getAttribute("creationTime").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
		assertEquals(2, root.getElementsByTagName("poi").getLength());
		// Each POI element carries one streetName, two in all.
		assertEquals(2, root.getElementsByTagName("streetName").getLength());
		assertEquals("Add", ((Element) root.getElementsByTagName("poi").item(0)).getAttribute("action"));
		assertEquals("49", ((Element) root.getElementsByTagName("contactNumber").item(0)).getAttribute("phoneCountryCode"));
		// No chain was set, so the first POI has no chainId element at all.
		assertNull(((Element) root.getElementsByTagName("poi").item(0)).getElementsByTagName("chainId").item(0));
		assertEquals("Innenstadt", root.getElementsByTagName("zone").item(0).getTextContent());
		file.delete();
	}
}
