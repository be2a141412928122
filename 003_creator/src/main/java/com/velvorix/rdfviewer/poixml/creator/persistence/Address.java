/*
 * Maps the address element for Simple XML; a null parsed address is left out when written, since
 * it is optional.
 */
package com.velvorix.rdfviewer.poixml.creator.persistence;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The address of a location.
 */
@Root
public class Address {

	@Element(required = false)
	private ParsedAddress parsedAddress;

	public void setParsedAddress(ParsedAddress parsedAddress) {
		this.parsedAddress = parsedAddress;
	}
}
