/*
 * Wraps the postal code in an ntPostalCode child element, kept as text and omitted while null.
 */
package com.velvorix.rdfviewer.poixml.creator.persistence;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The postal code of an address.
 */
@Root
public class PostalCode {

	@Element(required = false)
	private String ntPostalCode;

	public void setNtPostalCode(String ntPostalCode) {
		this.ntPostalCode = ntPostalCode;
	}
}
