package com.velvorix.rdf_psf_lite.map_object;

import com.velvorix.rdf_psf_lite.util.DistanceUtils;

/**
 * Stand-in for the map viewer host's road link: its shape points in latLonZ.
 */
public class MapDisplayObjectRoadLink extends MapDisplayObject {

	public int linkId;

	/** Metres from the point to the nearest point of the link; the flag is not used here. */
	public double distanceTo(double lon, double lat, boolean exact) {
		double[] p = getNearestPoint(lon, lat);
		return DistanceUtils.getGeographicDistanceInMeterWGS(lat, lon, p[0], p[1]);
	}

	/** {lat, lon} of the point of the link nearest to the given one. */
	private double[] getNearestPoint(double lon, double lat) {
		double reduction = Math.cos(Math.toRadians(lat));
		double[] nearest = {latLonZ[0], latLonZ[1]};
		double minDist2 = Double.MAX_VALUE;
		for (int i = 0; i + 3 < latLonZ.length; i += 3) {
			double dx = (latLonZ[i + 4] - latLonZ[i + 1]) * reduction;
			double dy = latLonZ[i + 3] - latLonZ[i];
			double t = Math.max(0, Math.min(1, ((lon - latLonZ[i + 1]) * reduction * dx + (lat - latLonZ[i]) * dy) / (dx * dx + dy * dy)));
			double pLat = latLonZ[i] + t * dy;
			double pLon = latLonZ[i + 1] + t * (latLonZ[i + 4] - latLonZ[i + 1]);
			double dist2 = (pLon - lon) * reduction * (pLon - lon) * reduction + (pLat - lat) * (pLat - lat);
			if (dist2 < minDist2) {
				minDist2 = dist2;
				nearest = new double[] {pLat, pLon};
			}
		}
		return nearest;
	}
}
