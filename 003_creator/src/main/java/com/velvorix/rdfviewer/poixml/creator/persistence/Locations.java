/*
 * Each location is written inline straight inside this element, so several locations of one POI
 * sit side by side.
 */
package com.velvorix.rdfviewer.poixml.creator.persistence;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The locations of a POI.
 */
@Root
public class Locations {

	@ElementList(inline = true, required = false)
	private List<Location> location;

	public void setLocation(List<Location> location) {
		this.location = location;
	}
}
