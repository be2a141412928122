package com.velvorix.rdf_psf_lite.util;

/**
 * Stand-in for the map viewer host's distance computation: the haversine distance on a sphere.
 */
public class DistanceUtils {

	public static double getGeographicDistanceInMeterWGS(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
