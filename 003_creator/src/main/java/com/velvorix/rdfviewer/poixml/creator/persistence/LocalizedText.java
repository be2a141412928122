/*
 * Writes a value as element text with its language code as an attribute; StreetName reuses this
 * shape, and zone and place levels use it directly.
 */
package com.velvorix.rdfviewer.poixml.creator.persistence;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * A value in a language.
 */
@Root
public class LocalizedText {

	@Attribute(required = false)
	private String languageCode;

	@Text(required = false)
	private String value;

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
