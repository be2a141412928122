package com.velvorix.rdf_psf_lite.map_object;

/**
 * Stand-in for the map viewer host's base of all map objects.
 */
public abstract class MapObject {
}
