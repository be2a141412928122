/*
 * Draws the DTM debug overlays once the renderer is registered with the map component as a
 * workflow element. On each render call it returns early unless the Model's showGrid or
 * drawHeightPoints flag is set. It then walks every DTM object of model.dtmLayer in the current
 * view. For showGrid it draws the object's bounding box and a point labelled with its name. For
 * drawHeightPoints it draws each height-matrix sample near the pinned position as a point labelled
 * in meters.
 */
package com.velvorix.rdfviewer.dtm;

import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectDTM;
import com.velvorix.rdf_psf_lite.map_object.MapObject;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.renderer.MDWorkflowElement;
import com.velvorix.rdf_psf_lite.util.WgsRectangle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.Iterator;
import java.util.List;

public class MapRenderer implements MDWorkflowElement {

	private static final Color BOX_COLOR = Color.GRAY;
	private static final Stroke STROKE = new BasicStroke(1F); // rendering stroke of the boxes and height points
	private Model model;
	private Controller controller;

	public MapRenderer(RDFViewerComponent mainComponent, Model model, Controller controller) {
		this.model = model;
		this.controller = controller;
		// Registering here is what makes the engine call render; the Controller keeps no
		// reference.
		mainComponent.getMapComponent().addWorkflowElement(this, -100);
	}

	/** Function the map rendering engine will call to perform the actual rendering */
	public void render(MDContext context) throws Exception {
		// With both flags off, no map objects are queried at all.
		if (!model.showGrid && !model.drawHeightPoints) return;

		WgsRectangle rect = context.getCurrentMapViewRect();

		/*
		 * Retrieve all DTM objects loaded inside the current view
		 */
		Iterator<List<MapObject>> tiles = controller.mainComponent.map.getMapObjects(model.dtmLayer, rect.left, rect.right, rect.bottom, rect.top, false).values().iterator();
		while (tiles.hasNext()) {
			for (MapObject o : tiles.next()) {
				// The cast assumes every object in the DTM layer is a MapDisplayObjectDTM.
				MapDisplayObjectDTM dtmObj = (MapDisplayObjectDTM)o;
				if (model.showGrid) {
					double[] bbox = dtmObj.getBoundingBox();
					if (bbox != null) {
						// The ring is lat/lon/z triples: bbox[2] and bbox[3] are used as
						// latitudes, and bbox[0] and bbox[1] as longitudes. It runs through four
						// corners and repeats the first so the box closes, all at height 0.
						double[] latLonZ = new double[] {
								bbox[2], bbox[0], 0,
								bbox[3], bbox[0], 0,
								bbox[3], bbox[1], 0,
								bbox[2], bbox[1], 0,
								bbox[2], bbox[0], 0
						};
						context.renderPolyLine(latLonZ, BOX_COLOR,  null, STROKE,  null,  2200, false, 0);
						context.renderPoint(dtmObj.latLonZ[0], dtmObj.latLonZ[1], null, Color.BLACK, STROKE, dtmObj.name, 2200, null);
					}
				}
				if (model.drawHeightPoints) {
					// When the DTM layer is visible the geometry is already elevated, so the
					// ground-to-height stalk below is skipped.
					boolean dtmElevated = controller.mapDisplayPlugin.isLayerVisible(model.dtmLayer);
					double pinX = controller.mainComponent.getMapComponent().markedPositionLon;
					double pinY = controller.mainComponent.getMapComponent().markedPositionLat;
					for (int y = 0; y < dtmObj.heightMatrix.length; y++) {
						int[] row = dtmObj.heightMatrix[y];
						double lat = dtmObj.getLatOfMatrixRow(y);
						// Only samples within 0.05 degrees of the pin are drawn. For example, with
						// the pin at lat 48.10, a row at 48.16 is skipped before its columns are
						// scanned.
						if (Math.abs(pinY-lat)>0.05) continue;
						for (int x = 0; x < row.length; x++) {
							double lon = dtmObj.getLonOfMatrixCol(x);
							if (Math.abs(pinX-lon)>0.05) continue;
							if (!dtmElevated) {
								// The stalk is drawn at one position, from height 0 up to the
								// sample height row[x].
								context.renderLine(lat, lon, 0, lat, lon, row[x], Color.GRAY, null,  STROKE,  null,  2200);
							}
							// The label is the raw integer height, so a sample of 412 reads
							// "412m".
							context.renderPoint(lat, lon, row[x], 0, 0, 0, 0, true,  Color.BLUE, Color.BLACK, STROKE, row[x] + "m" , 2200, null, false);
						}
					}
				}
			}
		}
	}
}
