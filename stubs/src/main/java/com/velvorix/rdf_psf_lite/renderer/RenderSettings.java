package com.velvorix.rdf_psf_lite.renderer;

/**
 * Stand-in for the map viewer host's render settings, kept for the life of the map component.
 */
public class RenderSettings {

	public double maxTriangleSideLengthMeter = 100;
	public boolean drawPolygonTriangleBoundaries;
}
