/*
 * Maps one POI element: action and supplier id are attributes, while identity, locations and
 * contacts are child elements.
 */
package com.velvorix.rdfviewer.poixml.creator.persistence;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One POI of the delivery package.
 */
@Root
public class Poi {

	/**
	 * Action is free text; nothing here restricts it to a set of values.
	 */
	@Attribute(required = false)
	private String action;

	@Attribute(required = false)
	private String supplierId;

	/**
	 * All three parts are optional, so a POI may be written with only its attributes.
	 */
	@Element(required = false)
	private Identity identity;

	@Element(required = false)
	private Locations locations;

	@Element(required = false)
	private Contacts contacts;

	public void setAction(String action) {
		this.action = action;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public void setIdentity(Identity identity) {
		this.identity = identity;
	}

	public void setLocations(Locations locations) {
		this.locations = locations;
	}

	public void setContacts(Contacts contacts) {
		this.contacts = contacts;
	}
}
