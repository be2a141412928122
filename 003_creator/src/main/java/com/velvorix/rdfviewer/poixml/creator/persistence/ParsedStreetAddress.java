/*
 * Joins a house number with a parsed street name; either may be null and is then not written,
 * leaving a partial street address.
 */
package com.velvorix.rdfviewer.poixml.creator.persistence;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The street part of an address.
 */
@Root
public class ParsedStreetAddress {

	@Element(required = false)
	private AddressNumber addressNumber;

	@Element(required = false)
	private ParsedStreetName parsedStreetName;

	public void setAddressNumber(AddressNumber addressNumber) {
		this.addressNumber = addressNumber;
	}

	public void setParsedStreetName(ParsedStreetName parsedStreetName) {
		this.parsedStreetName = parsedStreetName;
	}
}
