package com.velvorix.rdf_psf_lite.util;

/**
 * Stand-in for the map viewer host's coordinate input parsing.
 */
public class CoordinateUtils {

	/** {lat, lon} from two numbers split by '/', ',' or blanks; null for anything else. */
	public static double[] getLatLonOutOfInputText(String text) {
		String[] parts = text == null ? new String[0] : text.trim().split("\\s*[/,\\s]\\s*");
		try {
			return parts.length == 2 ? new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])} : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
