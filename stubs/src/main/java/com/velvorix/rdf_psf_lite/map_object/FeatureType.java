package com.velvorix.rdf_psf_lite.map_object;

/**
 * Stand-in for the map viewer host's feature type of a map object.
 */
public class FeatureType {

	public int featureTypeNum;
	public String descr;

	public FeatureType(int featureTypeNum, String descr) {
		this.featureTypeNum = featureTypeNum;
		this.descr = descr;
	}
}
