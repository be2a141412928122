package com.velvorix.rdf_psf_lite.map_object;

import com.velvorix.rdf_psf_lite.util.DistanceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the map viewer host's polygon: its ring in latLonZ and its triangle mesh.
 */
public class MapDisplayObjectPolygon extends MapDisplayObject {

	private final HashMap<Double, double[]> trianglesBySize = new HashMap<Double, double[]>();

	public MapDisplayObjectPolygon(double[] latLonZRing, String name) {
		this.latLonZ = latLonZRing;
		this.name = name;
	}

	/**
	 * The ring triangulated, then triangles halved along their longest side until none is longer
	 * than maxSideMeter: 9 doubles a triangle, lat/lon/z of its 3 nodes. Built once per size and
	 * kept, so heights written into the array stay.
	 */
	public double[] getTriangles(double maxSideMeter) {
		double[] triangles = trianglesBySize.get(maxSideMeter);
		if (triangles == null) {
			List<double[]> split = new ArrayList<double[]>();
			for (double[] triangle : triangulate()) {
				split(triangle, maxSideMeter, split);
			}
			triangles = new double[split.size() * 9];
			for (int i = 0; i < split.size(); i++) {
				System.arraycopy(split.get(i), 0, triangles, i * 9, 9);
			}
			trianglesBySize.put(maxSideMeter, triangles);
		}
		return triangles;
	}

	/** Ear clipping of the ring, its closing point left out. */
	private List<double[]> triangulate() {
		int n = latLonZ.length / 3;
		if (n > 3 && latLonZ[0] == latLonZ[3 * n - 3] && latLonZ[1] == latLonZ[3 * n - 2]) n--;
		List<Integer> nodes = new ArrayList<Integer>();
		double area = 0;
		for (int i = 0; i < n; i++) {
			nodes.add(i);
			area += latLonZ[3 * i + 1] * latLonZ[3 * ((i + 1) % n)] - latLonZ[3 * ((i + 1) % n) + 1] * latLonZ[3 * i];
		}
		List<double[]> triangles = new ArrayList<double[]>();
		boolean found = true;
		while (nodes.size() > 3 && found) {
			found = false;
			for (int k = 0; k < nodes.size() && !found; k++) {
				int a = nodes.get((k + nodes.size() - 1) % nodes.size());
				int b = nodes.get(k);
				int c = nodes.get((k + 1) % nodes.size());
				found = cross(a, b, c) * area > 0;
				for (int p : nodes) {
					found &= p == a || p == b || p == c || !(cross(a, b, p) * area >= 0 && cross(b, c, p) * area >= 0 && cross(c, a, p) * area >= 0);
				}
				if (found) {
					triangles.add(triangle(a, b, c));
					nodes.remove(k);
				}
			}
		}
		if (nodes.size() == 3) {
			triangles.add(triangle(nodes.get(0), nodes.get(1), nodes.get(2)));
		}
		return triangles;
	}

	/** Cross product of a->b and b->c with x = lon, y = lat: positive turns left. */
	private double cross(int a, int b, int c) {
		return (latLonZ[3 * b + 1] - latLonZ[3 * a + 1]) * (latLonZ[3 * c] - latLonZ[3 * b]) - (latLonZ[3 * b] - latLonZ[3 * a]) * (latLonZ[3 * c + 1] - latLonZ[3 * b + 1]);
	}

	private double[] triangle(int a, int b, int c) {
		double[] t = new double[9];
		System.arraycopy(latLonZ, 3 * a, t, 0, 3);
		System.arraycopy(latLonZ, 3 * b, t, 3, 3);
		System.arraycopy(latLonZ, 3 * c, t, 6, 3);
		return t;
	}

	private static void split(double[] t, double maxSideMeter, List<double[]> result) {
		int longest = 0;
		double longestMeter = 0;
		for (int i = 0; i < 3; i++) {
			int j = (i + 1) % 3;
			double meter = DistanceUtils.getGeographicDistanceInMeterWGS(t[3 * i], t[3 * i + 1], t[3 * j], t[3 * j + 1]);
			if (meter > longestMeter) {
				longestMeter = meter;
				longest = i;
			}
		}
		if (longestMeter <= maxSideMeter) {
			result.add(t);
			return;
		}
		int i = longest;
		int j = (i + 1) % 3;
		int k = (i + 2) % 3;
		double[] mid = {(t[3 * i] + t[3 * j]) / 2, (t[3 * i + 1] + t[3 * j + 1]) / 2, (t[3 * i + 2] + t[3 * j + 2]) / 2};
		split(new double[] {t[3 * i], t[3 * i + 1], t[3 * i + 2], mid[0], mid[1], mid[2], t[3 * k], t[3 * k + 1], t[3 * k + 2]}, maxSideMeter, result);
		split(new double[] {mid[0], mid[1], mid[2], t[3 * j], t[3 * j + 1], t[3 * j + 2], t[3 * k], t[3 * k + 1], t[3 * k + 2]}, maxSideMeter, result);
	}
}
