package com.velvorix.rdfviewer.dtm;

import com.velvorix.rdf_psf_lite.Map;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderMapDisplay;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPolygon;
import com.velvorix.rdf_psf_lite.map_object.MapObject;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.util.WgsRectangle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * Water height smoothing works on the triangles of the visible polygons, 3 nodes per triangle.
* For every water triangle:
*
* 1.) all triangle nodes of the visible polygons are collected in the main lookup table, keyed by node coordinate
* 2.) calculate the slope of each triangle side, including the DTM height
* 3.) if all slopes are <=0.05 nothing is done for this triangle
* 4.) calculate the triangle's average height (taken as mathematical mean value)
* 5.) substract the average height from each node height to get a meter deviation
* 6.) add 80% of the negative of the deviation as a correction value to all
*     triangle nodes at the same coordinate (only 10% of it if a non-water polygon shares the node)

 * */
public class Model {

	/**
	 * Overlay flags set by DisplayPanel and read by MapRenderer.
	 */
	boolean showGrid;
	boolean drawHeightPoints;
	LayerTileLoaderMapDisplay dtmLayer;
	private Controller controller;
	
	public Model(Controller controller, Properties userSessionState, Map map) throws Exception {
		this.controller = controller;
		// Null when no layer has this table name.
		dtmLayer = (LayerTileLoaderMapDisplay)controller.mainComponent.map.layers.getLayerByTableName("RDFPL_DIGITAL_TERRAIN");
	}

	public void saveSessionState() {

	}

	void runSmoothingIteration(double maxTriangleSideLengthMeter) throws Exception {

		MDContext context = controller.mainComponent.getMapComponent().getCurrentMDContext();
		WgsRectangle currentWorldRect = controller.mainComponent.getMapComponent().getCurrentMapRectangle();
		double left = currentWorldRect.left;
		double right = currentWorldRect.right;
		double bottom = currentWorldRect.bottom;
		double top = currentWorldRect.top;
		// The view is widened by half its width and height on each side, so lon 10..12 becomes
		// 9..13. The smoothed area is twice as wide and twice as high as the view.
		double addx = (right - left) / 2;
		double addy = (top - bottom) / 2;
		left -= addx;
		right += addx;
		bottom -= addy;
		top += addy;

		/*
		 * Main table for the smoothing algo
		 */
		java.util.Map<String, List<MapDisplayObjectPolygon>> objectLookupByCoord = new HashMap<String, List<MapDisplayObjectPolygon>>();
		// Runs parallel to objectLookupByCoord: entry i of both lists for a key gives one polygon
		// and the index of the node's lat value in its triangle array, so index + 2 is the height.
		// A polygon appears once per occurrence of the coordinate.
		java.util.Map<String, List<Integer>> objectNodeLookupByCoord = new HashMap<String, List<Integer>>();

		// First pass collects the triangle nodes of all visible polygons, water and non-water - no smoothing is done here yet.

		for (LayerTileLoaderMapDisplay layer : controller.mainComponent.map.layers.getLayerTileLoaderMapDisplaysInDisplayOrder()) {

			// Only visible layers with map object type 3 are used; the second pass applies the
			// same filter.
			if (!layer.visible || !layer.visible(context.getScaleYMeterPerPixel()) || layer.getMapObjectType() != 3) continue;

			for (List<MapObject> tile : controller.mainComponent.map.getMapObjects(layer, left, right, bottom, top, true).values()) {
				for (MapObject o : tile) {
					if (!(o instanceof MapDisplayObjectPolygon)) continue;
					MapDisplayObjectPolygon mo = (MapDisplayObjectPolygon)o;
					/*
					 * Get this polygon's triangle mesh
					 */
					double[] triLatLonZ =  mo.getTriangles(maxTriangleSideLengthMeter);
					/*
					 * Fill main table, keyed by the node coordinate in NTU
					 */
					for (int nodeCoordIndex = 0; nodeCoordIndex < triLatLonZ.length; nodeCoordIndex+=3) {
						// Coordinates are rounded to 1e-5 degree, so lat 52.123456 becomes
						// 5212346. Nodes that round to the same value count as one shared node.
						// The key puts lat first, the same format smoothTriangleHeights builds.
						int xNTU = (int)Math.round(triLatLonZ[nodeCoordIndex + 1] * 100000);
						int yNTU = (int)Math.round(triLatLonZ[nodeCoordIndex + 0] * 100000);

						String key = yNTU + "/" + xNTU;
						List<MapDisplayObjectPolygon> l = objectLookupByCoord.get(key);
						if (l == null) {
							l = new ArrayList<MapDisplayObjectPolygon>();
						}
						l.add(mo);
						objectLookupByCoord.put(key, l);

						List<Integer> li = objectNodeLookupByCoord.get(key);
						if (li == null) {
							li = new ArrayList<Integer>();
						}
						li.add(nodeCoordIndex);
						objectNodeLookupByCoord.put(key, li);
					}
				}
			}
		}



		// Second pass is the actual smoothing
		for (LayerTileLoaderMapDisplay layer : controller.mainComponent.map.layers.getLayerTileLoaderMapDisplaysInDisplayOrder()) {

			if (!layer.visible || !layer.visible(context.getScaleYMeterPerPixel()) || layer.getMapObjectType() != 3) continue;

			for (List<MapObject> tile : controller.mainComponent.map.getMapObjects(layer, left, right, bottom, top, false).values()) {
				for (MapObject o : tile) {
					if (!(o instanceof MapDisplayObjectPolygon)) continue;
					MapDisplayObjectPolygon mo = (MapDisplayObjectPolygon)o;

					if (!isWaterPolygon(mo.featureType.featureTypeNum)) continue;

					/*
					 * Get this polygon's triangle mesh
					 */
					double[] llz =  mo.getTriangles(maxTriangleSideLengthMeter);

					/*
					 * Test slope of each triangle of this polygon. If any of the slopes is too high apply smoothing to all involved trinangle nodes.
					 */
					for (int p = 0; p < llz.length; p += 9) {

						double[] slopes = new double[3];
						double maxAbsSlope = 0;
						double avgZ = 0;
						for (int i = 0; i < 9; i+=3) {
							/*
							 * Slope
							 */
							int j = i < 6 ? i + 3 : 0;
							double x1 = llz[p + i + 1];
							double x2 = llz[p + j + 1];
							double y1 = llz[p + i];
							double y2 = llz[p + j];
							// Heights include the DTM offset, so slope and average are measured on
							// the elevated surface.
							double z1 = llz[p + i + 2] + context.getDTMOffset(y1, x1);
							double z2 = llz[p + j + 2] + context.getDTMOffset(y2, x2);
							// When two nodes coincide the divisor is zero. Differing heights then
							// give an infinite slope, which triggers smoothing. Equal heights give
							// NaN, which the >= test skips.
							slopes[i/3] = (z2 - z1) /  (111323.8715696961 * Math.sqrt((x2 - x1) * (x2 - x1) * context.centerGridSizeXReduction * context.centerGridSizeXReduction+ (y2-y1) * (y2 - y1)));
							/*
							 * Avg height
							 */
							avgZ += z1 / 3;

							if (Math.abs(slopes[i/3]) >= maxAbsSlope) {
								maxAbsSlope = Math.abs(slopes[i/3]);
							}
						}

						if (maxAbsSlope > 0.05) {
							/*
							 * Deviate
							 */
							for (int i = 0; i < 3; i++) {
								double zDistFromAverage = llz[p + 3 * i + 2] + context.getDTMOffset(llz[p + 3 * i], llz[p + 3 * i + 1]) - avgZ;
								// For node heights 10, 10 and 16 the average is 12, the deviations
								// are -2, -2 and +4, and the corrections are +1.6, +1.6 and -3.2.
								double zCorrectionAddValue = - zDistFromAverage * 0.80;
								// Argument order is lon, then lat.
								smoothTriangleHeights(llz[p + 3 * i + 1], llz[p + 3 * i ], zCorrectionAddValue, objectLookupByCoord, objectNodeLookupByCoord, maxTriangleSideLengthMeter);
							}
						}
					}
				}
			}
		}

		controller.redraw();
	}

