/*
 * Maps the element that wraps a house number; the number is kept as text and omitted when null.
 */
package com.velvorix.rdfviewer.poixml.creator.persistence;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The house number of an address.
 */
@Root
public class AddressNumber {

	@Element(required = false)
	private String houseNumber;

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}
}
