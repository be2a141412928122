package com.velvorix.rdfviewer.poixml.creator.persistence;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * A street type in a language, attached to the name or not, before it or after it.
 */
@Root
public class StreetType {

	@Attribute(required = false)
	private boolean attached;

	@Attribute(required = false)
	private boolean before;

	@Attribute(required = false)
	private String languageCode;

	@Text(required = false)
	private String value;

	public void setAttached(boolean attached) {
		this.attached = attached;
	}

	public void setBefore(boolean before) {
		this.before = before;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
