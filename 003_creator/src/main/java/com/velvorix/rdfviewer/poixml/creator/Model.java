/*
 * Holds the state of a POI editing session and turns it into a POI delivery XML file. The
 * right-click actions addPoi and editPoi create inputPoiMap lazily and pass the popup position to
 * the controller's selectLink. removePoi deletes an entry, renumbers the rest and rebuilds the
 * display table. generatePoiXML asks for a target file. writePoiToXML then builds a header from
 * the configuration fields, refreshed from the RDF_VERSION_INFO table, attaches the converted POIs
 * and serializes the package with the Simple XML Persister. The version query statement is
 * prepared on first use and kept for later exports.
 */
package com.velvorix.rdfviewer.poixml.creator;

import com.velvorix.rdf_psf_lite.Map;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdfviewer.poixml.creator.persistence.DeliveryPackage;
import com.velvorix.rdfviewer.poixml.creator.persistence.Poi;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class Model {
	protected Controller controller;
	public Map map;
	public boolean showCustomPois = true;
	public static int MAX_DISTANCE_IN_METER = 1000;
	public MapDisplayObject selectedLink = null;
	/**
	 * POIs being edited, keyed by table row index. The map is created by the first addPoi or
	 * editPoi, and removePoi expects it to exist already.
	 */
	public HashMap<Integer, InputPoi> inputPoiMap;
	private int selectedPoiRowIdx = -10;
	/**
	 * Absolute path of the last exported file; it starts null and seeds the save dialog's starting
	 * location.
	 */
	private String lastPoiXMLFile;
	private String categoryId = InputPoi.DEFAULT_CATEGORY_ID;
	
	
// config
	private String namespaceSaxon = "http://saxon.sf.net/";
	private String namespaceXsi = "http://www.w3.org/2001/XMLSchema-instance";
	private String categoryDefinitionPath = "../DEFINITIONS/category.xml";
	private String countryDefinitionPath = "../DEFINITIONS/country.xml";
	private String languageDefinitionPath = "../DEFINITIONS/language.xml";
	private String supplierDefinitionPath = "../DEFINITIONS/supplier.xml";
	private String charSet="UTF-8";
	private String coverage="";
	/**
	 * Defaults that retrieveRDFBuildVersion overwrites, together with versionNo, whenever the
	 * version query returns a row.
	 */
	private String mapVersion = "APAC 12 02 00";
	private String updateType = "BulkUpdate";
	private String versionNo = "Q212";
	private String xyType = "WGS84, ddd.ddddd";
	public static String productType = "11";
	
	
// default config values
	public String defaultLanguage = InputPoi.DEFAULT_LANGUAGE_CODE;
	
	/**
	 * Version query statement, prepared lazily by retrieveRDFBuildVersion and reused by every
	 * later export.
	 */
	private PreparedStatement ps;
	
	public Model(Controller controller, Properties userSessionState, Map map) {
		this.controller = controller;
	}

	public void addPoi() {
		if (inputPoiMap == null) {
			inputPoiMap = new HashMap<Integer, InputPoi>();
		}
		selectedLink = null;
		// The position where the right-click menu opened chooses the link. A failure in selectLink
		// is only printed.
		int screenX = controller.getMainComponent().getRightClickPopupMenuX();
		int screenY = controller.getMainComponent().getRightClickPopupMenuY();
		
			try {
				controller.selectLink(screenX,screenY);
				
			} catch (Exception e) {
				e.printStackTrace();
			}	
	}


	public void editPoi() {
		if (inputPoiMap == null) {
			inputPoiMap = new HashMap<Integer, InputPoi>();
		}
		selectedLink = null;
		int screenX = controller.getMainComponent().getRightClickPopupMenuX();
		int screenY = controller.getMainComponent().getRightClickPopupMenuY();
		
		// The marked WGS84 position is read only for the log line below.
		double wgsLat = controller.getMainComponent().getMapComponent().getMarkedPositionLat();
		double wgsLon = controller.getMainComponent().getMapComponent().getMarkedPositionLon();
		try {
			controller.selectLink(screenX,screenY);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Edit POI in the selected coordinate [screenX,screenY]: "+screenX+","+screenY+" ; [lon/lat]: " + wgsLon + "," + wgsLat);
	}

	/**
	 * Removes the POI at the given row and shifts the indexes of all following rows down by one.
	 */
	public void removePoi(int rowIdx) {
		
		// Keys are rebuilt into a new map instead of being changed during iteration. Example: with
		// keys 0,1,2,3 and rowIdx 1, key 0 stays, 2 moves to 1 and 3 moves to 2, and each moved
		// POI's rowIdx drops by one to match. A rowIdx that is not a key removes nothing, but the
		// higher keys still shift down.
		inputPoiMap.remove(rowIdx);

		Set<Integer> idxs = inputPoiMap.keySet();
		HashMap<Integer, InputPoi> tmpMap = new HashMap<Integer, InputPoi>();
		for (Integer idx : idxs) {
			if (idx>rowIdx) {
				InputPoi inputPoi = inputPoiMap.get(idx);
                inputPoi.setRowIdx(inputPoi.getRowIdx()-1);
				tmpMap.put(idx-1, inputPoi);
			} else {
				tmpMap.put(idx, inputPoiMap.get(idx));
			}
		}
		inputPoiMap = tmpMap;

		// The table is rebuilt from the renumbered map so its Nr. column matches the new keys,
		// then the map view is redrawn.
		controller.displayPanel.getTableModel().buildContent(inputPoiMap);
		controller.redraw();
	}

	
	public void generatePoiXML() {
		// On the first export lastPoiXMLFile is null, so the chooser opens in the user's default
		// directory.
		JFileChooser fchoose = new JFileChooser(lastPoiXMLFile);
		 
		int res = fchoose.showSaveDialog(controller.getMainComponent());

	    // Only an approved dialog writes a file and updates lastPoiXMLFile. Cancel or error leaves
	    // both untouched. A chosen name without the extension gets ".xml".
	    switch(res){
		    case JFileChooser.APPROVE_OPTION:
		        lastPoiXMLFile = fchoose.getSelectedFile().getAbsolutePath();
		        if (lastPoiXMLFile!=null && (!lastPoiXMLFile.endsWith(".xml")&&!lastPoiXMLFile.endsWith(".XML"))) {
		        	lastPoiXMLFile = lastPoiXMLFile+".xml";
		        }
		    	writePoiToXML(lastPoiXMLFile);
		    break;
	    }
	
	}

	private void writePoiToXML(String lastPoiXMLFile) {
		Serializer serializer = new Persister();

		// The header is built, and the database queried, even when there are no POIs to write.
		DeliveryPackage deliveryPackage = generateDefaultDeliveryPackage();
		if (inputPoiMap!=null && inputPoiMap.size()>0) {
			// Values come out in HashMap iteration order, which is not promised to be key order.
			List<Poi> pois = CreatePoiXML.convertInputPois2Pois(new ArrayList<InputPoi>(inputPoiMap.values()));
			
			deliveryPackage.setPois(pois);
			File result = new File(lastPoiXMLFile);
			try {
				// Serialization failures are printed and reported through the controller's message
				// box; nothing is rethrown.
				serializer.write(deliveryPackage, result);
				JOptionPane.showMessageDialog(controller.getMainComponent(), "File: " + lastPoiXMLFile + " has been generated.");
				System.out.println("File: " + lastPoiXMLFile + " has been generated.");
			} catch (Exception e) {
				e.printStackTrace();
				controller.showMessageBox("File: " + lastPoiXMLFile + " could not be generated.", e);
			}
		} else {
			JOptionPane.showMessageDialog(controller.getMainComponent(), "No POI has been added. No POI XML generated.");
			System.out.println("File: " + lastPoiXMLFile + " has been generated.");
		}
	}

	public void saveSessionState() {
		System.out.println("Save Session.");
	}

	private DeliveryPackage generateDefaultDeliveryPackage() {
		// Runs first so that mapVersion and versionNo reflect the database before they are copied
		// into the header.
		retrieveRDFBuildVersion();
		DeliveryPackage deliveryPackage = new DeliveryPackage();
		deliveryPackage.setNamespaceSaxon(namespaceSaxon);
		deliveryPackage.setNamespaceXsi(namespaceXsi);
		deliveryPackage.setCategory(categoryId);
		deliveryPackage.setCategoryCodeDesc(categoryDefinitionPath);
		deliveryPackage.setCountryCodeDesc(countryDefinitionPath);
		deliveryPackage.setLanguageCodeDesc(languageDefinitionPath);
		deliveryPackage.setSupplierCodeDesc(supplierDefinitionPath);
		deliveryPackage.setCharSet(charSet);
		deliveryPackage.setCoverage(coverage);
		Date dt = new Date();
		// The creation time uses the JVM's default time zone and carries no zone offset.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		
		deliveryPackage.setCreationTime(df.format(dt));
		deliveryPackage.setMapVersion(mapVersion);
		deliveryPackage.setUpdateType(updateType);
		deliveryPackage.setVersionNo(versionNo);
		deliveryPackage.setUpdateType(updateType);
		deliveryPackage.setXyType(xyType);
		return deliveryPackage;
	}
	
	private void retrieveRDFBuildVersion() {
        String sql = "select COVERED_DATA_REGION, DATA_RELEASE_DATE  from RDF_VERSION_INFO";
        if (ps ==null) {
    		try {
    			// If preparing fails, ps stays null, the header keeps its version values and the next
    			// call tries again.
    			ps = controller.getMainComponent().getMap().prepareForAnyDB(sql);
    		} catch (SQLException e) {
    			e.printStackTrace();
    			return;
    		} // sending static sql
        }
        ResultSet rSet = null;
		try {
			rSet = ps.executeQuery();
			// Each row overwrites the previous one, so with several rows the last one wins.
			// Example: a release date of Q212 gives q = 2 and yy = 12. mapVersion becomes the
			// region followed by 12 02 00, and versionNo becomes Q212.
			while (rSet.next()) {
				String coveredDataRegion = rSet.getString(1);
				String dataReleaseDate = rSet.getString(2);
				this.versionNo = dataReleaseDate;
				String q = dataReleaseDate.substring(1, 2);
				String yy = dataReleaseDate.substring(2);
				this.mapVersion = coveredDataRegion+" "+yy+" 0"+q+" 00";
			}
			rSet.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public int getSelectedPoiRowIdx() {
		return selectedPoiRowIdx;
	}

	public void setSelectedPoiRowIdx(int selectedPoiRowIdx) {
		this.selectedPoiRowIdx = selectedPoiRowIdx;
	}


	
}
