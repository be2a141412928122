/*
 * Holds only the POI's name, text plus language code, left out of the output while null.
 */
package com.velvorix.rdfviewer.poixml.creator.persistence;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The names of a POI.
 */
@Root
public class Names {

	@Element(required = false)
	private TextElement poiName;

	public void setPoiName(TextElement poiName) {
		this.poiName = poiName;
	}
}