	/**
	 * Update the heights of triangle nodes. This is applied to all polygons sharing the node coordinate
	 * @param lon
	 * @param lat
	 * @param zCorrectionAddValue
	 * @param objectLookupByCoord
	 * @param objectNodeLookupByCoord
	 * @param maxTriangleSideLengthMeter
	 * @throws Exception
	 */
	private static void smoothTriangleHeights(double lon, double lat, double zCorrectionAddValue, java.util.Map<String, List<MapDisplayObjectPolygon>> objectLookupByCoord, java.util.Map<String, List<Integer>> objectNodeLookupByCoord, double maxTriangleSideLengthMeter) throws Exception {
		boolean reducedDueToNonWaterNeighbor = false;
		int lonNTU = (int)Math.round(lon * 100000);
		int latNTU = (int)Math.round(lat * 100000);
		String key = latNTU + "/" + lonNTU;
		List<MapDisplayObjectPolygon> objs = objectLookupByCoord.get(key);
		List<Integer> objsNodeIndex = objectNodeLookupByCoord.get(key);

		/*
		 * Scale down the Z correction value by 90% if any of the polygons at this node is not from the group of water (not to smooth out rivers into the shore!!!)
		 */
		for (int i = 0; objs != null && !reducedDueToNonWaterNeighbor && i < objs.size(); i++) {
			MapDisplayObjectPolygon mo = objs.get(i);
			if (!isWaterPolygon(mo.featureType.featureTypeNum)) {
				reducedDueToNonWaterNeighbor = true;
			}
		}

		// A coordinate with no table entry is left unchanged.
		for (int i = 0; objs != null && i < objs.size(); i++) {
			MapDisplayObjectPolygon mo = objs.get(i);
			int nodeIndex =objsNodeIndex.get(i);
			// Writes into the array returned by getTriangles for the same size, once per stored
			// occurrence. A node repeated in several triangles of one polygon is adjusted at each
			// of them.
			mo.getTriangles(maxTriangleSideLengthMeter)[nodeIndex + 2] += reducedDueToNonWaterNeighbor ? zCorrectionAddValue / 10 : zCorrectionAddValue;
		}
	}

	/**
	 * Feature type numbers treated as water. They pick the triangles to smooth and decide when the
	 * correction is reduced.
	 */
	private static final boolean isWaterPolygon(int featureType) {
		return featureType == 500412 ||
				featureType == 500421 ||
				featureType == 500413 ||
				featureType == 500414 ||
				featureType == 507116 ||
				featureType == 500116;
	}
}
