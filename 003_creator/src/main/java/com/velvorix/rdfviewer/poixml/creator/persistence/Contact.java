/*
 * Wraps one contact number element; while the number is null it is not written.
 */
package com.velvorix.rdfviewer.poixml.creator.persistence;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One contact of a POI.
 */
@Root
public class Contact {

	@Element(required = false)
	private ContactNumber contactNumber;

	public void setContactNumber(ContactNumber contactNumber) {
		this.contactNumber = contactNumber;
	}
}
