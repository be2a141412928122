/*
 * Keeps latitude and longitude as text, so they are written with exactly the digits the caller
 * formatted; a null value is left out.
 */
package com.velvorix.rdfviewer.poixml.creator.persistence;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The position of a location in WGS84 degrees.
 */
@Root
public class GeoPosition {

	@Element(required = false)
	private String latitude;

	@Element(required = false)
	private String longitude;

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
