/*
 * Draws the model's augmented-reality state onto the map. Each render call reads flags and data
 * from the shared Model and makes point, line, circle, polygon and polyline calls on the given
 * MDContext. The constructor stores the Model and registers the instance with the main component's
 * map component. Layers are drawn in a fixed order: coverage polygons, panomap camera points with
 * optional heading lines, the next panomap with its view arrow, metacell grids, building meshes
 * from three building maps, and imported 3D objects. Meshes go through renderThreeDPo. Direction
 * end points come from getCoordinatePair, which wraps the spherical destination formula in
 * shiftLatLon.
 */
package com.velvorix.rdfviewer.augmented.reality;

import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPolygon;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.renderer.MDWorkflowElement;
import com.velvorix.rdfviewer.augmented.reality.po.BuildingPo;
import com.velvorix.rdfviewer.augmented.reality.po.MetacellPo;
import com.velvorix.rdfviewer.augmented.reality.po.PanomapPo;
import com.velvorix.rdfviewer.augmented.reality.po.ThreeDPo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapRenderer implements MDWorkflowElement {
	/**
	 * Shared state that every render call reads; nothing in this class writes to it, so what gets
	 * drawn depends on flags and data set by other code such as MetacellDownloader.
	 */
	private Model		model;

	/**
	 * One-pixel stroke shared by coverage polygons and mesh faces; the other draw calls create
	 * their own stroke on each call.
	 */
	private static final Stroke	STROKE							= new BasicStroke(1);
	/**
	 * Green at alpha 128, so the map stays visible under the coverage areas.
	 */
	private static final Color	COVERAGE_POLYGON_FILL_COLOR		= new Color(0, 255, 0, 128);
	private static final Color	COVERAGE_POLYGON_LINE_COLOR		= Color.BLACK;
	/**
	 * Divisor applied to vertex offsets after they are divided by 100000 in renderThreeDPo;
	 * changing it rescales every building and imported mesh on the map.
	 */
	private static final double	CONVERSION_FACTOR				= 1.113238715696961;

	/**
	 * Constructor
	 * 
	 * @param mainComponent
	 */
	public MapRenderer(RDFViewerComponent mainComponent, Model model) {
		// The model is stored before registration, so the field is already set when this instance
		// is handed to the map component.
		this.model = model;
		mainComponent.getMapComponent().addWorkflowElement(this, 300);
	}

	/**
	 * Render method.
	 * 
	 * @throws Exception
	 */
	public void render(MDContext context) throws Exception {
		// Longitude scale for mesh vertices, taken as the reciprocal of the context's X reduction;
		// with a reduction of 2 the factor is 0.5 and every longitude offset is halved.
		double redFactor = 1.0 / context.centerGridSizeXReduction;

		 // Render Coverage Polygons
		if (model.showCoverage==true && 
				model.coveragePo!=null && model.coverageAreaIds!=null && model.coverageLatLonZ!=null && model.coverageLatLonZ.size()>0) {
			// Uses the same i to index coverageLatLonZ and coverageAreaIds, so the coordinate list
			// must have at least as many entries as the id list; each area is labelled with its
			// id.
			for (int i = 0; i < model.coverageAreaIds.size(); i++) {
				// TODO Add also the 3D-Object/Model Identifier String
					context.renderPolygon(
						new MapDisplayObjectPolygon(model.coverageLatLonZ.get(i), null), 
						COVERAGE_POLYGON_LINE_COLOR, 
						COVERAGE_POLYGON_FILL_COLOR,
						Color.BLACK, 
						STROKE, 
						"AreaId: " + model.coverageAreaIds.get(i), 
						2190);	
			}
		}

		// Render Panomap position, if selected
		if (model.displayPanomapPoints == true) {
			// Read once into a local, so the null checks and the loop below all see one metacell
			// even if model.selectedMetacellPo is reassigned during the pass.
			MetacellPo selectedMetacellPo = model.selectedMetacellPo;
			
			if(selectedMetacellPo!=null){
				if(selectedMetacellPo.getPanomapPos()!=null){
					List<PanomapPo> panomapPos = selectedMetacellPo.getPanomapPos();
					for(int j=0;j<selectedMetacellPo.getPanomapPos().size();j++){
						Color camColor = Color.black;
						// The camera colour follows the image status: black when not yet checked,
						// blue when OK and red when not OK; any other status keeps the black
						// default.
						switch(selectedMetacellPo.getPanomapPos().get(j).jPGImageStatus){
						case PanomapPo.IMAGE_NOT_YET_CHECKED: camColor = Color.black;break;
						case PanomapPo.IMAGE_IS_OK: camColor = Color.blue;break;
						case PanomapPo.IMAGE_IS_NOT_OK: camColor = Color.red;break;
						}
						
						context.renderPoint(
								panomapPos.get(j).cameraPositionLat, 
								panomapPos.get(j).cameraPositionLon, 
								0, 
								0, 
								0, 
								0, 
								0, 
								true,
								camColor, 
								Color.BLACK, 
								new BasicStroke(2), 
								panomapPos.get(j).panomapId,
								2200,
								null);
						
						// Adds a 3 m line from each camera along its heading, labelled with the
						// rounded heading; getCoordinatePair supplies the end point.
						if(model.displayCameraOrientation == true){
							double[] c2 = getCoordinatePair(
									panomapPos.get(j).cameraPositionLat, 
									panomapPos.get(j).cameraPositionLon, 
									0, 
									panomapPos.get(j).cameraOrientationHeading,  
									panomapPos.get(j).cameraOrientationAttitude,   
									panomapPos.get(j).cameraOrientationBank,
									3.0);
							
							context.renderLine(
									panomapPos.get(j).cameraPositionLat,
									panomapPos.get(j).cameraPositionLon,
									0.0,
									c2[0],
									c2[1],
									c2[2],
									Color.gray, 
									Color.BLACK, 
									new BasicStroke(1), 
									Math.round(panomapPos.get(j).cameraOrientationHeading)+"\u00ef\u00bf\u00bd",
									2200
								);
						}
					}
				}
			}
			
			// The next panomap gets a red point and circle, a grey line to model.selectedLatLon
			// labelled with distanceToSelectedLatLon in metres, and a direction arrow, so
			// selectedLatLon must then hold at least a latitude and a longitude.
			if(model.nextPanomapPo!=null){
				context.renderPoint(
						model.nextPanomapPo.cameraPositionLat, 
						model.nextPanomapPo.cameraPositionLon, 
						Color.red, 
						Color.red, 
						new BasicStroke(1), 
						model.nextPanomapPo.panomapId,
						2200,
						null);
				
				context.renderCircle(model.nextPanomapPo.cameraPositionLat, model.nextPanomapPo.cameraPositionLon, 0.1, Color.red, Color.red, new BasicStroke(3));
				
				// shows line 
				context.renderLine(
						model.selectedLatLon[0],
						model.selectedLatLon[1],
						0.0,
						model.nextPanomapPo.cameraPositionLat,
						model.nextPanomapPo.cameraPositionLon,
						0.0,
						Color.GRAY, 
						Color.BLACK, 
						new BasicStroke(2), 
						model.nextPanomapPo.distanceToSelectedLatLon + " m." ,
						2200
					);
				
				// 2D
				double[] c2 = getCoordinatePair(
						model.nextPanomapPo.cameraPositionLat, 
						model.nextPanomapPo.cameraPositionLon, 
						0,				
						model.rotationY,
						model.nextPanomapPo.cameraOrientationAttitude,
						model.nextPanomapPo.cameraOrientationBank,
						5.0);							
				
				// left
				double[] c3 = getCoordinatePair(
						c2[0],
						c2[1],
						0,
						model.rotationY-90,
						model.nextPanomapPo.cameraOrientationAttitude,
						model.nextPanomapPo.cameraOrientationBank,
						0.5);
				
				// middle
				double[] c4 = getCoordinatePair(
						c2[0], 
						c2[1], 
						0,
						model.rotationY,					
						model.nextPanomapPo.cameraOrientationAttitude,
						model.nextPanomapPo.cameraOrientationBank,
						1.0);									
				
				// right
				double[] c5 = getCoordinatePair(
						c2[0], 
						c2[1], 
						0,
						model.rotationY+90,						
						model.nextPanomapPo.cameraOrientationAttitude,
						model.nextPanomapPo.cameraOrientationBank,
						0.5);									
				
				// Arrow geometry: c2 lies 5 m from the camera along model.rotationY, c3 and c5 lie
				// 0.5 m to either side of c2 (bearing minus and plus 90), and c4 lies 1 m beyond
				// c2. This line joins the camera to c2, and the closed polyline c2, c3, c4, c5, c2
				// draws the arrow head. The label shows the rounded heading, the rounded rotationY
				// and their sum.
				context.renderLine(
						model.nextPanomapPo.cameraPositionLat,
						model.nextPanomapPo.cameraPositionLon,
						0.0,
						c2[0],
						c2[1],
						c2[2],
						Color.BLACK, 
						Color.BLACK, 
						new BasicStroke(2.5f), 
						Math.round(model.nextPanomapPo.cameraOrientationHeading)+"\u00ef\u00bf\u00bd" 
							+ "/" + Math.round(model.rotationY) 
							+ "\u00ef\u00bf\u00bd" + "/" + (Math.round(model.nextPanomapPo.cameraOrientationHeading + Math.round(model.rotationY))+"\u00ef\u00bf\u00bd"),						2200
					);
				
				// ideal place
				context.renderPolyLine(new double[]{c2[0],c2[1],c2[2], c3[0],c3[1],c3[2], c4[0],c4[1],c4[2], c5[0],c5[1],c5[2], c2[0],c2[1],c2[2]},
						Color.black, Color.black, new BasicStroke(2.5f),"", 2200, false, 1.0);
			}
		}

		// Render metacell grids of all metacells
		if (model.displayAllMetacellGrids && model.metacellGridMap != null) {
			// Each metacell in metacellGridMap is outlined in light grey with its id. The selected
			// metacell and the selected quad block are then drawn as red polygons, and the
			// selected metacell's lower-left and upper-right corners as points, so this branch
			// also reads model.selectedMetacellPo and model.selectedQuadBlockLatLonZ.
			Set<String> keySet = model.metacellGridMap.keySet();

			for (String key : keySet) {
				MetacellPo metacellPo = model.metacellGridMap.get(key);

				context.renderPolyLine(metacellPo.getCalculatedBboxLatLonZ(),
						Color.LIGHT_GRAY, Color.black, new BasicStroke(1),
						"" + metacellPo.getMetacellId(), 2200, false, 1.0);
			}

			context.renderPolygon(new MapDisplayObjectPolygon(model.selectedMetacellPo.getCalculatedBboxLatLonZ(), ""), 
					new Color(255, 0, 0, 120), 
					new Color(255, 0, 0, 20), 
					Color.BLACK,
					new BasicStroke(3.5f),
					"" + model.selectedMetacellPo.getMetacellId(), 2200);
			
			context.renderPolygon(new MapDisplayObjectPolygon(model.selectedQuadBlockLatLonZ, ""), 
					new Color(255, 0, 0, 80), 
					new Color(255, 0, 0, 10), 
					Color.BLACK,
					new BasicStroke(2.5f),
					"" + model.selectedMetacellPo.getMetacellId(), 2200);

			context.renderPoint(
					model.selectedMetacellPo.getCalculatedLowerLeftLatLon()[0],
					model.selectedMetacellPo.getCalculatedLowerLeftLatLon()[1], 0,
					Model.metacellLowerLeftPointColor,
					new BasicStroke(10),
					2200);
			context.renderPoint(
					model.selectedMetacellPo.getCalculatedUpperRightLatLon()[0],
					model.selectedMetacellPo.getCalculatedUpperRightLatLon()[1], 0,
					Model.metacellUpperRightPointColor,
					new BasicStroke(10),
					2200);
		}

		// Three independent flags each draw one building map in its own colours; they can all be
		// on at once, and the meshes then overlap.
		if (model.displayBuildingMeshsAtNextPanomap == true) {
			HashMap<String, BuildingPo> buildingsMap = model.nextPanomapMetacellBuildings;

			if (buildingsMap != null) {
				// Only the map values are used; the keys have no effect on drawing.
				Iterator<Map.Entry<String, BuildingPo>> it = buildingsMap.entrySet().iterator();

				while (it.hasNext()) {
					Map.Entry<String, BuildingPo> entry = it.next();
					renderBuilding(context, entry.getValue(), Color.green, new Color(0, 255, 0, 40), redFactor);
				}
			}
		}
		if (model.displayBuildingMeshsAtSelectedMetacell == true) {
			HashMap<String, BuildingPo> buildingsMap = model.selectedMetacellBuildings;

			if (buildingsMap != null) {
				Iterator<Map.Entry<String, BuildingPo>> it = buildingsMap.entrySet().iterator();

				while (it.hasNext()) {
					Map.Entry<String, BuildingPo> entry = it.next();
					renderBuilding(context, entry.getValue(), Color.orange, new Color(255, 165, 0, 40), redFactor);
				}
			}
		}
		if (model.displayBuildingMeshsAtAllMetacells == true) {
			// This flag draws model.selectedQuadblockBuildings rather than a per-metacell map.
			HashMap<String, BuildingPo> buildingsMap = model.selectedQuadblockBuildings;

			if (buildingsMap != null) {
				Iterator<Map.Entry<String, BuildingPo>> it = buildingsMap.entrySet().iterator();

				while (it.hasNext()) {
					Map.Entry<String, BuildingPo> entry = it.next();
					renderBuilding(context, entry.getValue(), Color.blue, new Color(255, 0, 255, 40), redFactor);
				}
			}
		}
		// Imported 3D objects have no BuildingPo wrapper, so they go straight to renderThreeDPo in
		// red with a faint red fill.
		if (model.showImportedCs3dBol == true) {
			if (model.importedThreeDPos != null) {
				for (ThreeDPo threeDPo : model.importedThreeDPos) {
					renderThreeDPo(
							context, 
							threeDPo, 
							Color.red, 
							new Color(255, 0, 0, 30), 
							redFactor);
				}
			}
		}
	}
	
	/**
	 * Draws the building's ThreeDPo, so threeDPo must be non-null.
	 */
	private static void renderBuilding(MDContext context, BuildingPo buildingPo, Color buildingColorOutline,
			Color buildingColorFill, double redFactor) throws Exception {

		// buildingPo must be non-null as well, since its threeDPo field is read directly.
		ThreeDPo threeDPo = buildingPo.threeDPo;

		renderThreeDPo(context, threeDPo, buildingColorOutline, buildingColorFill, redFactor);
	}
	
	/**
	 * Projects each face of a mesh onto the map as a filled triangle, then marks the mesh's geo
	 * offset with a black point labelled by its id.
	 */
	private static void renderThreeDPo(MDContext context, ThreeDPo threeDPo, Color buildingColorOutline, Color buildingColorFill,
			double redFactor) throws Exception {

		// Vertices of a building, one {x, y, z} triple per vertex.

		// A List of int[] elements which are triples of vertex indices, i.e.
		// faces of a building.
		
		List<int[]> faceVertexList = threeDPo.getFaceVertexList();
		// Each face holds three indices into this vertex array; an index outside the array throws
		// ArrayIndexOutOfBoundsException.
		float[][] vertexs = threeDPo.getVertexs();

		// Render each triple point as a quad with the same triple point
		for (int[] faceVertexIdx : faceVertexList) {
			// Vertex y maps to latitude and x to longitude. Each is divided by 100000 and
			// CONVERSION_FACTOR and added to the geo offset, and longitude is also scaled by
			// redFactor; z minus the altitude offset gives the height. Example: y = 1000 adds 1000
			// / 100000 / 1.1132 ≈ 0.00898 to the latitude. Vertices go in the order 0, 2, 1, and
			// vertex 0 is repeated to close the ring.
			MapDisplayObjectPolygon obj =       new MapDisplayObjectPolygon(new double[] { 
													threeDPo.getGeoOffsetLatitude()+ vertexs[faceVertexIdx[0]][1] / 100000.0 / CONVERSION_FACTOR,
													threeDPo.getGeoOffsetLongitude()+ vertexs[faceVertexIdx[0]][0] / 100000.0 / CONVERSION_FACTOR * redFactor,
													-threeDPo.getGeoOffsetAltitude() + vertexs[faceVertexIdx[0]][2],
													threeDPo.getGeoOffsetLatitude()+vertexs[faceVertexIdx[2]][1] / 100000.0 / CONVERSION_FACTOR,
													threeDPo.getGeoOffsetLongitude()+vertexs[faceVertexIdx[2]][0] / 100000.0 / CONVERSION_FACTOR * redFactor,
													-threeDPo.getGeoOffsetAltitude()+vertexs[faceVertexIdx[2]][2],
													threeDPo.getGeoOffsetLatitude()+vertexs[faceVertexIdx[1]][1] / 100000.0 / CONVERSION_FACTOR,
													threeDPo.getGeoOffsetLongitude()+vertexs[faceVertexIdx[1]][0] / 100000.0 / CONVERSION_FACTOR * redFactor,
													-threeDPo.getGeoOffsetAltitude()+vertexs[faceVertexIdx[1]][2],
													threeDPo.getGeoOffsetLatitude()+vertexs[faceVertexIdx[0]][1] / 100000.0 / CONVERSION_FACTOR,
													threeDPo.getGeoOffsetLongitude()+vertexs[faceVertexIdx[0]][0] / 100000.0 / CONVERSION_FACTOR * redFactor,
													-threeDPo.getGeoOffsetAltitude()+vertexs[faceVertexIdx[0]][2],
												}, threeDPo.getLroId());
			
			context.renderPolygon(
					obj, 
					buildingColorOutline, 
					buildingColorFill,
					Color.RED, 
					STROKE,
					null, 1000);
		}
		
		context.renderPoint(
				threeDPo.getGeoOffsetLatitude(), 
				threeDPo.getGeoOffsetLongitude(), 
				Color.black, 
				Color.black, 
				new BasicStroke(5),
				threeDPo.getLroId(),
				15000,
				null);
	}

	/**
	 * Returns the end point lengthInMeter metres from the start along the heading, as computed by
	 * shiftLatLon; the altitude entry of the result is always 0.
	 */
	private double[] getCoordinatePair(double lat1, double lon1, double alt1, 
			double cameraOrientationHeading,
			double cameraOrientationAttitude, 	
			double cameraOrientationBank,
			double lengthInMeter) {
		return shiftLatLon(lat1, lon1, cameraOrientationHeading, lengthInMeter);
	}
	
	// Destination point after moving distance metres from the start along the given bearing (degrees) on a sphere
	public double[] shiftLatLon(double latDegrees, double lonDegrees, double bearing, double distance) {
	    // Mean Earth radius in metres; dividing the distance by it gives an angle. Example: 3 m
	    // gives about 4.71e-7 rad, roughly 2.7e-5 degrees.
	    double earthRadius = 6371000;
	    double latRad = latDegrees * Math.PI / 180.0;
	    double lonRad = lonDegrees * Math.PI / 180.0;
	    double bearingRad = bearing * Math.PI / 180.0;
	    double distRad = distance / earthRadius;
	    // Great-circle destination latitude. For a start at latitude 0 with bearing 0 and angular
	    // distance d this reduces to asin(sin d) = d, so moving 111195 m north shifts the point by
	    // about one degree.
	    double latNewRad = Math.asin(Math.sin(latRad) * Math.cos(distRad) + Math.cos(latRad) * Math.sin(distRad) * Math.cos(bearingRad));
	    // The longitude change comes from atan2; at bearing 0 or 180 its first argument is 0, so
	    // the longitude stays put. The result is not wrapped into the range -180 to 180.
	    double lonNewRad = lonRad + Math.atan2(Math.sin(bearingRad) * Math.sin(distRad) * Math.cos(latRad), Math.cos(distRad) - Math.sin(latRad) * Math.sin(latNewRad));
	    double latNewDegrees = latNewRad * 180.0 / Math.PI;
	    double lonNewDegrees = lonNewRad * 180.0 / Math.PI;

		// The returned array is {lat, lon, alt} with alt fixed at 0, and MapRenderer uses that
		// value as the z of its lines and polylines.
		double alt = 0;
		return new double[]{latNewDegrees, lonNewDegrees, alt};
	}

}
