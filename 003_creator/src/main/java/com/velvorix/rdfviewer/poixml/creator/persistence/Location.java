/*
 * Bundles a POI's address, coordinates, road link and match confidence as optional child elements.
 */
package com.velvorix.rdfviewer.poixml.creator.persistence;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Where a POI is: its address, position, map link and match confidence.
 */
@Root
public class Location {

	@Element(required = false)
	private Address address;

	@Element(required = false)
	private GeoPosition geoPosition;

	/**
	 * The link id, side and percent stay text, and a location with this left null writes no link
	 * element.
	 */
	@Element(required = false)
	private MapLinkId mapLinkId;

	@Element(required = false)
	private Confidence confidence;

	public void setAddress(Address address) {
		this.address = address;
	}

	public void setGeoPosition(GeoPosition geoPosition) {
		this.geoPosition = geoPosition;
	}

	public void setMapLinkId(MapLinkId mapLinkId) {
		this.mapLinkId = mapLinkId;
	}

	public void setConfidence(Confidence confidence) {
		this.confidence = confidence;
	}
}
