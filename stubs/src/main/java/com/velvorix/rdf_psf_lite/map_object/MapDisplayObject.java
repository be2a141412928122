package com.velvorix.rdf_psf_lite.map_object;

/**
 * Stand-in for the map viewer host's displayed map object: its geometry as lat/lon/z triples.
 */
public class MapDisplayObject extends MapObject {

	public FeatureType featureType;
	public String name;
	public double[] latLonZ;

	/** {left, right, bottom, top} of the geometry. */
	public double[] getBoundingBox() {
		double[] box = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
		for (int i = 0; i < latLonZ.length; i += 3) {
			box[0] = Math.min(box[0], latLonZ[i + 1]);
			box[1] = Math.max(box[1], latLonZ[i + 1]);
			box[2] = Math.min(box[2], latLonZ[i]);
			box[3] = Math.max(box[3], latLonZ[i]);
		}
		return box;
	}
}
