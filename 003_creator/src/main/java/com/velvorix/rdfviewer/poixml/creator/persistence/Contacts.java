/*
 * Because the list is inline, each contact is written directly inside this element with no extra
 * wrapper; a null list writes nothing.
 */
package com.velvorix.rdfviewer.poixml.creator.persistence;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The contacts of a POI.
 */
@Root
public class Contacts {

	@ElementList(inline = true, required = false)
	private List<Contact> contact;

	public void setContact(List<Contact> contact) {
		this.contact = contact;
	}
}
