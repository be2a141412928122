/*
 * Holds the shared state of the augmented-reality viewer and turns map positions into metacell and
 * quad-block selections. Panorama images, building meshes, imported CS3D models and coverage
 * polygons are loaded from those selections. A selection flows from the map's marked position or
 * centre into selectedLatLon, then through selectGrid into selectedMetacellPo and
 * selectedQuadBlock, which getNextPanorama, getPanomapImages and getBuildingMeshes read in turn.
 * Metacell ids encode a grid of cells 360/2^18 degrees wide; getMetaCellId builds them, and
 * getLowerLeftLatLon and getUpperRightLatLon decode them. Downloads are handed to downloader
 * objects that receive this model, and display flags and config panel widgets are kept in step as
 * selections change.
 */
package com.velvorix.rdfviewer.augmented.reality;

import com.velvorix.RDF_Viewer.MapComponent;
import com.velvorix.RDF_Viewer.util.XMLTools;
import com.velvorix.rdf_psf_lite.Map;
import com.velvorix.rdf_psf_lite.util.WgsRectangle;
import com.velvorix.rdfviewer.augmented.reality.po.AreaPo;
import com.velvorix.rdfviewer.augmented.reality.po.BuildingPo;
import com.velvorix.rdfviewer.augmented.reality.po.CoveragePo;
import com.velvorix.rdfviewer.augmented.reality.po.MetacellPo;
import com.velvorix.rdfviewer.augmented.reality.po.PanomapPo;
import com.velvorix.rdfviewer.augmented.reality.po.ThreeDPo;
import com.velvorix.rdfviewer.augmented.reality.utils.MosQuadBlock;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.media.opengl.awt.GLCanvas;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Model
{
	public static int HTTP_TIMEOUT = 3000;
	public static String urlPrefix = "http://maps-cdn.example";
	public static String userHome = System.getProperty("user.home");
	/**
	 * All local caches sit under tmp/jv in the user's home directory, one folder per kind of
	 * download, and the paths are built once when the class loads.
	 */
	public static String metacellZipPath = userHome + File.separator + "tmp" + File.separator + "jv" + File.separator + "metacells";
	public static String jvImagesPath = userHome + File.separator + "tmp" + File.separator + "jv" + File.separator + "cubeimages";
	public static String jvBuildingPath = userHome + File.separator + "tmp" + File.separator + "jv" + File.separator + "buildingoverlays";
	public static String jvTerrainPath = userHome + File.separator + "tmp" + File.separator + "jv" + File.separator + "terrainoverlays";
	/**
	 * Cell size is 360 / 2^18 degrees, about 0.00137. QUAD_BLOCK_ZOOM_LEVEL is computed from this
	 * value at class load, so a later change here leaves it at 17. getLowerLeftLatLon and
	 * getUpperRightLatLon decode with a literal 18, so this value must agree with it.
	 */
	public static int METACELLS_ZOOM_LEVEL = 18;
	public static int QUAD_BLOCK_ZOOM_LEVEL = Model.METACELLS_ZOOM_LEVEL - 1;
	public static Color metacellLowerLeftPointColor = Color.red;
	public static Color metacellUpperRightPointColor = Color.green;
	public Controller controller;
	public boolean metacellFormatXML = true; 
	public boolean metacellFormatBinary = false;

	public boolean displayAllMetacellGrids = false;
	public boolean displayBuildingMeshsAtNextPanomap;
	public boolean displayBuildingMeshsAtSelectedMetacell;
	public boolean displayBuildingMeshsAtAllMetacells;
	
	public boolean displayTerrainMesh;
	public boolean displayNextPanomap;
	public boolean displayPanoramaImages;
	/**
	 * Selected position as {latitude, longitude}; selectGrid reads both entries, so it must be set
	 * before that call.
	 */
	public double[] selectedLatLon;
	public MetacellPo selectedMetacellPo;
	public MosQuadBlock selectedQuadBlock;
	public double[] selectedQuadBlockLatLonZ;
	public List<ThreeDPo> importedThreeDPos = new ArrayList<ThreeDPo>();

	public File[] importedCS3dFiles;
	public List<MetacellPo> otherMetacellPos = new ArrayList<MetacellPo>();
	public HashMap<String, PanomapPo> selectedMetacellPanomaps = new HashMap<String, PanomapPo>();
	public HashMap<String, BuildingPo> nextPanomapMetacellBuildings = new HashMap<String, BuildingPo>();
	public HashMap<String, BuildingPo> selectedMetacellBuildings = new HashMap<String, BuildingPo>();
	public HashMap<String, BuildingPo> selectedQuadblockBuildings = new HashMap<String, BuildingPo>();
	public PanomapPo nextPanomapPo;
	public boolean downloadMetacells = true;
	/**
	 * Keyed by the decimal string of each metacell id; generateMapViewMetacells replaces the whole
	 * map rather than adding to it.
	 */
	public HashMap<String, MetacellPo> metacellGridMap = new HashMap<String, MetacellPo>();
	public WebServiceClient webserviceClient;
	public boolean displayPanomapPoints = false;
	public boolean displayCameraOrientation = false;

	/**
	 * These values are the keys used to look up tile URLs in a panomap's imageUrlMap.
	 */
	public static final int RESOLUTION_LOW = 8;
	public static final int RESOLUTION_MEDIUM = 9;
	public static final int RESOLUTION_HIGH = 10;
	public static final int RESOLUTION_ULTRA = 11;
	public Map map;

	public float rotationY = 0;

    /**
     * Mean earth radius in meters for distanceInMeters; SCALE converts degrees to radians.
     */
    private static final double RADIUS = 6371000;
    private static final double SCALE = Math.PI / 180.0;

	/**
	 * Ids of buildings whose download has started. Entries are never removed, so each building id
	 * starts at most one download over this model's life, whichever owner reaches it first.
	 */
	private HashMap<String, Boolean>	uniqueBuilding	= new HashMap<String, Boolean>();

	private PanoramaImagesViewer viewer;


	public Model()
	{
	}

	/**
	 * Only the controller and the web service client are set. An exception from creating the
	 * client is printed and swallowed, which leaves webserviceClient null.
	 */
	public Model(Controller controller, Properties userSessionState, Map map) throws Exception
	{
		try
		{
			this.controller = controller;
			webserviceClient = new WebServiceClient(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Deprecated
	public void processGetMetaCellsCDN()
	{
		MapComponent mapComponent = controller.getMainComponent().getMapComponent();
		boolean markedSet = mapComponent.isMarkedPositionSet();

		if (!markedSet)
		{
			mapComponent.setMarkedPosition(mapComponent.getMapCenterLonWgs(), mapComponent.getMapCenterLatWgs(), false);
		}

		mapComponent.repaint();
		double lat = mapComponent.getMarkedPositionLat();
		double lon = mapComponent.getMarkedPositionLon();

		controller.log("Marked Position: [Lat: " + lat + ", Lon: " + lon + "]");
		controller.log("QuadBlock Zoom level: " + Model.QUAD_BLOCK_ZOOM_LEVEL);
		Long metacellId = getMetaCellId(lat, lon);
		controller.log("MetacellId: " + metacellId);
	}

	/**
	 * Returns the quad block at zoom 17, one level coarser than the metacell grid, that contains
	 * the point.
	 */
	public MosQuadBlock generateQuadBlock(double lat, double lon) {
		return MosQuadBlock.getBlockAroundLatLon(lat, lon, QUAD_BLOCK_ZOOM_LEVEL);
	}
	
	/**
	 * Flattens the block into a closed ring of five lat/lon/z triples: bottom-left, top-left,
	 * top-right, bottom-right and bottom-left again, with z always 0.
	 */
	public double[] generateQuadBlockLatLonZ(MosQuadBlock qB) {
		return new double[] {qB.getBottomLatitude(), qB.getLeftLongitude(), 0,
				qB.getTopLatitude(), qB.getLeftLongitude(), 0,
				qB.getTopLatitude(), qB.getRightLongitude(), 0,
				qB.getBottomLatitude(), qB.getRightLongitude(), 0,
				qB.getBottomLatitude(), qB.getLeftLongitude(), 0 };
	}
	
	/**
	 * Builds the id from cell indices at zoom 18, each scaled by 2^18/360 and truncated toward
	 * zero. Worked example for lat 0, lon 0: the y index is 90*262144/360 = 65536 and the x index
	 * is 180*262144/360 = 131072. Each is padded to 18 bits and prefixed with 1, giving 2^36 +
	 * 2^34 + 2^17 = 85899476992.
	 */
	public Long getMetaCellId(double lat, double lon)
	{
		// determine the y (latitude) and x (longitude) indices used in the MoS algorithm:

		int cellIdxY = (int) ((lat + 90) * Math.pow(2, METACELLS_ZOOM_LEVEL) / 360);
		// Latitude uses the same 360 divisor as longitude, so latitudes from -90 to 90 fill only
		// indices 0 to 2^17 of the 18-bit range.
		int cellIdxX = (int) ((lon + 180) * Math.pow(2, METACELLS_ZOOM_LEVEL) / 360);

		// MetacellId (binary string) = "1" + 18 bits latitude index + 18 bits longitude index,
		// i.e. 37 bits in total for ZOOM_LEVEL = 18

		String latBin = Integer.toBinaryString(cellIdxY);
		String lonBin = Integer.toBinaryString(cellIdxX);
		String latBin18 = leftPadWithZeros(latBin);
		String lonBin18 = leftPadWithZeros(lonBin);
		// The leading 1 keeps the padding zeros significant. As a result, ids from in-range
		// indices always have 37 bits, which is the length the decoders test for.
		String metacellIdBin = "1" + latBin18 + lonBin18;
	
		return Long.valueOf(metacellIdBin, 2);
	}

	/**************************************************************************************************
	 ** getMetaCell starts the download of the selected metacell
	 **
	 *************************************************************************************************/
	public void getMetaCell()
	{
		performSelectGrid();

		// Each flag is only switched on, never off here, and its checkbox is ticked so the config
		// panel matches the model.
		if(!this.displayAllMetacellGrids)
		{
			this.displayAllMetacellGrids = true;
			this.controller.configPanel.displayMetacellGrids.setSelected(true);
			this.controller.configPanel.updateSelectedLocation();
		}
		
		if(!this.displayPanomapPoints)
		{
			this.displayPanomapPoints = true;
			this.controller.configPanel.displayPanomapPoints.setSelected(true);
		}

		controller.getMainComponent().repaint();

		MetacellDownloader metacellDownloader = new MetacellDownloader(this);
		metacellDownloader.start();
	}

	/**
	 * Acts only when no position is marked: it marks the map centre and selects its grid. Note
	 * that setMarkedPosition takes lon before lat, while selectedLatLon holds lat then lon. With a
	 * position already marked, selectedLatLon and the selection are left unchanged and only a
	 * repaint happens.
	 */
	public void performSelectGrid()
	{
		MapComponent mapComponent = controller.getMainComponent().getMapComponent();
		boolean markedSet = mapComponent.isMarkedPositionSet();

		if (!markedSet)
		{
			mapComponent.setMarkedPosition(mapComponent.getMapCenterLonWgs(), mapComponent.getMapCenterLatWgs(), false);

			this.selectedLatLon = new double[] {mapComponent.getMapCenterLatWgs(), mapComponent.getMapCenterLonWgs()};
			selectGrid();
		}

		mapComponent.repaint();
	}

	/**
	 * Updates the point, quad-block text and quad-block ring on every call. A new MetacellPo is
	 * built only when there is none yet or the point falls in a different metacell. Staying inside
	 * the current cell keeps the existing MetacellPo and anything already loaded into it.
	 */
	public void selectGrid()
	{
		this.controller.configPanel.selectedLatLonTF.setText(this.selectedLatLon[0] + " / " + this.selectedLatLon[1]);
		MosQuadBlock quadBlock = generateQuadBlock(this.selectedLatLon[0], this.selectedLatLon[1]);
		this.selectedQuadBlockLatLonZ = generateQuadBlockLatLonZ(quadBlock);
		this.controller.configPanel.quadBlockIdTF.setText(quadBlock.getKey() + "");
		
		long metacellId = getMetaCellId(this.selectedLatLon[0], this.selectedLatLon[1]);
		boolean refreshSelectedMetacell = false;
		if (selectedMetacellPo != null)
		{
			if (selectedMetacellPo.getMetacellId() != metacellId)
			{
				refreshSelectedMetacell = true;
			}
		} else 
		{
			refreshSelectedMetacell = true;
		}
		
		if (refreshSelectedMetacell)
		{
			this.controller.configPanel.metacellIdTF.setText(metacellId + "");
			double[] ll = getLowerLeftLatLon(metacellId);
			this.controller.configPanel.metacellLLTF.setText(ll[0] + " / " + ll[1]);
			double[] ur = getUpperRightLatLon(metacellId);
			this.controller.configPanel.metacellURTF.setText(ur[0] + " / " + ur[1]);
			
			MetacellPo metacellPo = new MetacellPo();
			metacellPo.setMetacellId(metacellId);
			metacellPo.setQuadBlockId(quadBlock.getKey());
			metacellPo.setCalculatedLowerLeftLatLon(ll);
			metacellPo.setCalculatedUpperRightLatLon(ur);
			// Closed ring ll, (top, left), ur, (bottom, right), ll with z 0, in the same corner
			// order as generateQuadBlockLatLonZ.
			metacellPo.setCalculatedBboxLatLonZ(new double[] { ll[0], ll[1], 0, ur[0], ll[1], 0, ur[0], ur[1], 0, ll[0], ur[1], 0, ll[0], ll[1], 0 });
			
			this.selectedMetacellPo = metacellPo;
			// selectedQuadBlock is replaced only together with the metacell, whereas
			// selectedQuadBlockLatLonZ above is rewritten on every call.
			this.selectedQuadBlock = quadBlock;
		}
	}

	/**************************************************************************************************
	** PanomapImages
	**
	*************************************************************************************************/
	public void getPanomapImages()
	{
		// Reselects only when no metacell or no panomap list exists yet; getNextPanorama below
		// calls performSelectGrid again in any case.
		if (this.selectedMetacellPo == null || this.selectedMetacellPo.getPanomapPos() == null) {
			performSelectGrid();
		} 
		
		getNextPanorama();
		
		if (nextPanomapPo != null)
		{
			// The viewer starts facing the camera heading of the chosen panorama.
			this.rotationY = (float) this.nextPanomapPo.cameraOrientationHeading;

			try
			{
				// Tiles are requested at the lowest resolution, 8.
				retrieveImages(nextPanomapPo, Model.RESOLUTION_LOW);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Owners are processed in a fixed order: next panomap, then selected metacell, then the other
	 * metacells. Because uniqueBuilding lets a building start downloading only once, a building
	 * shared by several panomaps is tagged with the first owner that reaches it.
	 */
	public void getBuildingMeshes()
	{
		if (nextPanomapPo != null) {
			processPanomapBuilding(nextPanomapPo, BuildingLayerDownloader.NEXT_PANOMAP);
		}
		
		if (this.selectedMetacellPo != null && this.selectedMetacellPo.getPanomapPos() != null) {
			List<PanomapPo> panomapPos =  this.selectedMetacellPo.getPanomapPos();
			processPanomapBuildings(panomapPos, BuildingLayerDownloader.SELECTED_METACELL);
		}
		
		if (this.otherMetacellPos != null) {
			Iterator<MetacellPo> metacellPos = this.otherMetacellPos.iterator();
			while (metacellPos.hasNext()) {
				MetacellPo metacellPo = metacellPos.next();
				List<PanomapPo> panomapPos = metacellPo.getPanomapPos();
				processPanomapBuildings(panomapPos, BuildingLayerDownloader.SELECTED_QUADBLOCK);
			}
		}

		// Only next-panomap building display is switched on, with its checkbox ticked and a
		// repaint; the other building display flags stay as they are.
		if (!this.displayBuildingMeshsAtNextPanomap)
		{
			this.displayBuildingMeshsAtNextPanomap = true;
			this.controller.configPanel.displayBuildingNextPanomap.setSelected(true);
			this.controller.getMainComponent().repaint();
		}
	}
	
	private void processPanomapBuildings(List<PanomapPo> panomapPos, int buildingOwner) {
		for (PanomapPo panomapPo : panomapPos) {
			processPanomapBuilding(panomapPo, buildingOwner);
		}
	}

	/**
	 * Logs per-panomap counts and starts a BuildingLayerDownloader for each building id not yet in
	 * uniqueBuilding; a panomap with a null building list is skipped without logging.
	 * totalNrOfBuilding counts every building of this panomap, duplicates included, while the
	 * logged unique figure is the size of the model-wide set.
	 */
	private void processPanomapBuilding(PanomapPo panomapPo, int buildingOwner) {
		int totalNrOfBuilding = 0;

		List<BuildingPo> buildingPos = panomapPo.buildingPos;
		if (buildingPos != null)
		{
			controller.log("\t\t PanomapId: " + panomapPo.panomapId + "\t Building-Cnt: " + buildingPos.size());
			totalNrOfBuilding += buildingPos.size();
			for (BuildingPo buildingPo : buildingPos) {
				// download each building only once
				if (this.uniqueBuilding.get(buildingPo.id) == null) {
					// The id is recorded before the downloader starts, so a repeated id later in
					// the same list is skipped.
					this.uniqueBuilding.put(buildingPo.id, Boolean.TRUE);
					BuildingLayerDownloader buildingLayerDownloader = new BuildingLayerDownloader(this, buildingPo, buildingOwner);
					buildingLayerDownloader.start();
				}
			}
			controller.log("\t MetacellId: " + this.selectedMetacellPo.getMetacellId() + "\t buildingOwner: " + buildingOwner + "\t Totalnr of building: " + totalNrOfBuilding + " unique: " + this.uniqueBuilding.size());
		}
	}

	public void getTerrainMeshes()
	{
	}

	/**
	 * Reselects through performSelectGrid, then stores in nextPanomapPo the panomap closest to
	 * selectedLatLon; the result may be null.
	 */
	public void getNextPanorama()
	{
		performSelectGrid();
		this.nextPanomapPo = findNextPanorama(this.selectedLatLon[0], this.selectedLatLon[1], this.selectedMetacellPo);
	}

	/**************************************************************************************************
	 ** findNextPanorama finds the nearest panorama for the given location
	 **
	 *************************************************************************************************/
	private PanomapPo findNextPanorama(double lat, double lon, MetacellPo metacellPo)
	{
		// Scans every panomap using great-circle distance. Because the test is <=, a later panomap
		// at the same distance wins a tie. Each new best candidate gets its distance, rounded to
		// whole meters, written into it, so earlier candidates keep the value set while they led.
		double shortestDistance = Double.MAX_VALUE;
		PanomapPo nextPanomapPo = null;

		// With no panomap list, getMetaCell selects the grid and begins the metacell download. The
		// list is then read again, and if it is still null the scan is skipped.
		if (metacellPo.getPanomapPos() == null)
		{
			getMetaCell();
		}

		List<PanomapPo> panomapPos = metacellPo.getPanomapPos();

		if (panomapPos != null)
		{
			/**
			 * loop through the panorama data to find the nearest panorama
			 */
			for (int j = 0; j < panomapPos.size(); j++)
			{
				PanomapPo panomapPo = panomapPos.get(j);
				double camLat = panomapPo.cameraPositionLat;
				double camLon = panomapPo.cameraPositionLon;
				double distance = distanceInMeters(lat, lon, camLat, camLon);

				if (distance <= shortestDistance)
				{
					shortestDistance = distance;
					nextPanomapPo = panomapPo;
					nextPanomapPo.distanceToSelectedLatLon = Math.round(shortestDistance);
				}
			}
		}

		// A missing or empty list gives null, which is reported on standard error and returned to
		// the caller.
		if (nextPanomapPo == null)
		{
			System.err.println("Error while retrieving the next Panomap.");
		}

		return nextPanomapPo;
	}

	/**
	 * find/create all metacell grids with focus on the current map view  
	 */
	public void generateMapViewMetacells() {
		
		// A fresh map is built on every call, so cells outside the current view are dropped.
		this.metacellGridMap = new HashMap<String, MetacellPo>();

		// 1. get map view lat lon
		MapComponent mapComponent = this.controller.getMainComponent().getMapComponent();
		WgsRectangle mapView = mapComponent.getCurrentMapRectangle();
		double[] ll = new double[] {mapView.bottom, mapView.left};
		double[] ur = new double[] { -Double.MAX_VALUE, -Double.MAX_VALUE };
		
		// 2. generate a grid of metacellgrids around the area of lat lons
		// construct metacell bbox latlons per metacell and create a list of Metacell Pos
		int rowIdx = 0, colIdx = 0;
		double lon = 0, lat = 0;
		// Rows run upward from the view's bottom-left corner and columns run rightward. A cell is
		// included while its snapped lower-left corner is at or below the top and at or left of
		// the right edge, so edge cells that only partly overlap the view are kept.
		while(ll[0] <= mapView.top) {
			colIdx = 0;
			// Example: with a cell step of about 0.001373 degrees and a view 0.003 degrees wide
			// starting on a boundary, columns start at 0, 0.001373 and 0.002747, and the next
			// start of 0.004120 ends the row, giving 3 columns.
			while (ll[1] <= mapView.right) {
				long metacellId = getMetaCellId(ll[0], ll[1]);
				// Snapping ll to the cell's own lower-left corner keeps every column aligned to
				// the grid, whatever the view's corner was.
				ll = getLowerLeftLatLon(metacellId);
				ur = getUpperRightLatLon(metacellId);
				// The first column of each row records the row's left edge and upper latitude,
				// which become the start point of the next row.
				if (colIdx == 0) {
					lat = ur[0];
					lon = ll[1];
				}
				MetacellPo metacellPo = new MetacellPo();
				metacellPo.setMetacellId(metacellId);
				metacellPo.setCalculatedLowerLeftLatLon(ll);
				metacellPo.setCalculatedUpperRightLatLon(ur);
				metacellPo.setCalculatedBboxLatLonZ(new double[] { ll[0], ll[1], 0, ur[0], ll[1], 0, ur[0], ur[1], 0, ll[0], ur[1], 0, ll[0], ll[1], 0 });
				// The next column starts at this cell's right edge, on the same latitude.
				ll = new double[] {ll[0], ur[1]};
				this.metacellGridMap.put(metacellId + "", metacellPo);
				colIdx++;
			}
			ll = new double[] {lat, lon};
			rowIdx++;
		}
	}
	
	/**
	 * Decodes the last 36 bits of the id into an 18-bit y index and an 18-bit x index, then scales
	 * each by 360/2^18 degrees. For id 85899476992 the indices are 65536 and 131072, giving
	 * lower-left {0, 0}. Ids with fewer than 37 bits return {-1, -1}.
	 */
	public double[] getLowerLeftLatLon(Long metacellIdL) {
		String metacellIdBitStream = Long.toBinaryString(metacellIdL);
		
		// by default we will fetch the Metacell-Ids using the static ZoomLevel value 18,
	    // otherwise we need to read it from the MetacellId itself, but it may necessitate 
		// adjustments in other places.
		
		int ZOOM_LEVEL = 18;

		int length = metacellIdBitStream.length();

		if (length >= 37)
		{
			String yIdxBinary = metacellIdBitStream.substring(length - 36, length - 18);
			String xIdxBinary = metacellIdBitStream.substring(length - 18);
			
			Integer yIdxDec = Integer.valueOf(yIdxBinary, 2);
			Integer xIdxDec = Integer.valueOf(xIdxBinary, 2);

			// Latitude and longitude share the 360/2^18 step, mirroring the encoding in
			// getMetaCellId.
			double wgsLat1 = (Double.valueOf(yIdxDec) * (360.0d / Math.pow(2, ZOOM_LEVEL))) - 90d;
			double wgsLon1 = (Double.valueOf(xIdxDec) * (360.0d / Math.pow(2, ZOOM_LEVEL))) - 180d;
			
			return new double[] {wgsLat1, wgsLon1};
		}
		return new double[] {-1, -1};
	}
	
	/**
	 * Same decoding as getLowerLeftLatLon but one index higher on each axis, so the corner lies
	 * one cell step, about 0.00137 degrees, above and to the right. For id 85899476992 it is about
	 * {0.00137, 0.00137}.
	 */
	public double[] getUpperRightLatLon(Long metacellIdL) {
		String metacellIdBitStream = Long.toBinaryString(metacellIdL);
		// by default we will fetch the Metacell-Ids using the static ZoomLevel value 18,
	    // otherwise we need to read it from the MetacellId itself, but it may necessitate 
		// adjustments in other places.
		int ZOOM_LEVEL = 18;

		int length = metacellIdBitStream.length();

		if (length >= 37)
		{
			String yIdxBinary = metacellIdBitStream.substring(length - 36, length - 18);
			String xIdxBinary = metacellIdBitStream.substring(length - 18);

			Integer yIdxDec = Integer.valueOf(yIdxBinary, 2);
			Integer xIdxDec = Integer.valueOf(xIdxBinary, 2);

			double wgsLat1 = ((Double.valueOf(yIdxDec)+1) * (360.0d / Math.pow(2, ZOOM_LEVEL))) - 90d;
			double wgsLon1 = ((Double.valueOf(xIdxDec)+1) * (360.0d / Math.pow(2, ZOOM_LEVEL))) - 180d;
			
			return new double[] {wgsLat1, wgsLon1};
		}
		return new double[] {-1, -1};
	}
	
	/**
	 * Prepends zeros by building a format string. For input 101 the format is %015d101, which
	 * prints the number 0 as fifteen zeros followed by the literal digits, giving 18 characters.
	 * Inputs of 18 or more digits are returned unchanged, not truncated.
	 */
	private static String leftPadWithZeros(String inputId)
	{
		// left-pad the binary string with zeros up to METACELLS_ZOOM_LEVEL digits
		int diff = METACELLS_ZOOM_LEVEL - inputId.length();

		if (diff > 0)
		{
			return String.format("%0" + diff + "d" + inputId, 0);
		}
		return inputId;
	}

	public void checkImageAvailability()
	{
	}

	private File convertToOneImage(String panoramaId, int faceIdx, int resolution, File[][] images) throws IOException
	{
		// merge the 256x256 tiles of one cube face into a single image
		int pixelWidthX = 256, pixelWidthY = 256;
		// The output name is the panorama id after its first slash plus resolution and face. For
		// example, id a/b with resolution 8 and face 2 gives merged/b_r8_f2.jpg beside the first
		// tile. An id without a slash is used whole.
		String mergedImagePath = images[0][0].getParent() + File.separator + "merged" + File.separator + panoramaId.substring(panoramaId.indexOf("/") + 1) + "_r" + resolution + "_f" + faceIdx + ".jpg";
		File file = new File(mergedImagePath);
		// An existing non-empty merged file is returned as it is, so the tiles of a face and
		// resolution are merged only once.
		if (!file.exists() || file.length() == 0)
		{
			new File(file.getParent()).mkdirs();
			// The first array index is the column and the second the row: tile [i][j] is drawn at
			// x = i*256, y = j*256. A 2 by 3 array therefore gives a 512 by 768 image.
			BufferedImage mergeImage = new BufferedImage(pixelWidthX * images.length, pixelWidthY * images[0].length, BufferedImage.TYPE_INT_RGB);
			Graphics g = mergeImage.getGraphics();
			for (int i = 0; i < images.length; i++)
			{
				for (int j = 0; j < images[i].length; j++)
				{
					g.drawImage(new ImageIcon(images[i][j].toString()).getImage(), i * pixelWidthX, j * pixelWidthY, null);
				}
			}
			ImageIO.write(mergeImage, "jpg", file);
			g.dispose();
		}
		return file;
	}

	/** Starts a download for every tile of the six cube faces at the given resolution
	 * and shows the panorama viewer in the image panel.
	 * 
	 * @param panomapPo
	 * @param resolution
	 * @throws IOException
	 */
	public void retrieveImages(PanomapPo panomapPo, int resolution) throws IOException
	{
		// Without an imageUrlMap no downloads start, but the viewer is still shown. The URL array
		// for the resolution is indexed [face][x][y] over six faces, and each tile gets its own
		// downloader.
		if (panomapPo.imageUrlMap != null) {
			String[][][] urls = panomapPo.imageUrlMap.get(resolution);
			for (int faceIdx = 0; faceIdx < 6; faceIdx++) {
				for (int xIdx = 0; xIdx < urls[faceIdx].length; xIdx++) {
					for (int yIdx = 0; yIdx < urls[faceIdx][xIdx].length; yIdx++) {
						PanomapImagesDownloader downloader = new PanomapImagesDownloader(this, panomapPo, urls[faceIdx][xIdx][yIdx], resolution, faceIdx, xIdx, yIdx, true);
						downloader.start();
					}
				}
			}
		}
		
		// The viewer is created once and reused. Before the first retrieveImages resetView does
		// nothing.
		if (viewer == null)
		{
			this.viewer = new PanoramaImagesViewer(this);
			this.viewer.getAnimator().start();
		}

		// Any GLCanvas already in the panel is removed before the shared viewer canvas is added,
		// so repeated calls leave a single canvas.
		Component[] components = this.controller.configPanel.imagePanel.getComponents();
		for (Component component : components) {
			if (component instanceof GLCanvas) {
				this.controller.configPanel.imagePanel.remove(component);
			}
		}
		this.controller.configPanel.imagePanel.add(this.viewer.getCanvas());

		// briefly change the size and restore it to make the canvas render
        Dimension d = this.controller.configPanel.jSplitPane.getLeftComponent().getSize();
        this.controller.configPanel.jSplitPane.getLeftComponent().setSize((int)(d.getWidth()-1), (int)(d.getHeight()-1));
        this.controller.configPanel.jSplitPane.getLeftComponent().setSize(d);
        
		// The added canvas gets its size only when the panel is laid out again.
		this.controller.configPanel.imagePanel.revalidate();
		this.controller.configPanel.imagePanel.repaint();

	}

	public BufferedImage readFile(String fileName) throws IOException
	{
		// Returns null when the file does not exist, and ImageIO.read also returns null for a
		// format it cannot read. The stream is closed in finally even if reading throws.
		if (new File(fileName).exists())
		{
			InputStream is = new FileInputStream(fileName);
			try
			{
				return ImageIO.read(is);
			}
			finally
			{
				is.close();
			}
		}
		return null;
	}

	/**
	 * Great-circle distance by the spherical law of cosines on a sphere of radius 6371000 m.
	 * Example: from (0, 0) to (0, 1) the cosine is cos(1°), acos gives 0.017453 rad, and the
	 * result is about 111195 m.
	 */
	private static double distanceInMeters(double lat1, double lon1, double lat2, double lon2) {

        // Identical points return 0 directly.
        if (lon1 ==lon2 && lat1 ==lat2) return 0;
        
        double PHI_H = SCALE * lat1;
        double PHI_N = SCALE * lat2;

        double cd_acos_value = Math.sin(PHI_H) * Math.sin(PHI_N) + Math.cos(PHI_H) * Math.cos(PHI_N) * Math.cos(SCALE * (lon1 - lon2));

        // Rounding can push the value slightly past ±1 for nearly identical or antipodal points,
        // where Math.acos would return NaN; clamping keeps the result finite.
        if (cd_acos_value > 1.0d) {
            cd_acos_value = 1.0d;
        } else if (cd_acos_value < -1.0d) {
            cd_acos_value = -1.0d;
        }

        return ((RADIUS * Math.acos(cd_acos_value)));
    }

	public void resetView()
	{
		// Delegates to the viewer only once retrieveImages has created it.
		if (this.viewer != null) this.viewer.resetView();
	}
	
	/** This method opens a file chooser.  The file chooser opens in the same spot of the first selected file if one has already been imported.
	 * 
	 *  The selected files replace the list of imported files.
	 */
	public void importCs3dFile() {
     	JFileChooser chooser;

     	if (this.importedCS3dFiles != null ) {
     		chooser = new JFileChooser(this.importedCS3dFiles[0]);
     	} else {
     		chooser = new JFileChooser();
     	}
         
	     chooser.setMultiSelectionEnabled(true);
	     chooser.addChoosableFileFilter(new FileFilter() {
	         @Override
	         public String getDescription() { return null; }
	         @Override
	         public boolean accept(File file) {
			    	 // Only names ending exactly in cs3d or CS3D are accepted; mixed case such as
			    	 // .Cs3d is not.
			    	 if (file.getName().endsWith("cs3d") || file.getName().endsWith("CS3D")) {
			    		 return true;
		    		 } else {
		    			 return false;
		    		 }
	         	}
	     });
	     int returnVal = chooser.showOpenDialog(this.controller.getMainComponent());
	     
	     if(returnVal == JFileChooser.APPROVE_OPTION) {
	      	 // importedThreeDPos is replaced, not appended to. Files that throw IOException or
	      	 // parse to null are left out of it, while importedCS3dFiles keeps every selected
	      	 // file.
	      	 this.importedCS3dFiles = chooser.getSelectedFiles();
		   	 
		   	 importedThreeDPos = new ArrayList<ThreeDPo>();

		   	 for (File cs3dFile : this.importedCS3dFiles) {
				   	 CS3DParser cs3dParser = new CS3DParser(cs3dFile);
				   	 try {
					   	 ThreeDPo threeDPo = cs3dParser.parseFile();
					   	 if (threeDPo != null) {
					   		 this.importedThreeDPos.add(threeDPo);
					   	 }
				   	 } catch (IOException e) {
					 	e.printStackTrace();
				   	 }
		   	 }
		   	
		   	/* zoom the map to the imported models, a single model is centered on screen */
		   	double mapWidth = controller.getMainComponent().getMapComponent().getCurrentMDContext().getCurrentMapWidth();
		   	double mapHeight = controller.getMainComponent().getMapComponent().getCurrentMDContext().getCurrentMapHeight();
			// Start values are the opposite extremes, so the first model replaces every bound.
			double left = 180, right = -180, bottom = 90, top = -90; 

		   	// With several models, the box spans their geo offsets exactly, with no margin.
		   	if (this.importedThreeDPos.size() > 1) {
		   		Iterator<ThreeDPo> threeDPos = importedThreeDPos.iterator();
		   		while (threeDPos.hasNext()) {
		   			ThreeDPo threeDPo = threeDPos.next();
		   			if (threeDPo.getGeoOffsetLongitude() <= left) {
		   				left = threeDPo.getGeoOffsetLongitude();
		   			} 
		   			if (threeDPo.getGeoOffsetLongitude() >= right) {
		   				right = threeDPo.getGeoOffsetLongitude(); 
		   			}
		   			if (threeDPo.getGeoOffsetLatitude() <= bottom) {
		   				bottom = threeDPo.getGeoOffsetLatitude();
		   			}
		   			if (threeDPo.getGeoOffsetLatitude() >= top) {
		   				top = threeDPo.getGeoOffsetLatitude();
		   			}
		   		}
		   	} else if (this.importedThreeDPos.size() == 1) {
	   			// With one model, the box is centred on its offset and uses the current map width
	   			// and height, so only the centre moves.
	   			left = this.importedThreeDPos.get(0).getGeoOffsetLongitude() - (mapWidth/2);
	   			right = this.importedThreeDPos.get(0).getGeoOffsetLongitude() + (mapWidth/2);
	   			bottom = this.importedThreeDPos.get(0).getGeoOffsetLatitude() - (mapHeight/2);
	   			top = this.importedThreeDPos.get(0).getGeoOffsetLatitude() + (mapHeight/2);
		   	}
		   	
		   	// With no parsed model, the start values left 180, right -180, bottom 90, top -90 are
		   	// passed unchanged.
		   	controller.zoomToRect(left, right, bottom, top);
		   	this.controller.getMainComponent().repaint();
	     }
	}

	protected boolean showImportedCs3dBol;
	
	public boolean showCoverage = true;
	public CoveragePo coveragePo;
	public List<double[]> coverageLatLonZ = null;
	public List<String> coverageAreaIds = null;
	/**
	 * Downloads the coverage XML and turns each Area element into an AreaPo. Each area's point
	 * list then becomes a closed lat/lon/z ring, and the map is zoomed to the areas' combined
	 * bounding box plus a margin.
	 */
	public void getCoverage() throws IOException, SAXException, ParserConfigurationException {

		coveragePo = new CoveragePo();

		String url = "http://maps-cdn.example/coverages/polygons/coverage.xml";
		InputStream is = this.webserviceClient.getInputStream(url);
		// When the web service client returns no stream, parsing is skipped and coveragePo is left
		// as freshly created.
		if ( is != null ) {
			
			// parse the document
			XMLTools xmlTools = new XMLTools();
	        Document doc;
	        // The document is read whole, so the stream is closed once parsing ends or fails.
	        try {
	        	doc = xmlTools.parseDocument(is);
	        } finally {
	        	is.close();
	        }
	        Element rootElement = doc.getDocumentElement();
			NodeList nodes = rootElement.getChildNodes();
			Node node;
			
			List<AreaPo> areaPos = new ArrayList<AreaPo>();
			
			// Only direct children of the root named Area are read. Within each, the children
			// AreaId, Area (the point text), BoundingBox and LastModified are picked by name, and
			// all others are ignored.
			for (int i = 0; i < nodes.getLength(); i++) {
				node = nodes.item(i);
	
				if (node instanceof Element)
				{
					Element areaNode = (Element) node;
					if (areaNode.getNodeName().equals("Area")) {
						AreaPo areaPo = new AreaPo();

						NodeList areaChildList = areaNode.getChildNodes();
						for (int j = 0; j < areaChildList.getLength(); j++) {
							Node node1 = areaChildList.item(j);
							if (node1.getNodeName().equals("AreaId")) {
								areaPo.setAreaId(node1.getTextContent());
							} else if (node1.getNodeName().equals("Area")) { 
								areaPo.setAreaXYs(node1.getTextContent());
							} else if (node1.getNodeName().equals("BoundingBox")) {
								NodeList boundingBoxPoints = node1.getChildNodes();
								for(int k = 0; k < boundingBoxPoints.getLength(); k++) {
									Node boundingBoxPointsNode = boundingBoxPoints.item(k);
									if (boundingBoxPointsNode.getNodeName().equals("TopLeft")) {
										NodeList boundingBoxPointsChild = boundingBoxPointsNode.getChildNodes();
										for (int l = 0; l < boundingBoxPointsChild.getLength(); l++) {
											Node boundingBoxPointsChildNode =  boundingBoxPointsChild.item(l);
											if (boundingBoxPointsChildNode.getNodeName().equals("Latitude")) {
												// Double.valueOf throws NumberFormatException on
												// non-numeric text, and that exception propagates
												// out of getCoverage.
												areaPo.setTopLeftLatitude(Double.valueOf(boundingBoxPointsChildNode.getTextContent()));
											} else if (boundingBoxPointsChildNode.getNodeName().equals("Longitude")) {
												areaPo.setTopLeftLongitude(Double.valueOf(boundingBoxPointsChildNode.getTextContent()));
											}
										}
									} else if (boundingBoxPointsNode.getNodeName().equals("BottomRight")) {
										NodeList boundingBoxPointsChild = boundingBoxPointsNode.getChildNodes();
										for (int l = 0; l < boundingBoxPointsChild.getLength(); l++) {
											Node boundingBoxPointsChildNode =  boundingBoxPointsChild.item(l);
											if (boundingBoxPointsChildNode.getNodeName().equals("Latitude")) {
												areaPo.setBottomRightLatitude(Double.valueOf(boundingBoxPointsChildNode.getTextContent()));
											} else if (boundingBoxPointsChildNode.getNodeName().equals("Longitude")) {
												areaPo.setBottomRightLongitude(Double.valueOf(boundingBoxPointsChildNode.getTextContent()));
											}
										}
									}
								}
							} else if (node1.getNodeName().equals("LastModified")) { 
								areaPo.setLastUpdateTimestamp(Long.valueOf(node1.getTextContent()));
							}
						}
						areaPos.add(areaPo);
					}
				}
			}
			coveragePo.setAreas(areaPos);
		}

		// Both lists are created only on the first call; later calls append, so ids and rings from
		// earlier calls stay in them.
		if (this.coverageLatLonZ == null) {
			this.coverageLatLonZ = new ArrayList<double[]>();
			this.coverageAreaIds = new ArrayList<String>();
		}

		List<AreaPo> areas = this.coveragePo.getAreas();
		// Bounds start at opposite integer extremes, so the first area replaces all four.
		double left = Integer.MAX_VALUE, 
			   right = Integer.MIN_VALUE, 
			   bottom = Integer.MAX_VALUE, 
			   top = Integer.MIN_VALUE;
		for (AreaPo area : areas) {
			String areaId = area.getAreaId();
			this.coverageAreaIds.add(areaId);

			String bigStringXYs = area.getAreaXYs();

			List<Double> xyz = new ArrayList<Double>();

			if (bigStringXYs != null && bigStringXYs.trim().length() > 0) {
				// Point text is split on single spaces into pairs a,b, each stored with z 0 in the
				// given order; for example, 1,2 3,4 becomes 1,2,0,3,4,0.
				String[] xys = bigStringXYs.split(" ");
				for (String xys1 : xys) {
					String[] latlon = xys1.split(",");
					xyz.add(Double.valueOf(latlon[0]));
					xyz.add(Double.valueOf(latlon[1]));
					xyz.add(new Double(0));
				}
			}

			// close the polygon by repeating the first point
			double[] xyzArrays = new double[xyz.size() + 3];
			for (int i = 0; i < xyz.size(); i++) {
				xyzArrays[i] = xyz.get(i);
			}
			// So 1,2 3,4 ends as 1,2,0,3,4,0,1,2,0, while an area without points gives three zeros
			// read from the array itself.
			xyzArrays[xyz.size()] = xyzArrays[0];
			xyzArrays[xyz.size() + 1] = xyzArrays[1];
			xyzArrays[xyz.size() + 2] = xyzArrays[2];

	        
			this.coverageLatLonZ.add(xyzArrays);
			
			double topLeftLat = area.getTopLeftLatitude();
			double topLeftLon = area.getTopLeftLongitude();
	        // Top-left supplies top and left, and bottom-right supplies bottom and right, each
	        // kept as a running extreme across areas.
	        if (topLeftLat > top) {
	        	top = topLeftLat;
	        }
	        if (topLeftLon < left) {
	        	left = topLeftLon;
	        }
			double bottomRightLat = area.getBottomRightLatitude();
			double bottomRightLon = area.getBottomRightLongitude();
			if (bottomRightLat < bottom) {
				bottom = bottomRightLat ;
			}
			if (bottomRightLon > right) {
				right = bottomRightLon;
			}
	        
	        //expand the boundaries to make sure the polygons remain in view
	        double width = right - left;
	        double height = top - bottom;
	        
	        // The margin is a tenth of the span on each side: left 10 and right 20 give width 10
	        // and a zoom from 9 to 21. The zoom runs after every area, so the last call uses the
	        // box of all areas.
	        this.controller.zoomToRect(left - width/10, right + width/10, bottom-height/10, top+height/10);
	        this.controller.redraw();
		}
	}
}
