/*
 * Pairs the street's name, a LocalizedText, with its type, whose booleans say whether it is
 * attached to the name and placed before it.
 */
package com.velvorix.rdfviewer.poixml.creator.persistence;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A street name and its street type.
 */
@Root
public class ParsedStreetName {

	@Element(required = false)
	private StreetName streetName;

	@Element(required = false)
	private StreetType streetType;

	public void setStreetName(StreetName streetName) {
		this.streetName = streetName;
	}

	public void setStreetType(StreetType streetType) {
		this.streetType = streetType;
	}
}
