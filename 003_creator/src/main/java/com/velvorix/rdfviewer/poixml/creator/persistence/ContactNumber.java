/*
 * Writes a phone number as element text with the country and area codes as attributes; each part
 * is a string, so leading zeros stay, and a null part is not written.
 */
package com.velvorix.rdfviewer.poixml.creator.persistence;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * A phone number with its country and area codes.
 */
@Root
public class ContactNumber {

	@Attribute(required = false)
	private String phoneCountryCode;

	@Attribute(required = false)
	private String phoneAreaCode;

	@Text(required = false)
	private String value;

	public void setPhoneCountryCode(String phoneCountryCode) {
		this.phoneCountryCode = phoneCountryCode;
	}

	public void setPhoneAreaCode(String phoneAreaCode) {
		this.phoneAreaCode = phoneAreaCode;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
